/*
 * Runs the local feed end to end on a Robolectric activity. The server serves two feed items, the
 * library loads them into a container, and a recording FeedAdListener lists each callback by name
 * in order. The tests check loading and replacing, the click jump, both ways of closing, a skipped
 * slot, a failed request and the intent each jump type starts.
 */
package com.jallenia.ad

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jallenia.TestHost
import com.jallenia.TestHost.waitUntil
import com.jallenia.ad.activity.AdWebViewActivity
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.localfeed.JumpHelper
import com.jallenia.ad.net.FeedBean
import com.jallenia.ad.net.LoopPlayBean
import com.jallenia.ad.util.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FeedTest {

    private val server = TestHost.server
    /**
     * Callback names in arrival order, compared as a whole in the assertions.
     */
    private val events = mutableListOf<String>()
    private val listener = object : FeedAdListener {
        override fun onAdClick() { events += "click" }
        override fun onAdShow() { events += "show" }
        override fun onRenderSuccess(view: View) { events += "render" }
        override fun onLocalSingleLoaded(view: View) { events += "single" }
        override fun onAdLoadedFail() { events += "fail" }
        override fun onDislike() { events += "dislike" }
    }
    private lateinit var activity: FragmentActivity
    private lateinit var container: FrameLayout

    @Before
    fun setUp() {
        TestHost.settle()
        server.received.clear()
        server.feedItems.clear()
        // Two items give the feed request something to return; a test clears them to force a
        // failure.
        server.feedItems += FeedBean("1", "https://ad.example/page", "top.png", "middle.gif", "bottom.png")
        server.feedItems += FeedBean("1", "https://ad.example/other", "top2.png", "middle2.png", "bottom2.png")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        container = FrameLayout(activity)
        // The container is the activity's content, so the ad views are attached and clickable.
        activity.setContentView(container)
    }

    private fun start(feedLoopPlay: String) {
        server.loopPlay = LoopPlayBean("1", feedLoopPlay)
        TestHost.init()
        // Waits until the feed loop-play value is stored, so the loads that follow see it.
        assertTrue(waitUntil { MMKVUtil.get("feedLoopPlay") == feedLoopPlay })
    }

    private fun loadFeed(): View {
        // Counting renders before the call lets the wait spot exactly one new render, even after
        // earlier loads.
        val renders = events.count { it == "render" }
        SQAdManager.loadLocalFeed(activity, container, listener)
        assertTrue(waitUntil { events.count { it == "render" } == renders + 1 })
        val view = container.getChildAt(0)
        val images = listOf(R.id.iv_1, R.id.iv_2, R.id.iv_3).map { view.findViewById<ImageView>(it)!! }
        // All three image views must have a drawable before the view is returned.
        assertTrue(waitUntil { images.all { it.drawable != null } })
        return view
    }

    @Test
    fun feedLoadsShowsAndClosesForAReason() {
        start("1")
        loadFeed()
        val view = loadFeed()
        // The second load replaces the first ad rather than adding one beside it.
        assertEquals(1, container.childCount)
        assertEquals(listOf("show", "render", "show", "render"), events)
        // Only one click event is recorded for these two clicks, and a landing page activity
        // starts with one of the served URLs.
        view.performClick()
        view.findViewById<View>(R.id.iv_3)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AdWebViewActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getStringExtra("url")!!.startsWith("https://ad.example/"))

        view.findViewById<View>(R.id.iv_close)!!.performClick()
        // Picking a reason in the close dialog removes the ad and reports dislike.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv3)!!.performClick()
        assertEquals(0, container.childCount)
        assertEquals(listOf("click", "dislike"), events.drop(4))
    }

    @Test
    fun suggestionCountsDownAndClosesTheAd() {
        start("1")
        loadFeed().findViewById<View>(R.id.iv_close)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_suggestion)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et)!!.setText("意见意见意见意见意见意见")
        // Twelve characters typed leave a tip of 38.
        assertEquals("38", dialog.findViewById<TextView>(R.id.tv_tip)!!.text.toString())
        // Submitting the suggestion also removes the ad and reports dislike.
        dialog.findViewById<View>(R.id.tv_submit)!!.performClick()
        assertEquals(0, container.childCount)
        assertEquals("dislike", events.last())
    }

    @Test
    fun aSkippedSlotLoadsNothing() {
        // The test expects the feed value "0" to make the first load skip, with no request and no
        // callbacks.
        start("0")
        SQAdManager.loadLocalFeed(activity, container, listener)
        Thread.sleep(300)
        assertEquals(0, server.count("ad/randomAdFeed"))
        assertTrue(events.isEmpty())
    }

    @Test
    fun aFailedFeedRequestReportsLoadFail() {
        start("1")
        // With no items to serve, the request fails, giving only the fail callback and no view.
        server.feedItems.clear()
        SQAdManager.loadLocalFeed(activity, container, listener)
        assertTrue(waitUntil { events == listOf("fail") })
        assertEquals(0, container.childCount)
    }

    @Test
    fun eachJumpTypeStartsItsIntent() {
        TestHost.init()
        // The test expects jump type 2 to open a market details link for the package, type 3 a hap
        // link, and type 1 the landing page activity.
        JumpHelper.jump(activity, "2", "com.example.game")
        var intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.example.game", intent.dataString)
        JumpHelper.jump(activity, "3", "com.example.quick")
        intent = shadowOf(activity).nextStartedActivity
        assertEquals("hap://app/com.example.quick", intent.dataString)
        JumpHelper.jump(activity, "1", "https://ad.example/page")
        intent = shadowOf(activity).nextStartedActivity
        // Building the started intent's activity checks that the URL reaches its WebView.
        val web = Robolectric.buildActivity(AdWebViewActivity::class.java, intent).setup().get()
        val webView = web.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals("https://ad.example/page", shadowOf(webView).lastLoadedUrl)

        // With no app to open them, the market and quick-app jumps start nothing and do not crash
        shadowOf(activity.application).checkActivities(true)
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents
        // nothing resolves, so these calls pass only if the jump catches it.
        JumpHelper.jump(activity, "3", "com.example.quick")
        JumpHelper.jump(activity, "2", "com.example.game")
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
