/*
 * Plays a local reward video and calls back only after the viewer has earned the reward and closed
 * the video.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.rewardvideo.LocalRewardBridge
import com.jallenia.ad.rewardvideo.LocalRewardListener
import com.jallenia.ad.rewardvideo.LocalRewardManager

object RewardHelper {

    /**
     * 播放本地激励视频，获得奖励（并关闭视频）后回调
     */
    fun requestReward(activity: FragmentActivity, onRewarded: () -> Unit) {
        // The listener is set before playing so this play's callbacks reach it. Closing before the
        // reward, or any other stage, is ignored, and onRewarded does not run.
        LocalRewardBridge.setRewardListener(object : LocalRewardListener {
            override fun onShow() {}
            override fun onReward() {}
            override fun onRewardAndClose() {
                onRewarded.invoke()
            }
            override fun inValid() {}
            override fun inValidAndClose() {}
        })
        LocalRewardManager.playLocalVideo(activity)
    }
}
