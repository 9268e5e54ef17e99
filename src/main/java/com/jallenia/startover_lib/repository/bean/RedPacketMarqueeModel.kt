/*
 * One line of the scrolling marquee: an avatar drawable resource id, a name and a time text.
 */
package com.jallenia.startover_lib.repository.bean

data class RedPacketMarqueeModel(val avatar: Int, val name: String, val time: String)
