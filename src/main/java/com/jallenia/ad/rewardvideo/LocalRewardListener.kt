/*
 * Callbacks for one local reward video: shown, reward earned, closed after or before the reward,
 * and invalid.
 */
package com.jallenia.ad.rewardvideo

interface LocalRewardListener {
    fun onShow()
    fun onReward()
    fun onRewardAndClose()
    fun inValid()
    fun inValidAndClose()
}
