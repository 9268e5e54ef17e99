/*
 * Forwards the caller's map to apiService.loginRegisterTourist and returns request's String
 * Result.
 */
package com.jallenia.startover_lib.net

open class NetRepository : BaseRepository {
    /**
     * 游客登录
     */
    suspend fun doRingGetRingInfo(
        map: HashMap<String, Any>
    ): Result<String> {
        return request<String> { apiService.loginRegisterTourist(map) }
    }
}
