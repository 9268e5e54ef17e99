package unnamed

import android.os.SystemClock
import android.view.View

/**
 * Throttles a view's clicks by time since boot, keeping the last accepted click in the listener's
 * closure.
 */
object ViewClickUtils {

    /**
     * 间隔内的再次点击被丢弃
     */
    @JvmStatic
    fun setOnThrottledClickListener(view: View, intervalMs: Long, listener: (View) -> Unit) {
        // Starting one interval back lets the first click through at once. With 500 ms, clicks at
        // 1000, 1300 and 1500 run, drop and run; a dropped click does not move lastClick.
        var lastClick = -intervalMs
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClick >= intervalMs) {
                lastClick = now
                listener.invoke(it)
            }
        }
    }
}
