/*
 * Shows a short countdown and reports its stages to LocalRewardBridge. onShow runs on create and
 * onReward when the countdown ends. On leaving, onRewardAndClose or inValidAndClose runs depending
 * on whether the countdown finished. The rewarded flag is the only state linking the countdown to
 * the exit path.
 */
package com.jallenia.ad.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.jallenia.ad.R
import com.jallenia.ad.rewardvideo.LocalRewardBridge
import com.jallenia.ad.rewardvideo.countDownCoroutines

/**
 * 本地激励视频：倒计时结束即获得奖励，关闭时告知是否已获得
 */
class RewardVideoActivity : FragmentActivity() {

    private var rewarded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_video)
        val tvCountdown = findViewById<TextView>(R.id.tv_countdown)!!
        // The close button goes through onBackPressed, so both ways out send the same closing
        // callback.
        findViewById<TextView>(R.id.tv_close)!!.setOnClickListener { onBackPressed() }
        LocalRewardBridge.onShow()
        // Gets the activity's lifecycleScope, whose coroutines are cancelled when the activity is
        // destroyed. Each tick shows the value it is given with an s suffix.
        countDownCoroutines(COUNTDOWN_SECONDS, onTick = { tvCountdown.text = "${it}s" }, onFinish = {
            rewarded = true
            tvCountdown.text = "已获得奖励"
            LocalRewardBridge.onReward()
        }, scope = lifecycleScope)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Runs before super.onBackPressed finishes the activity, so the listener hears of the
        // close first.
        if (rewarded) LocalRewardBridge.onRewardAndClose() else LocalRewardBridge.inValidAndClose()
        super.onBackPressed()
    }

    companion object {
        private const val COUNTDOWN_SECONDS = 3

        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, RewardVideoActivity::class.java))
        }
    }
}
