/*
 * Wraps five report-service calls as suspend functions, each handing its parameter map, empty by
 * default, to the matching reportApi method inside request.
 */
package com.jallenia.startover_lib.repository

import com.jallenia.startover_lib.net.reportApi
import com.jallenia.startover_lib.net.request

/**
 * The object holds no state of its own. A default map is a new HashMap made on each call, and
 * every function must be called from a coroutine because it suspends.
 */
object ReportRepository {
    /**
     * 上报IP
     */
    suspend fun doReportIpReport(map: HashMap<String, Any> = HashMap()) =
        request { reportApi.doReportIpReport(map) }

    /**
     * 事件上报
     */
    suspend fun eventReport(map: HashMap<String, Any> = HashMap()) =
        request { reportApi.eventReport(map) }

    /**
     * 获取广告配置
     */
    suspend fun getAdSwitchV4(map: HashMap<String, Any> = HashMap()) =
        request { reportApi.getAdSwitchV4(map) }

    /**
     * 获取黑名单
     */
    suspend fun getBlackId(map: HashMap<String, Any> = HashMap()) =
        request { reportApi.getBlackId(map) }

    /**
     * 获取服务器时间
     */
    suspend fun getTime(map: HashMap<String, Any> = HashMap()) =
        request { reportApi.getTime(map) }
}
