/*
 * Turns network calls into Results and gives chainable handlers for them. request runs a suspend
 * call on the IO dispatcher. It maps code 200 with data to Success, any other code to Failure with
 * the server's message, and thrown errors to Error. Each extension handler acts only on its
 * matching Result subtype and returns the same Result, so calls chain, as in request { ...
 * }.success { }.failed { }.defaultError().
 */
package com.jallenia.startover_lib.net

import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.ad.util.LogUtil
import com.jallenia.startover_lib.repository.api.ReportApi
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * 网络请求返回成功 code
 * */
const val SUCCESS_CODE = 200

/**
 * 自定义异常code
 * */
const val DATA_NULL_CODE = -10001

private const val API_HOST = "https://ring-api.example"

private const val REPORT_API = "https://report-api.example"

/**
 * Built when this file's top-level properties first load, so all callers share one service per
 * host.
 */
val apiService: ApiService = RetrofitFactory.instance.create(API_HOST, ApiService::class.java)

val reportApi: ReportApi = RetrofitFactory.instance.create(REPORT_API, ReportApi::class.java)

/**
 * 处理失败结果
 */
fun <T> Result<T>.defaultFailed(): Result<T> {
    if (this is Result.Failure) {
        LogUtil.e("startover_http ： ${this.errorMsg}")
    }
    return this
}

/**
 * 处理成功结果
 */
suspend fun <T> Result<T>.success(block: suspend (data: T) -> Unit): Result<T> {
    if (this is Result.Success) {
        // block runs in the caller's coroutine context, not the IO context that request used.
        block.invoke(this.data)
    }
    return this
}

/**
 * 处理失败结果
 */
suspend fun <T> Result<T>.failed(block: suspend (code: Int, msg: String) -> Unit): Result<T> {
    if (this is Result.Failure) {
        block.invoke(this.code, this.errorMsg)
    }
    return this
}

/**
 * 处理失败或异常结果
 */
suspend fun <T> Result<T>.failedAndError(block: suspend () -> Unit): Result<T> {
    // Only Success skips block; block gets no code, message or throwable.
    if (this is Result.Failure || this is Result.Error) {
        block.invoke()
    }
    return this
}
/**
 * 处理网络错误异常
 */
suspend fun <T> Result<T>.error(block: suspend (throwable: Throwable) -> Unit): Result<T> {
    if (this is Result.Error) {
        block.invoke(this.throwable)
    }
    return this
}

/**
 * 默认处理网络错误异常
 */
fun <T> Result<T>.defaultError(): Result<T> {
    if (this is Result.Error) {
        // HttpException must be checked before RuntimeException because Retrofit's HttpException
        // extends it. The other exceptions are IOExceptions, so their order does not matter.
        when (val throwable = this.throwable) {
            is HttpException -> {
                LogUtil.d("startover_http", throwable.message().toString())
            }
            is RuntimeException -> {
                LogUtil.d("startover_http", "运行异常,$throwable")
            }
            is ConnectException -> {
                LogUtil.d("startover_http", "服务器请求超时")
            }
            is SocketTimeoutException -> {
                LogUtil.d("startover_http", "服务器响应超时")
            }
            is SSLHandshakeException -> {
                LogUtil.d("startover_http", "安全证书异常")
            }
            is UnknownHostException -> {
                LogUtil.d("startover_http", "未知的主机或服务器")
            }
            else -> {
                LogUtil.d("startover_http", "网络出现点问题")
            }
        }
    }
    return this
}
/**
 * 默认处理失败结果和网络错误异常
 */
fun <T> Result<T>.defaultFailedAndError(): Result<T> {
    // Each call checks its own subtype, so at most one of them logs.
    defaultFailed().defaultError()
    return this
}
/**
 * 请求网络的高阶函数
 */
suspend fun <T> request(block: suspend () -> BaseResponse<T>): Result<T> {
    // Throws only the caller's cancellation: every other Throwable from block or the IO switch
    // becomes Result.Error.
    return try {
        withContext(Dispatchers.IO) {
            val baseResponse = block.invoke()
            val result = when (baseResponse.code) {
                SUCCESS_CODE -> {
                    // Code 200 with data "x" gives Success("x"). Code 200 with null data leaves
                    // withContext at once as Failure(-10001, ...).
                    Result.Success(baseResponse.data ?: return@withContext Result.Failure(DATA_NULL_CODE, "返回数据错误"))
                }
                else -> {
                    // Every non-200 code, even 201, becomes a Failure.
                    Result.Failure(baseResponse.code, baseResponse.msg)
                }
            }
            return@withContext result
        }
    } catch (e: Throwable) {
        // Rethrowing keeps cancellation of the caller working; otherwise it would come back as
        // Result.Error.
        if (e is CancellationException) throw e
        LogUtil.e("网络流程出现问题 : ${e.localizedMessage ?: ""}")
        Result.Error(e)
    }
}
