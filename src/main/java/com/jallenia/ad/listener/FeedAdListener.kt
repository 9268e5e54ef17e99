/*
 * Callbacks a host receives as a local feed ad loads, renders, shows, is clicked, fails or is
 * dismissed.
 */
package com.jallenia.ad.listener

import android.view.View

interface FeedAdListener {
    fun onAdClick()
    fun onAdShow()
    fun onRenderSuccess(view: View)
    fun onLocalSingleLoaded(view: View)
    fun onAdLoadedFail()
    fun onDislike()
}
