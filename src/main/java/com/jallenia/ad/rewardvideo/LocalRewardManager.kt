/*
 * Counts reward-video requests and, on each request, asks LocalAdConfig whether to open
 * RewardVideoActivity. When the answer is no, it shows a toast and reports reward-and-close
 * through LocalRewardBridge instead.
 */
package com.jallenia.ad.rewardvideo

import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.activity.RewardVideoActivity
import com.jallenia.ad.config.LocalAdConfig
import com.jallenia.ad.config.LocalAdType
import unnamed.ToastUtils

object LocalRewardManager {

    @Volatile
    var lock = Any()

    private var rewardVideoCount = 0

    private fun getVideoCount() :Int{
        synchronized(lock) {
            return rewardVideoCount
        }
    }

    private fun incrementCount(){
        synchronized(lock) {
            rewardVideoCount++
        }
    }

    fun playLocalVideo(activity: FragmentActivity){
        incrementCount()
        // The count starts at 0 and is raised first, so the first request is count 1 and uses the
        // first flag.
        val isNeedLoad = LocalAdConfig.isNeedLoad(getVideoCount(), LocalAdType.VIDEO)
        if (isNeedLoad){
            RewardVideoActivity.startActivity(activity)
        }else{
            ToastUtils.showShort("视频飞走了")
            LocalRewardBridge.onRewardAndClose()
        }
    }
}
