/*
 * Lets the host change how the red packet page looks. StartoverLib holds a replaceable RedPacketUi
 * whose defaults use the library's own layout and mark today's sign-in day.
 */
package unnamed

import android.view.View
import com.jallenia.startover_lib.R

class StartoverLib {
    companion object {
        /**
         * 红包页界面，宿主可替换
         */
        var redPacketUi = RedPacketUi()
    }
}

open class RedPacketUi {

    /**
     * null 使用库自带的 activity_red_packet
     */
    open fun getLayoutId(): Int? = null

    /**
     * 默认标出今天
     */
    open fun bindSignDay(root: View, day: Int, isToday: Boolean, isSign: Boolean) {
        val dayLayouts = intArrayOf(
            R.id.layout_day1, R.id.layout_day2, R.id.layout_day3, R.id.layout_day4,
            R.id.layout_day5, R.id.layout_day6, R.id.layout_day7
        )
        if (day !in 1..7) return
        // Day 3, for example, maps to layout_day3. A layout without that id is skipped, and isSign
        // is not used here.
        root.findViewById<View>(dayLayouts[day - 1])?.isActivated = isToday
    }
}
