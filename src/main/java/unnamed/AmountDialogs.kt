/*
 * Builds the red packet amount dialogs from one layout. Only the title differs between the three
 * dialog classes, and SignManager.formatMoney formats the amount, received and remaining figures.
 * Each show call creates, shows and returns a new Dialog. The caller learns that the dialog has
 * ended only through onDismiss.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jallenia.startover_lib.R

/**
 * One layout serves the three red packet dialogs: the amount, what is received and what is left
 * to reach 100; onDismiss runs however the dialog is dismissed.
 */
private fun showAmountDialog(
    activity: Activity,
    title: String,
    amount: Double,
    received: Double,
    remainder: Double,
    onDismiss: () -> Unit
): Dialog {
    val dialog = Dialog(activity)
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_amount, null)
    view.findViewById<TextView>(R.id.tv_title)!!.text = title
    view.findViewById<TextView>(R.id.tv_amount)!!.text = SignManager.formatMoney(amount)
    // For example, received 10.0 and remainder 85.01 read 已领 10.00 元，还差 85.01 元即可提现.
    view.findViewById<TextView>(R.id.tv_detail)!!.text =
        "已领 ${SignManager.formatMoney(received)} 元，还差 ${SignManager.formatMoney(remainder)} 元即可提现"
    // The OK button only dismisses. The closing work lives in the dismiss listener, which also
    // runs on back press, an outside touch or a dismiss from code.
    view.findViewById<View>(R.id.btn_ok)!!.setOnClickListener { dialog.dismiss() }
    dialog.setContentView(view)
    dialog.setOnDismissListener { onDismiss.invoke() }
    dialog.show()
    return dialog
}

class RewardDialog {
    companion object {
        /**
         * extraReward fills the received slot and baseReward the large amount; the other two
         * dialog classes pass their arguments the same way.
         */
        fun show(activity: Activity, baseReward: Double, extraReward: Double, remainder: Double, onDismiss: () -> Unit) =
            showAmountDialog(activity, "恭喜获得红包", baseReward, extraReward, remainder, onDismiss)
    }
}

class WithdrawDialog {
    companion object {
        fun show(activity: Activity, baseReward: Double, extraReward: Double, remainder: Double, onDismiss: () -> Unit) =
            showAmountDialog(activity, "未满100元，再领一个红包", baseReward, extraReward, remainder, onDismiss)
    }
}

class ExitRetainDialog {
    companion object {
        fun show(activity: Activity, baseReward: Double, extraReward: Double, remainder: Double, onDismiss: () -> Unit) =
            showAmountDialog(activity, "别走，还有红包没领", baseReward, extraReward, remainder, onDismiss)
    }
}
