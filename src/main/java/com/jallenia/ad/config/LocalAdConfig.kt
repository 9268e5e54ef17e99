/*
 * Decides, per ad type, whether the nth request should really load an ad, using a string of
 * one-character flags that is cycled by count. getConfig reads the saved string, falling back to
 * the built-in default when nothing is stored. isNeedLoad maps a 1-based count onto that list.
 * getServiceVideoLoopPlay fetches and stores both strings in the background, so the defaults apply
 * until a fetch has succeeded.
 */
package com.jallenia.ad.config

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LocalAdConfig {

    /**
     * 默认视频列表
     */
    private const val DEFAULT_VIDEO_CONFIG = "101001"

    /**
     * 默认Feed流列表
     */
    private const val DEFAULT_FEED_CONFIG = "101001"

    private fun getConfig(localAdType: LocalAdType) :List<String>{
        val list = mutableListOf<String>()
        // Any type other than FEED or VIDEO gets an empty string, so its list is empty.
        val configStr = when(localAdType){
            LocalAdType.FEED -> getSaveFeedLoopPlay().ifEmpty { DEFAULT_FEED_CONFIG }
            LocalAdType.VIDEO -> getSaveVideoLoopPlay().ifEmpty { DEFAULT_VIDEO_CONFIG }
            else -> ""
        }
        LogUtil.d("zfj","type:${localAdType.name}")
        LogUtil.d("zfj","configStr:${configStr}")
        // Each character becomes its own entry, so a flag can never be more than one character.
        configStr.forEach {
            list.add(it.toString())
        }

        return list
    }

    fun isNeedLoad( count:Int,type:LocalAdType):Boolean{
        val configList  = getConfig(type)
        // With no flags, every request loads.
        if (configList.isEmpty()) return true
        // Example with list size 2: count 3 gives 1, so entry 0 is used; count 4 gives 0, which is
        // remapped to 2, so the last entry is used.
        var lastIndex = count.rem(configList.size)
        if (lastIndex == 0) {
            lastIndex = configList.size
        }
        LogUtil.d("zfj","count:${count}")
        LogUtil.d("zfj","list.size:${configList.size}")
        LogUtil.d("zfj","remainder-1:${lastIndex-1}")
        return if (configList.size < lastIndex - 1){
            true
        }else {
            // Only the character 1 means load; any other character means skip.
            configList[lastIndex - 1] == "1"
        }
    }

    /**
     * 获取保存的视频播放策略
     */
    private fun getSaveVideoLoopPlay() = MMKVUtil.get(
        "videoLoopPlay",
        ""
    ) as String

    /**
     * 获取保存的Feed播放策略
     */
    private fun getSaveFeedLoopPlay() = MMKVUtil.get(
        "feedLoopPlay",
        ""
    ) as String

    /**
     * 请求广告轮播配置
     */
    fun getServiceVideoLoopPlay() {

        val saveVideoLoopPlay = getSaveVideoLoopPlay()
        val saveFeedLoopPlay = getSaveFeedLoopPlay()

        // Returns only when both strings are stored; if either is missing, both are fetched and
        // saved again.
        if (saveVideoLoopPlay.isNotEmpty() && saveFeedLoopPlay.isNotEmpty()) return

        val params = HashMap<String, String>()
        params["projectId"] = SQAdManager.adConfig.projectId
        params["channel"] = SQAdManager.adConfig.channel
        params["version"] = SQAdManager.adConfig.version
        params["appClient"] = SQAdManager.adConfig.appClient

        // Runs on IO in the process-wide lifecycle scope, so this method returns before anything
        // is saved.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {

            try {
                val netApi = AdReportUtil.getApi()
                val result = netApi.getAdLoopPlayConfig(
                    params
                )
                // A null data field or a network error lands in the catch; nothing is saved, so
                // the next call tries again.
                MMKVUtil.save("videoLoopPlay", result.data!!.videoLoopPlay)
                MMKVUtil.save("feedLoopPlay", result.data!!.feedLoopPlay)
            } catch (e: Exception) {
                LogUtil.e("xcy-video-loop-play-error")
            }

        }
    }
}
