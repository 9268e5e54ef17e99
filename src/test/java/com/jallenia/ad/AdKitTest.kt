/*
 * Tests SQAdManager against the local test server. Each test sets the server's replies, starts the
 * library, then waits on MMKVUtil values or on the request counts the server recorded. The tests
 * cover the plan and switch fetch, cpm totals with their one-time key point, delayed activation
 * and next-day re-activation, and a switched-off feed.
 */
package com.jallenia.ad

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.jallenia.TestHost
import com.jallenia.TestHost.waitUntil
import com.jallenia.ad.config.LocalAdConfig
import com.jallenia.ad.config.LocalAdType
import com.jallenia.ad.net.LaunchBean
import com.jallenia.ad.net.LoopPlayBean
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.ad.util.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdKitTest {

    private val server = TestHost.server

    @Before
    fun setUp() {
        // Waits out reports left by an earlier test, then resets the recorded requests and the
        // server's default replies.
        TestHost.settle()
        server.received.clear()
        server.adSwitch = "1"
        server.loopPlay = LoopPlayBean("101001", "101001")
    }

    /**
     * Counts the behavior reports sent with the given eventType.
     */
    private fun behaviors(eventType: String) =
        server.received["ad/reportBehavior"].orEmpty().count { it["eventType"] == eventType }

    private fun initAndWaitForPlan(plan: LaunchBean) {
        server.launchPlan = plan
        TestHost.init()
        // -1 matches none of the plan values used here, so the wait ends only once the launch
        // reply has been stored.
        assertTrue(waitUntil { MMKVUtil.get("lowSplashCpmFilter", -1) == plan.lowSplashCpmFilter })
    }

    @Test
    fun initFetchesPlanSwitchAndLoopPlay() {
        server.adSwitch = "0"
        server.loopPlay = LoopPlayBean("0", "10")
        // The plan is cpmComplete 100, activatePlan 1, delayActivateCpm 50 and lowSplashCpmFilter
        // 0.
        initAndWaitForPlan(LaunchBean(100, 1, 50, 0))
        assertTrue(waitUntil { MMKVUtil.get("ad_switch", true) == false && MMKVUtil.get("feedLoopPlay") == "10" })
        assertEquals("oaid-1", server.received["ad/launchApp"]!!.single()["oaid"])
        // No cpm has been reported yet, so the total sent at launch is 0.
        assertEquals("0", server.received["ad/launchApp"]!!.single()["totalCpm"])
        assertEquals(listOf(100, 1, 50), listOf("cpmComplete", "activatePlan", "delayActivateCpm").map { MMKVUtil.get(it, 0) })
        // plan 1 with no filter activates at launch
        assertTrue(waitUntil { behaviors("2") == 1 && MMKVUtil.get("activateReport") == "1" })
        assertFalse(LocalAdConfig.isNeedLoad(1, LocalAdType.VIDEO))
        // With the feed string "10", the test expects slots 1 and 3 to load and slot 2 not to.
        assertEquals(listOf(true, false, true), (1..3).map { LocalAdConfig.isNeedLoad(it, LocalAdType.FEED) })

        // both strings are saved and the device is activated: a second start fetches neither again
        server.loopPlay = LoopPlayBean("1", "1")
        TestHost.init()
        assertTrue(waitUntil { server.count("ad/launchApp") == 2 })
        // The sleep leaves room for any unwanted request to arrive before its absence is asserted;
        // the later sleeps serve the same purpose.
        Thread.sleep(300)
        assertEquals(1, server.count("ad/getAdLoopPlayConfig"))
        assertEquals(1, behaviors("2"))
        assertEquals("10", MMKVUtil.get("feedLoopPlay"))
    }

    @Test
    fun withoutOaidThePlanIsNotFetched() {
        TestHost.init(oaid = "")
        assertTrue(waitUntil { MMKVUtil.get("feedLoopPlay") == "101001" && server.count("ad/getAdSwitch") == 1 })
        assertEquals(0, server.count("ad/launchApp"))
    }

    @Test
    fun cpmReportsSumUpAndSendTheKeyPointOnce() {
        // cpmComplete is 100 here, so the 120 show crosses it and the 30 after it does not send
        // the key point again.
        initAndWaitForPlan(LaunchBean(100, 1, 0, 1))
        // No reward video has been reported today, so -1 comes back.
        assertEquals(-1, AdReportUtil.getTodayLastRewardVideoCpm())
        SQAdManager.reportAdShow("csj", AdReportUtil.AD_POS_VIDEO, 120)
        assertTrue(waitUntil { MMKVUtil.get("accessCpmReport") == "reported" })
        SQAdManager.reportAdShow("gdt", AdReportUtil.AD_POS_FEED, 30)
        assertTrue(waitUntil { server.count("ad/reportCpm") == 2 })

        // 120 plus 30 gives 150 for both today and the total, while the last reward video cpm
        // stays at the video's 120.
        assertEquals(150, AdReportUtil.getTodayCpm())
        assertEquals(150, AdReportUtil.getTotalCpm())
        assertEquals(120, AdReportUtil.getTodayLastRewardVideoCpm())
        assertEquals(listOf("120", "30"), server.received["ad/reportCpm"]!!.map { it["cpm"] })
        assertEquals(1, behaviors("4"))
        // The key point carries the total at the moment it was crossed.
        assertEquals("120", server.received["ad/reportBehavior"]!!.single()["totalCpm"])
    }

    @Test
    fun activationWaitsForTheDelayCpmThenSendsOnce() {
        // With activatePlan 2 and delayActivateCpm 100, 60 stays below the threshold. Adding 50
        // reaches 110, which activates the device and stores tomorrow's date for re-activation.
        initAndWaitForPlan(LaunchBean(0, 2, 100, 1))
        SQAdManager.reportAdShow("csj", AdReportUtil.AD_POS_SPLASH, 60)
        assertTrue(waitUntil { server.count("ad/reportCpm") == 1 })
        Thread.sleep(300)
        assertEquals(0, behaviors("2"))
        SQAdManager.reportAdShow("csj", AdReportUtil.AD_POS_SPLASH, 50)
        assertTrue(waitUntil { MMKVUtil.get("reActivateReportDate") == TimeUtil.getTomorrowLocalData() })
        assertEquals("1", MMKVUtil.get("activateReport"))
        // A further 10 must not send a second activation.
        SQAdManager.reportAdShow("csj", AdReportUtil.AD_POS_SPLASH, 10)
        assertTrue(waitUntil { server.count("ad/reportCpm") == 3 })
        Thread.sleep(300)
        assertEquals(1, behaviors("2"))

        // on the stored next day a start sends the re-activation once
        MMKVUtil.save("reActivateReportDate", TimeUtil.getLocalData())
        // The second start sees today's stored re-activation date and sends event type 3 once. A
        // third start sends neither type again, hence the counts of 1 and 1.
        initAndWaitForPlan(LaunchBean(0, 1, 0, 0))
        assertTrue(waitUntil { MMKVUtil.get("reActivateReport") == "1" })
        TestHost.init()
        assertTrue(waitUntil { server.count("ad/launchApp") == 3 })
        Thread.sleep(300)
        assertEquals(listOf(1, 1), listOf(behaviors("2"), behaviors("3")))
    }

    @Test
    fun adSwitchOffKeepsTheFeedFromLoading() {
        server.adSwitch = "0"
        TestHost.init()
        assertTrue(waitUntil { MMKVUtil.get("ad_switch", true) == false })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With the switch stored as false, the call returns before any feed request.
        SQAdManager.loadLocalFeed(activity, FrameLayout(activity))
        Thread.sleep(300)
        assertEquals(0, server.count("ad/randomAdFeed"))
    }
}
