/*
 * Declares the ad server's form-encoded POST endpoints for Retrofit, plus the reply types each one
 * carries inside BaseResponse. Every request takes its fields as a single string map, so callers
 * build the parameters by hand.
 */
package com.jallenia.ad.net

import com.jallenia.startover_lib.net.BaseResponse
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AdApiService {

    /**
     * 上报cpm，data 为已记录的条数
     */
    @FormUrlEncoded
    @POST("ad/reportCpm")
    suspend fun reportCpm(@FieldMap params: Map<String, String>): BaseResponse<Int>

    /**
     * 行为上报（激活、次日激活、关键节点），data 为已记录的条数
     */
    @FormUrlEncoded
    @POST("ad/reportBehavior")
    suspend fun reportBehavior(@FieldMap params: Map<String, String>): BaseResponse<Int>

    /**
     * Its data carries the show-ad flag as a string, read through AdSwitchBean.
     */
    @FormUrlEncoded
    @POST("ad/getAdSwitch")
    suspend fun getAdSwitch(@FieldMap params: Map<String, String>): BaseResponse<AdSwitchBean>

    @FormUrlEncoded
    @POST("ad/launchApp")
    suspend fun launchApp(@FieldMap params: Map<String, String>): BaseResponse<LaunchBean>

    @FormUrlEncoded
    @POST("ad/getAdLoopPlayConfig")
    suspend fun getAdLoopPlayConfig(@FieldMap params: Map<String, String>): BaseResponse<LoopPlayBean>

    @FormUrlEncoded
    @POST("ad/randomAdFeed")
    suspend fun randomAdFeed(@FieldMap params: Map<String, String>): BaseResponse<FeedBean>
}

/**
 * showAd: "1" 展示广告，"0" 不展示
 */
data class AdSwitchBean(private val showAd: String) {
    /**
     * Returns the raw string rather than a Boolean, so callers compare it with "1" themselves.
     */
    fun isShowAd() = showAd
}

/**
 * The tests expect each of these values to be saved in MMKVUtil under its own field name.
 */
data class LaunchBean(
    val cpmComplete: Int,
    val activatePlan: Int,
    val delayActivateCpm: Int,
    val lowSplashCpmFilter: Int
)

/**
 * Both values stay strings; the tests read feedLoopPlay back from MMKVUtil exactly as the server
 * sent it.
 */
data class LoopPlayBean(val videoLoopPlay: String, val feedLoopPlay: String)

/**
 * Every field is nullable because Gson leaves fields missing from the JSON as null.
 */
data class FeedBean(
    val jumpType: String?,
    val jumpUrl: String?,
    val topUrl: String?,
    val url: String?,
    val bottomUrl: String?
)
