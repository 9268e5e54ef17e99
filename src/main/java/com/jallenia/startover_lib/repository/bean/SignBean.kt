package com.jallenia.startover_lib.repository.bean

/**
 * 七天签到中的一天：indexDate 1..7，date 为当天本地零点（毫秒）
 */
data class SignBean(
    val indexDate: Int,
    val date: Long,
    var isSign: Boolean = false,
    var signCount: Int = 0,
    var awardSize: Double = 0.0
)
