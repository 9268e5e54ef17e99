/*
 * Debug logging under the startover tag for the red packet code.
 */
package unnamed

import android.util.Log

object LogUtils {

    fun log(msg: String) {
        Log.d("startover", msg)
    }
}
