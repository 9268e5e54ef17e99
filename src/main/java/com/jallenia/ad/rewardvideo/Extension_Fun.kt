/*
 * Small helpers: a coroutine countdown, the device model and colour parsing with a fallback.
 */
package com.jallenia.ad.rewardvideo

import android.graphics.Color
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive

fun countDownCoroutines(
    total: Int,//总时间
    onTick: (remainingTime: Int) -> Unit, //你可以通过参数remainingTime拿到倒计时值
    onFinish: () -> Unit,//倒计时结束
    scope: CoroutineScope//协程作用域
): Job {
    return flow {
        // Emits total+1 values, for example 3, 2, 1, 0 for a total of 3, with a one-second delay
        // after each value, including the last.
        for (i in total downTo 0) {
            emit(i)
            delay(1000)
        }
    }.flowOn(Dispatchers.Default)
        .onCompletion {
            // 仅在正常结束且作用域仍活跃时回调
            if (scope.isActive && it == null) {
                onFinish()
            }
        }
        .onEach { onTick(it) }
        .flowOn(Dispatchers.Main)
        .launchIn(scope)
}

/**
 * 获取手机型号
 */
fun getPhoneModel(): String {
    return Build.MODEL
}

/**
 * 对象扩展 String -> Color
 * @param defaultColor 默认颜色
 */
fun String.toColor(defaultColor: Int = Color.WHITE) = try {
    // parseColor throws on an unrecognised colour string, and the catch returns defaultColor
    // instead.
    Color.parseColor(this)
} catch (e: Exception) {
    defaultColor
}
