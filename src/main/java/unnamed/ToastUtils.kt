/*
 * Shows short toasts through SQAdManager.context, so the ad library must be initialised first.
 */
package unnamed

import android.widget.Toast
import com.jallenia.ad.SQAdManager

object ToastUtils {
    /** A short toast. */
    @JvmStatic
    fun showShort(text: CharSequence) {
        Toast.makeText(SQAdManager.context, text, Toast.LENGTH_SHORT).show()
    }
}
