/*
 * Sets up the library for tests the way a host app would. The first use of server starts one local
 * test server per JVM and points RetrofitFactory at it through the system property. init then
 * builds the AdConfig. settle and waitUntil drive the main looper until the asynchronous work is
 * done.
 */
package com.jallenia

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jallenia.ad.AdConfig
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.standin.StandInServer
import kotlinx.coroutines.job
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host app's part in tests: one stand-in server per JVM, the library's start, waiting. */
object TestHost {

    val server by lazy { StandInServer().also { System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, it.start()) } }

    fun init(oaid: String = "oaid-1") {
        // Touched first so the base URL property is set before any service is created.
        server
        SQAdManager.init(RuntimeEnvironment.getApplication(), AdConfig("p1", "huawei", "1.0.0", "android", oaid))
    }

    /** Waits for an earlier test's reports, which would otherwise answer into the next test. */
    fun settle() = waitUntil { ProcessLifecycleOwner.get().lifecycleScope.coroutineContext.job.children.none() }

    /** Runs the main looper until done() holds or the time (ms) passes; gives done(). */
    fun waitUntil(timeout: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeout
        while (!done() && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets posted callbacks run, and the short sleep leaves time
            // for network threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checked once more, so a condition that turns true at the deadline still counts.
        return done()
    }
}
