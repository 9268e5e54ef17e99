/*
 * Feeds XMarqueeView one plain black TextView per RedPacketMarqueeModel, showing the avatar icon
 * followed by the name and time.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallenia.startover_lib.repository.bean.RedPacketMarqueeModel
import com.stx.xmarqueeview.XMarqueeViewAdapter

class RedPacketMarqueeAdapter(
    private val context: Context,
    private val items: List<RedPacketMarqueeModel>
) : XMarqueeViewAdapter() {

    override fun getItemCount() = items.size

    override fun getView(parent: ViewGroup, position: Int): View {
        val item = items[position]
        // A new view is built on every call; none is reused.
        return TextView(context).apply {
            text = "${item.name}  ${item.time}"
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.BLACK)
            // avatar is used as a drawable resource id on the left side; the zeros leave the other
            // sides empty.
            setCompoundDrawablesWithIntrinsicBounds(item.avatar, 0, 0, 0)
        }
    }
}
