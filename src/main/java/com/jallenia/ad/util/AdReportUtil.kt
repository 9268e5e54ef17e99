/*
 * Keeps a running tally of ad revenue (cpm) on the device and sends cpm, activation, next-day
 * activation and key-point events to a remote reporting service; it also fetches an ad on/off
 * switch. Network calls are launched on the process lifecycle scope with the IO dispatcher, so
 * callers return before the requests finish. The methods share state through persisted keys:
 * requestReportPlan stores the server settings that reportAdData and reportActivate read later,
 * and reportActivate stores the date that reportReActivate checks. Activation, next-day activation
 * and key-point events are flagged as reported only when their request succeeds, so a failed one
 * can be sent again on a later call.
 */
package com.jallenia.ad.util

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.net.AdApiService
import com.jallenia.ad.net.RetrofitFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdReportUtil {

    /**
     * Built lazily, so the service is not created until the first report, switch request or getApi
     * call.
     */
    private val api by lazy {
        RetrofitFactory.instance.create(
            "https://report-api.example/",
            AdApiService::class.java
        )
    }

    internal fun getApi(): AdApiService = api

    /**
     * Maps each position code to a readable name; the entries are filled once by the init block
     * below.
     */
    val adPositionMap = hashMapOf<String, String>()

    const val AD_POS_RE_SPLASH = "-1"
    const val AD_POS_SPLASH = "1"
    const val AD_POS_VIDEO = "2"
    const val AD_POS_INSERT = "3"
    const val AD_POS_FEED = "4"
    const val AD_POS_FULL = "5"

    init {
        adPositionMap[AD_POS_RE_SPLASH] = "reSplash"
        adPositionMap[AD_POS_SPLASH] = "splash"
        adPositionMap[AD_POS_VIDEO] = "video"
        adPositionMap[AD_POS_INSERT] = "insert"
        adPositionMap[AD_POS_FEED] = "feed"
        adPositionMap[AD_POS_FULL] = "full"
    }


    /**
     * 计算每个广告位置收益
     */
    private fun calculateEveryAdPositionCpm(adPosition: String, cpm: Int) {
        // The date is part of the key, so each day gets a new entry; getTodayLastRewardVideoCpm
        // builds the same key to read it back.
        val key = "currentDate_${TimeUtil.getLocalData()}_ad_type_$adPosition"
        // Only video positions are stored, and each call overwrites the entry, so it holds the
        // latest video cpm of the day rather than a sum.
        if (AD_POS_VIDEO == adPosition) {
            MMKVUtil.save(key, cpm)
        }
    }

    /**
     * 计算当日收益cpm
     */
    internal fun calculateTodayCpm(cpm: Int = 0): Int {
        // Adds to a per-day total, e.g. a stored 30 plus cpm 12 saves and returns 42; on a new
        // date the key changes and the sum starts again from the default 0.
        val key = "cpmDate:" + TimeUtil.getLocalData()
        val todayTotalCpm = MMKVUtil.get(key, 0) as Int + cpm
        MMKVUtil.save(key, todayTotalCpm)
        return todayTotalCpm
    }

    /**
     * 获取当日收益cpm
     */
    fun getTodayCpm(): Int {
        val key = "cpmDate:" + TimeUtil.getLocalData()
        return MMKVUtil.get(key, 0) as Int
    }


    /**
     * 获取总收益cpm
     */
    internal fun getTotalCpm(): Int {
        // This value is never summed here; it is whatever cumulative total was last passed to
        // reportAdData.
        return MMKVUtil.get("totalCpm", 0) as Int
    }


    /**
     * 获取当日最后一条激励视频cpm，没有的话返回-1
     */
    fun getTodayLastRewardVideoCpm(): Int {
        val key = "currentDate_${TimeUtil.getLocalData()}_ad_type_$AD_POS_VIDEO"
        // The default of -1 is what tells callers that no video cpm was stored today.
        return MMKVUtil.get(key, -1) as Int
    }


    /**
     * 发送cpm数据
     */
    internal fun reportAdData(adNetworkPlatformId: String, adPosition: String, cpm: Int, totalCpm: Int) {
        // The local totals are updated before any request, so they count even if the upload fails.
        calculateTodayCpm(cpm)
        calculateEveryAdPositionCpm(adPosition, cpm)
        // Overwrites rather than adds: the caller supplies the cumulative total, which
        // reportActivate and requestReportPlan read later.
        MMKVUtil.save("totalCpm", totalCpm)

        var position = ""
        if (adPositionMap.contains(adPosition)) {
            position = adPositionMap[adPosition].toString()
        }

        LogUtil.e("xcy-cpmReport,cpm:$cpm,totalCpm:$totalCpm")
        val params = hashMapOf<String, String>()
        params["projectId"] = SQAdManager.adConfig.projectId
        params["oaid"] = MMKVUtil.get("oaid") as String
        params["customerId"] = "0"
        params["cpm"] = cpm.toString()
        params["adNetworkPlatformId"] = adNetworkPlatformId
        params["adPosition"] = adPosition
        // Fire-and-forget: runCatching swallows any failure, and this cpm report is not retried.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                api.reportCpm(params)
            }
        }

        LogUtil.e("xcy-eventReport-cpmReport")

        // Defaults apply until requestReportPlan has stored server values: plan 1, a cpmComplete
        // of 0 (which turns the key-point event off) and no reported flag.
        val activatePlan = MMKVUtil.get("activatePlan", 1) as Int
        val cpmComplete = MMKVUtil.get("cpmComplete", 0) as Int
        val reportKeyPointFlag = MMKVUtil.get("accessCpmReport", "") as String
        // Under plan 2, every ad report tries activation again; reportActivate checks the
        // threshold and its own flag, so nothing is sent once it has reported or while the total
        // is too low.
        if (activatePlan == 2) {
            reportActivate()
        }

        // 判断关键节点事件是否上报
        if (reportKeyPointFlag == "reported") {
            return
        }

        // 累计cpm尚未达到关键节点事件上报要求
        if (cpmComplete <= 0 || totalCpm < cpmComplete) {
            return
        }

        val cpmParams = hashMapOf<String, String>()
        cpmParams["projectId"] = SQAdManager.adConfig.projectId
        cpmParams["oaid"] = MMKVUtil.get("oaid") as String
        cpmParams["eventType"] = "4"//关键节点事件
        cpmParams["totalCpm"] = totalCpm.toString()
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                api.reportBehavior(cpmParams)
            }.onSuccess {
                // The flag is saved only on success, so a failed request is tried again on the
                // next reportAdData call that passes the checks above.
                MMKVUtil.save("accessCpmReport", "reported")
            }
        }
        LogUtil.e("xcy-eventReport-keypoint")
    }


    internal fun getAdSwitch(projectId: String, onSuccess: () -> Unit = {}) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                api.getAdSwitch(mapOf("projectId" to projectId))
            }.onSuccess {
                // ad_switch becomes true only when the returned value is exactly "1"; missing data
                // gives false.
                MMKVUtil.save("ad_switch", "1" == it.data?.isShowAd())
                onSuccess()
            }.onFailure {
                // On failure, ads default to shown; onSuccess runs in both branches, on the IO
                // dispatcher, so it signals completion rather than success.
                MMKVUtil.save("ad_switch", true)
                onSuccess()
            }
        }
    }

    /**
     * 启动上报方案
     */
    internal fun requestReportPlan(): Job {
        // The Job is returned so a caller can wait for or cancel the launch request.
        return ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            val oaid = MMKVUtil.get("oaid", "") as String
            // No request is made until an oaid has been stored.
            if (oaid == "") {
                return@launch
            }

            val projectId = SQAdManager.adConfig.projectId
            val params = hashMapOf<String, String>()
            params["projectId"] = projectId//项目id
            params["oaid"] = oaid//oaid，唯一标识
            params["totalCpm"] = MMKVUtil.get("totalCpm", 0).toString()//cpm【累计】

            try {
                val result = withContext(Dispatchers.IO) {
                    api.launchApp(params)
                }

                // If data is null, the !! throws inside the try, so no settings are saved and the
                // catch only logs.
                val cpmComplete = result.data!!.cpmComplete
                val activatePlan = result.data!!.activatePlan//（1：激活即上报激活，2：累计cpm达到限制后才上报激活）
                val delayActivateCpm = result.data!!.delayActivateCpm//抗报模式下激活上报时cpm限制【累计】
                val lowSplashCpmFilter = result.data!!.lowSplashCpmFilter
                MMKVUtil.save("cpmComplete", cpmComplete)
                MMKVUtil.save("activatePlan", activatePlan)
                MMKVUtil.save("delayActivateCpm", delayActivateCpm)
                MMKVUtil.save("lowSplashCpmFilter", lowSplashCpmFilter)
                LogUtil.e("xcy-launch-params,cpmComplete:$cpmComplete,activatePlan:$activatePlan,delayActivateCpm:$delayActivateCpm,lowSplashCpmFilter:$lowSplashCpmFilter")

                // When the filter is 0, activation is attempted right away; otherwise, within this
                // object, it is only attempted from reportAdData when activatePlan is 2.
                if (lowSplashCpmFilter == 0) {
                    reportActivate()
                }
                // Called on every launch; reportReActivate itself checks whether today is the
                // stored next-day date.
                reportReActivate()
            } catch (exception: Exception) {
                LogUtil.e("xcy-launch-interface-error")
            }
        }
    }

    /**
     * 激活上报 每设备仅一次
     */
    internal fun reportActivate(): Job {
        return ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // 方案1 激活即上报激活
            // 方案2（抗报）累计cpm低于delayActivateCpm时不上报激活
            val activatePlan = MMKVUtil.get("activatePlan", 1) as Int
            // 抗报模式下激活上报时cpm限制【累计】
            val delayActivateCpm = MMKVUtil.get("delayActivateCpm", 0) as Int
            // 广告cpm累计总和
            val totalCpm = MMKVUtil.get("totalCpm", 0) as Int
            val alreadyReport = MMKVUtil.get("activateReport", "")
            // The "1" flag is what keeps activation to a single successful send.
            if (alreadyReport == "1") {
                return@launch
            }

            // 抗报方案下累计cpm未达到限制时不上报激活
            if (activatePlan == 2 && totalCpm < delayActivateCpm) {
                return@launch
            }

            val params = hashMapOf<String, String>()
            params["projectId"] = SQAdManager.adConfig.projectId
            params["oaid"] = MMKVUtil.get("oaid") as String
            params["eventType"] = "2"//激活
            params["totalCpm"] = totalCpm.toString()//cpm【累计】

            val result = runCatching {
                api.reportBehavior(params)
            }
            result.onSuccess {
                // 首次激活
                MMKVUtil.save("activateReport", "1")
                // 激活之后次日激活一次
                val tomorrowDate = TimeUtil.getTomorrowLocalData()
                // reportReActivate sends only when the current date equals this stored date, so if
                // it is not called on that day, the dates never match again.
                MMKVUtil.save("reActivateReportDate", tomorrowDate)
            }

            // This logs whether or not the request succeeded.
            LogUtil.e("xcy-eventReport-activate")
        }
    }

    /**
     * 次日激活上报
     */
    internal fun reportReActivate(): Job {
        return ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            val currentDate = TimeUtil.getLocalData()
            val reActivateReportDate = MMKVUtil.get("reActivateReportDate", "")
            // A plain string comparison, so it relies on getLocalData and getTomorrowLocalData
            // producing the same date format.
            if (currentDate != reActivateReportDate) {//不是激活之后次日,不上报
                return@launch
            }

            val totalCpm = MMKVUtil.get("totalCpm", 0) as Int

            val alreadyReport = MMKVUtil.get("reActivateReport", "")
            // Like activation, the next-day event is sent successfully at most once, guarded by
            // its own "1" flag.
            if (alreadyReport == "1") {
                return@launch
            }

            val params = hashMapOf<String, String>()
            params["projectId"] = SQAdManager.adConfig.projectId
            params["oaid"] = MMKVUtil.get("oaid") as String
            params["eventType"] = "3"//次日激活
            params["totalCpm"] = totalCpm.toString()//cpm【累计】

            val result = runCatching {
                api.reportBehavior(params)
            }
            // The flag is set only on success, so a failure on the matching date can be retried by
            // a later call on that same day.
            result.onSuccess {
                // 次日激活
                MMKVUtil.save("reActivateReport", "1")
            }

            LogUtil.e("xcy-eventReport-reactivate")
        }
    }


}
