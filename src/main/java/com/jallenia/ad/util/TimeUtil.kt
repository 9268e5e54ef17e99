/*
 * Formats today's or tomorrow's local date as a yyyy-MM-dd string, making a new formatter each
 * call.
 */
package com.jallenia.ad.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TimeUtil {

    private fun format(calendar: Calendar) =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.time)

    fun getLocalData(): String = format(Calendar.getInstance())

    /**
     * Calendar.add rolls past the last day of a month into the next month, and into the next year
     * when needed.
     */
    fun getTomorrowLocalData(): String =
        format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) })
}
