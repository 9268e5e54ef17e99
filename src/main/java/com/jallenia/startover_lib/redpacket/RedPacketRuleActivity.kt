/*
 * Shows the red packet rules page, a static layout with no logic of its own, on the shared
 * StartoverBaseActivity.
 */
package com.jallenia.startover_lib.redpacket

import android.os.Bundle
import com.jallenia.startover_lib.R
import com.jallenia.startover_lib.base.StartoverBaseActivity

/**
 * 红包活动规则
 */
class RedPacketRuleActivity : StartoverBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet_rule)
    }
}
