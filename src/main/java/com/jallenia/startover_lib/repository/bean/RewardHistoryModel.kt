/*
 * One row of the reward history: its time text and the amount received.
 */
package com.jallenia.startover_lib.repository.bean

data class RewardHistoryModel(val time: String, val money: Double)
