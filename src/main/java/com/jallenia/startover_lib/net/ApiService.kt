/*
 * Retrofit declaration of the tourist login as a form-encoded POST. Retrofit sends each value of
 * the map as a form field through its string form.
 */
package com.jallenia.startover_lib.net

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {

    /**
     * 游客登录注册，data 为游客id
     */
    @FormUrlEncoded
    @POST("user/loginRegisterTourist")
    suspend fun loginRegisterTourist(@FieldMap map: HashMap<String, Any>): BaseResponse<String>
}
