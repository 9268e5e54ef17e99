/*
 * Runs the seven-day red packet sign-in. getSignList loads or creates the seven days, getFinalSign
 * picks today's, getReward sizes the next payout and addReward records it. Lists are kept as Gson
 * JSON strings in MMKVUtil, and each save rewrites the whole list. Callers therefore change
 * entries of the list they loaded and pass that same list back.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.startover_lib.repository.bean.RewardHistoryModel
import com.jallenia.startover_lib.repository.bean.SignBean
import java.util.Calendar
import java.util.Locale
import kotlin.math.floor

/**
 * 七天签到红包：签到列表与领取记录存于 MMKVUtil
 */
object SignManager {

    internal const val KEY_SIGN_LIST = "red_packet_sign_list"

    private const val KEY_REWARD_HISTORY = "red_packet_reward_history"

    private val gson = Gson()

    fun getCurrentCalendar(): Calendar = Calendar.getInstance()

    /**
     * Dates are kept as local midnights so the equality check in getFinalSign can match.
     */
    private fun todayMidnight(): Calendar = getCurrentCalendar().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * 首次使用时从今天起生成七天
     */
    fun getSignList(): ArrayList<SignBean> {
        val json = MMKVUtil.get(KEY_SIGN_LIST) as String
        if (json.isNotEmpty()) {
            return gson.fromJson(json, object : TypeToken<ArrayList<SignBean>>() {}.type)
        }
        val day = todayMidnight()
        val list = ArrayList<SignBean>()
        // Day 1 is today and each later day one midnight on. The list is saved at once, so later
        // calls read the same dates.
        for (index in 1..7) {
            list.add(SignBean(index, day.timeInMillis))
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        MMKVUtil.save(KEY_SIGN_LIST, gson.toJson(list))
        return list
    }

    /**
     * 今天对应的一天，七天已过则为 null
     */
    fun getFinalSign(list: List<SignBean>): SignBean? {
        val today = todayMidnight().timeInMillis
        return list.firstOrNull { it.date == today }
    }

    /**
     * 下一次领取的金额：剩余额度的二十分之一，向下取到分，累计永远不到 100
     */
    fun getReward(list: List<SignBean>): Double {
        val left = 99.99 - list.sumOf { it.awardSize }
        // With nothing received, 99.99 × 5 = 499.95, which floors to 499 and gives 4.99. A sum
        // above 99.99 would go negative and is clamped to 0.
        return (floor(left * 5) / 100).coerceAtLeast(0.0)
    }

    fun addReward(reward: Double, sign: SignBean, list: ArrayList<SignBean>) {
        sign.awardSize += reward
        sign.signCount += 1
        sign.isSign = true
        // sign must be an element of list, or its change never reaches the store.
        MMKVUtil.save(KEY_SIGN_LIST, gson.toJson(list))
    }

    /**
     * Reads the stored list again instead of any list a caller holds.
     */
    fun getTotalMoney(): Double = getSignList().sumOf { it.awardSize }

    /**
     * Locale.US keeps a dot as the decimal separator; 100.0 becomes 100.00.
     */
    fun formatMoney(value: Double): String = String.format(Locale.US, "%.2f", value)

    fun getRewardHistory(): ArrayList<RewardHistoryModel> {
        val json = MMKVUtil.get(KEY_REWARD_HISTORY) as String
        if (json.isEmpty()) return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<RewardHistoryModel>>() {}.type)
    }

    fun saveRewardHistory(list: List<RewardHistoryModel>) {
        MMKVUtil.save(KEY_REWARD_HISTORY, gson.toJson(list))
    }
}
