package example

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jallenia.TestHost.waitUntil
import com.jallenia.ad.AdConfig
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.activity.RewardVideoActivity
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.net.FeedBean
import com.jallenia.ad.net.LaunchBean
import com.jallenia.ad.net.LoopPlayBean
import com.jallenia.ad.net.RetrofitFactory
import com.jallenia.ad.rewardvideo.LocalRewardBridge
import com.jallenia.ad.rewardvideo.LocalRewardListener
import com.jallenia.ad.rewardvideo.LocalRewardManager
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.standin.StandInServer
import com.jallenia.startover_lib.R
import com.jallenia.startover_lib.redpacket.RedPacketActivity
import com.jallenia.startover_lib.taskchain.TaskType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.TaskChainManager

/**
 * The host app's part, run under Robolectric: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        val server = StandInServer()
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, server.start())
        server.launchPlan = LaunchBean(cpmComplete = 100, activatePlan = 1, delayActivateCpm = 0, lowSplashCpmFilter = 0)
        server.loopPlay = LoopPlayBean(videoLoopPlay = "1", feedLoopPlay = "1")
        server.feedItems += FeedBean("1", "https://ad.example/page", "top.png", "middle.gif", "bottom.png")

        SQAdManager.init(RuntimeEnvironment.getApplication(), AdConfig("p1", "huawei", "1.0.0", "android", "oaid-example"))
        waitUntil { MMKVUtil.get("activateReport") == "1" && MMKVUtil.get("feedLoopPlay") == "1" }
        println("1. init: plan cpmComplete=${MMKVUtil.get("cpmComplete", 0)}, activated=${MMKVUtil.get("activateReport")}, " +
            "ad_switch=${MMKVUtil.get("ad_switch", true)}, loop play=${MMKVUtil.get("videoLoopPlay")}/${MMKVUtil.get("feedLoopPlay")}")

        TaskChainManager.instance.addTask(TaskType.RED_PACKET) {}
        TaskChainManager.instance.addTask(TaskType.RED_PACKET) { println("   next task started") }
        val redPacket = Robolectric.buildActivity(RedPacketActivity::class.java).setup().get()
        val text = { id: Int -> redPacket.findViewById<TextView>(id)!!.text }
        println("2. red packet: total=${text(R.id.tv_total_money)}, claims left ${text(R.id.tv_sign_count)}, " +
            "${text(R.id.tv_countdown)}, history rows=${redPacket.rewardAdapter.itemCount}")

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(host).also { host.setContentView(it) }
        var rendered = false
        SQAdManager.loadLocalFeed(host, container, object : FeedAdListener {
            override fun onAdClick() {}
            override fun onAdShow() {}
            override fun onRenderSuccess(view: View) { rendered = true }
            override fun onLocalSingleLoaded(view: View) {}
            override fun onAdLoadedFail() { println("   feed: no image loaded") }
            override fun onDislike() {}
        })
        waitUntil { rendered }
        println("3. feed: rendered=$rendered, views in container=${container.childCount}")

        val rewardEvents = mutableListOf<String>()
        LocalRewardBridge.setRewardListener(object : LocalRewardListener {
            override fun onShow() { rewardEvents += "onShow" }
            override fun onReward() { rewardEvents += "onReward" }
            override fun onRewardAndClose() { rewardEvents += "onRewardAndClose" }
            override fun inValid() { rewardEvents += "inValid" }
            override fun inValidAndClose() { rewardEvents += "inValidAndClose" }
        })
        LocalRewardManager.playLocalVideo(host)
        val video = Robolectric.buildActivity(RewardVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        waitUntil { "onReward" in rewardEvents }
        video.onBackPressed()
        println("4. reward video: $rewardEvents")

        SQAdManager.reportAdShow("csj", AdReportUtil.AD_POS_VIDEO, 120)
        waitUntil { server.count("ad/reportCpm") == 1 && MMKVUtil.get("accessCpmReport") == "reported" }
        println("5. cpm 120: today=${AdReportUtil.getTodayCpm()}, server holds ${server.received["ad/reportCpm"]}, " +
            "key point sent=${MMKVUtil.get("accessCpmReport")}")

        println("6. leave the red packet screen:")
        redPacket.finish()
        server.stop()
    }
}
