/*
 * Keeps typed values in one private SharedPreferences file named mmkv, reached through
 * SQAdManager.context, so SQAdManager.init must run before any call.
 */
package com.jallenia.ad.util

import android.content.Context
import com.jallenia.ad.SQAdManager

/**
 * Key-value store; MMKV's native library can't load under Robolectric, so values go to the
 * platform's SharedPreferences.
 */
object MMKVUtil {

    /**
     * A getter rather than a stored field, so each call uses the current SQAdManager.context.
     */
    private val prefs get() = SQAdManager.context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun save(key: String, value: Any) {
        val editor = prefs.edit()
        // Only Int and Boolean keep their type. Anything else, such as a Long or a Double, is
        // saved through toString and reads back as a String.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory map at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * Copies the whole map and returns the stored object unchanged, so callers cast it. The
     * default comes back only when the key is absent.
     */
    fun get(key: String, default: Any = ""): Any = prefs.all[key] ?: default
}
