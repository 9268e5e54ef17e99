/*
 * Stand-in for the XMarqueeView widget, which the package registry does not serve: a ViewFlipper
 * that shows the adapter's items one after another. Only what this project calls.
 */
package com.stx.xmarqueeview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper

abstract class XMarqueeViewAdapter {
    abstract fun getItemCount(): Int
    abstract fun getView(parent: ViewGroup, position: Int): View
}

class XMarqueeView(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    fun setAdapter(adapter: XMarqueeViewAdapter) {
        stopFlipping()
        removeAllViews()
        for (position in 0 until adapter.getItemCount()) addView(adapter.getView(this, position))
        flipInterval = 3000
        if (childCount > 1) startFlipping()
    }
}
