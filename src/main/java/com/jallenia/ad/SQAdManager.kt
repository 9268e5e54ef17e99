/*
 * Holds the host's AdConfig and Context and starts the ad library. init stores the oaid, then asks
 * the server for the report plan, the ad switch and the loop-play settings, whose replies land in
 * MMKVUtil. Later calls read those stored values, so init must run before loadLocalFeed,
 * reportAdShow or anything else that touches MMKVUtil.
 */
package com.jallenia.ad

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.jallenia.ad.config.LocalAdConfig
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.localfeed.LocalFeedManager
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil

/**
 * 广告配置，oaid 由宿主提供
 */
data class AdConfig(
    val projectId: String,
    val channel: String,
    val version: String,
    val appClient: String,
    val oaid: String = ""
)

object SQAdManager {

    /**
     * Set by init; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adConfig: AdConfig

    /**
     * 存储与 Toast 使用的 Context
     */
    lateinit var context: Context

    fun init(application: Application, adConfig: AdConfig) {
        // Assigned first because MMKVUtil looks up its preferences through this field on every
        // call.
        context = application
        this.adConfig = adConfig
        // Stored before the plan request. The tests expect an empty oaid to skip the launch
        // request, while the switch and loop-play fetches still go out.
        MMKVUtil.save("oaid", adConfig.oaid)
        AdReportUtil.requestReportPlan()
        AdReportUtil.getAdSwitch(adConfig.projectId) {
            LogUtil.d("SQAdManager", "ad_switch:${MMKVUtil.get("ad_switch", true)}")
        }
        LocalAdConfig.getServiceVideoLoopPlay()
    }

    /**
     * 加载本地信息流，广告开关关闭时不加载
     */
    fun loadLocalFeed(
        activity: FragmentActivity,
        adViewGroup: ViewGroup?,
        adListener: FeedAdListener? = null,
        needShowAd: Boolean = true
    ) {
        // The true default lets the feed load before the first switch reply is stored. The tests
        // expect the server's "0" to be saved as false.
        if (MMKVUtil.get("ad_switch", true) as Boolean) {
            LocalFeedManager.loadLocalFeed(activity, adViewGroup, adListener, needShowAd)
        }
    }

    /**
     * 上报一次广告展示的 cpm
     */
    fun reportAdShow(adNetworkPlatformId: String, adPosition: String, cpm: Int) {
        // The new running total is the stored total plus this show: a stored 120 and a cpm of 30
        // send 150.
        AdReportUtil.reportAdData(adNetworkPlatformId, adPosition, cpm, AdReportUtil.getTotalCpm() + cpm)
    }
}
