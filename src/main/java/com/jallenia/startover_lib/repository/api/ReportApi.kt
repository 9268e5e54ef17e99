/*
 * Retrofit declarations for the report endpoints: IP and event reports, the ad switch, a blacklist
 * check and the server time. All are form-encoded POSTs whose fields come from one HashMap.
 * Retrofit sends each map value through its string form, so numbers and booleans can go in
 * unconverted. Each reply wraps its data in BaseResponse.
 */
package com.jallenia.startover_lib.repository.api

import com.jallenia.startover_lib.net.BaseResponse
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReportApi {

    /**
     * data 为服务器看到的 IP
     */
    @FormUrlEncoded
    @POST("report/ipReport")
    suspend fun doReportIpReport(@FieldMap map: HashMap<String, Any>): BaseResponse<String>

    /**
     * data 为已记录的事件条数
     */
    @FormUrlEncoded
    @POST("report/eventReport")
    suspend fun eventReport(@FieldMap map: HashMap<String, Any>): BaseResponse<Int>

    /**
     * data 为广告开关 "1" 或 "0"
     */
    @FormUrlEncoded
    @POST("report/getAdSwitchV4")
    suspend fun getAdSwitchV4(@FieldMap map: HashMap<String, Any>): BaseResponse<String>

    /**
     * data 为调用方是否在黑名单中
     */
    @FormUrlEncoded
    @POST("report/getBlackId")
    suspend fun getBlackId(@FieldMap map: HashMap<String, Any>): BaseResponse<Boolean>

    /**
     * data 为服务器时间（毫秒）
     */
    @FormUrlEncoded
    @POST("report/getTime")
    suspend fun getTime(@FieldMap map: HashMap<String, Any>): BaseResponse<Long>
}
