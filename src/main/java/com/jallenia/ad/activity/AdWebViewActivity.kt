/*
 * Opens a landing page URL, passed as an intent extra, in a full-screen WebView.
 */
package com.jallenia.ad.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

/**
 * 广告落地页
 */
class AdWebViewActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // A missing extra falls back to an empty string instead of null.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, AdWebViewActivity::class.java).putExtra(EXTRA_URL, url)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the Application.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
