/*
 * Shows reward history rows as plain TextViews in a RecyclerView, each giving the time and a
 * plus-signed amount in yuan.
 */
package unnamed

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallenia.startover_lib.repository.bean.RewardHistoryModel

class RewardHistoryAdapter(list: List<RewardHistoryModel>) :
    RecyclerView.Adapter<RewardHistoryAdapter.Holder>() {

    /**
     * A private copy, so later changes to the caller's list appear only after setList.
     */
    private val items = ArrayList(list)

    /**
     * null 视为空列表
     */
    fun setList(list: List<RewardHistoryModel>?) {
        items.clear()
        list?.let { items.addAll(it) }
        // Refreshes every row, since any number of items may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setTextColor(Color.BLACK) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // For example, an amount of 4.9 shows as +4.90元 after its time.
        holder.text.text = "${item.time}  +${SignManager.formatMoney(item.money)}元"
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
