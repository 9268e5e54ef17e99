/*
 * Builds Retrofit service proxies with Gson conversion, making a fresh Retrofit on every create
 * call and sharing the factory as a lazily made singleton.
 */
package com.jallenia.ad.net

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitFactory private constructor() {

    /**
     * The system property "jallenia.api.baseUrl", when set, points every service at that host in
     * place of the coded one.
     */
    fun <T> create(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    companion object {
        const val BASE_URL_PROPERTY = "jallenia.api.baseUrl"

        // Kotlin's lazy is synchronized by default, so concurrent first reads get the same
        // instance.
        val instance by lazy { RetrofitFactory() }
    }
}
