/*
 * Opens an app's details page in whichever store app handles market links, through one eagerly
 * created instance.
 */
package com.jallenia.ad.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class MarketUtils private constructor() {

    /**
     * 打开应用市场详情页
     */
    fun startMarket(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // The flag lets any Context, not only an Activity, start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no app handles the link, startActivity throws ActivityNotFoundException; it is
        // caught, so the call does nothing.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // 未安装应用市场
        }
    }

    companion object {
        private val instance = MarketUtils()

        fun getTools() = instance
    }
}
