/*
 * Outcome of a request: Success with its data, Failure with a code and message, or Error with the
 * thrown exception.
 */
package com.jallenia.startover_lib.net

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(val code: Int, val errorMsg: String) : Result<Nothing>()
    data class Error(val throwable: Throwable) : Result<Nothing>()
}
