/*
 * Holds one listener and forwards reward-video events to it. Each call does nothing until
 * setRewardListener has run, and a later listener replaces the earlier one.
 */
package com.jallenia.ad.rewardvideo

object LocalRewardBridge {

    private var rewardListener: LocalRewardListener? = null

    fun onRewardAndClose(){
        rewardListener?.onRewardAndClose()
    }

    fun onReward(){
        rewardListener?.onReward()
    }

    fun inValidAndClose(){
        rewardListener?.inValidAndClose()
    }

    fun inValid(){
        rewardListener?.inValid()
    }

    fun onShow(){
        rewardListener?.onShow()
    }

    fun setRewardListener(listener: LocalRewardListener){
        rewardListener = listener
    }

}
