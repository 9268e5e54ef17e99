/*
 * Thin wrappers over android.util.Log; e always logs under the SQAd tag, while d takes the
 * caller's tag.
 */
package com.jallenia.ad.util

import android.util.Log

object LogUtil {

    private const val TAG = "SQAd"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
