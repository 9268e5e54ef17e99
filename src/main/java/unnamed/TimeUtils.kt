/*
 * Formats the current moment as a full local timestamp, and any millisecond instant as its local
 * hours, minutes and seconds, with a new formatter each call.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    fun getCurrentTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    /**
     * 该时刻的本地时分秒，如 01:45:30
     */
    fun formatCountdown(time: Long): String = SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Date(time))
}
