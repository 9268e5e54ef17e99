/*
 * Common FragmentActivity base for the startover pages; it adds no behaviour of its own.
 */
package com.jallenia.startover_lib.base

import androidx.fragment.app.FragmentActivity

open class StartoverBaseActivity : FragmentActivity()
