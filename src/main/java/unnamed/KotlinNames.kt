package unnamed

import android.widget.Toast
import com.jallenia.ad.SQAdManager

/*
 * The names under which the decompiled RedPacketActivity reaches Kotlin's own types.
 */

/** A callback without arguments (Kotlin's `() -> Any?`). */
interface lk0 : () -> Any?

/** A callback with one argument (Kotlin's `(Any?) -> Any?`). */
interface nk0 : (Any?) -> Any?

/** Holds the unit value. */
object zw2 {
    @JvmField
    val a = Unit
}

/** An object the code only holds. */
object qj2 {
    @JvmField
    val a: qj2 = this
}

object tn {
    /** The array's items as a List. */
    @JvmStatic
    fun <T> P(array: Array<out T>): List<T> = array.toList()
}

object uq2 {
    /** A short toast. */
    @JvmStatic
    fun A(text: CharSequence) {
        Toast.makeText(SQAdManager.context, text, Toast.LENGTH_SHORT).show()
    }
}

annotation class eo1

annotation class no1

annotation class ng2(val value: Array<String>)
