package com.jallenia.ad

import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jallenia.TestHost
import com.jallenia.TestHost.waitUntil
import com.jallenia.ad.activity.RewardVideoActivity
import com.jallenia.ad.net.LoopPlayBean
import com.jallenia.ad.rewardvideo.BaseViewModel
import com.jallenia.ad.rewardvideo.LocalRewardBridge
import com.jallenia.ad.rewardvideo.LocalRewardListener
import com.jallenia.ad.rewardvideo.LocalRewardManager
import com.jallenia.ad.rewardvideo.toColor
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.startover_lib.net.NetRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RewardVideoTest {

    private val events = mutableListOf<String>()

    @Test
    fun videoRewardsAfterTheCountdownAndSkipsByTheSlots() {
        TestHost.server.loopPlay = LoopPlayBean("10", "1")
        TestHost.init()
        assertTrue(waitUntil { MMKVUtil.get("videoLoopPlay") == "10" })
        LocalRewardBridge.setRewardListener(object : LocalRewardListener {
            override fun onShow() { events += "show" }
            override fun onReward() { events += "reward" }
            override fun onRewardAndClose() { events += "rewardAndClose" }
            override fun inValid() { events += "inValid" }
            override fun inValidAndClose() { events += "inValidAndClose" }
        })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        LocalRewardManager.playLocalVideo(host)
        var video = Robolectric.buildActivity(RewardVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertTrue(waitUntil(15_000) { "reward" in events })
        video.findViewById<View>(R.id.tv_close)!!.performClick()
        assertTrue(video.isFinishing)
        assertEquals(listOf("show", "reward", "rewardAndClose"), events)

        LocalRewardManager.playLocalVideo(host)
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals("视频飞走了", ShadowToast.getTextOfLatestToast())
        assertEquals("rewardAndClose", events.last())

        LocalRewardManager.playLocalVideo(host)
        video = Robolectric.buildActivity(RewardVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        video.findViewById<View>(R.id.tv_close)!!.performClick()
        assertEquals(listOf("show", "inValidAndClose"), events.drop(4))
    }

    class RepositoryViewModel : BaseViewModel<NetRepository>()

    @Test
    fun helpersParseColoursAndMakeTheRepository() {
        assertEquals(Color.RED, "#FF0000".toColor())
        assertEquals(Color.BLACK, "not a colour".toColor(Color.BLACK))
        assertTrue(RepositoryViewModel().repository is NetRepository)
    }
}
