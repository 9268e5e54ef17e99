/*
 * Shows a server-chosen local feed ad, made of up to three images, inside a caller's ViewGroup,
 * and runs the close and suggestion dialogs attached to it. loadLocalFeed counts each call and
 * asks LocalAdConfig whether to load at all. It then fetches a random feed record on an IO thread
 * and inflates the ad layout on the main thread. It downloads each image to a file through Glide
 * on the process-wide scope, and finally binds the images and either attaches the view or hands it
 * to the listener. The call counter is the only shared state, read and written under lock, and
 * isOnDestroy guards each return to the main thread before views are touched.
 */
package com.jallenia.ad.localfeed

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jallenia.ad.R
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.config.LocalAdConfig
import com.jallenia.ad.config.LocalAdType
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 本地信息流广告
 */
internal object LocalFeedManager {

    /**
     * Counts every call to loadLocalFeed, including calls that are later skipped; nothing shown
     * here resets it.
     */
    private var feedCount = 0

    /**
     * Monitor used by both getFeedCount and incrementCount when they touch feedCount.
     */
    @Volatile
    var lock: Any = Any()

    private fun getFeedCount(): Int{
        synchronized(lock){
            return feedCount
        }
    }

    private fun incrementCount(){
        synchronized(lock){
            feedCount += 1
        }
    }


    fun loadLocalFeed(
        activity: FragmentActivity,
        adViewGroup: ViewGroup?,
        adListener: FeedAdListener? = null,
        needShowAd: Boolean = true
    ) {

        // The count is raised before either early return, so skipped calls and calls with a null
        // container still count; on the third call, for example, isNeedLoad receives 3.
        incrementCount()
        if (!LocalAdConfig.isNeedLoad(getFeedCount(), LocalAdType.FEED)) return
        // Returns without calling any listener method, so the caller gets no failure callback for
        // a null container.
        if (adViewGroup == null) return
        // Request parameters for randomAdFeed, copied from the global SQAdManager.adConfig on each
        // call.
        val map = hashMapOf<String, String>()
        map["projectId"] = SQAdManager.adConfig.projectId
        map["channel"] = SQAdManager.adConfig.channel
        map["version"] = SQAdManager.adConfig.version
        map["appClient"] = SQAdManager.adConfig.appClient


        // The request runs in the activity's lifecycleScope and is cancelled if the activity is
        // destroyed first. Any exception from the call or from reading response.data is logged
        // and reported through onAdLoadedFail.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val apiService = AdReportUtil.getApi()
                val response = apiService.randomAdFeed(map)
                // A null data field throws here, and the outer catch turns it into onAdLoadedFail.
                val feedBean = response.data!!
                withContext(Dispatchers.Main) {
                    // If the activity is finishing, nothing is inflated and no listener method is
                    // called.
                    if (isOnDestroy(adViewGroup)) {
                        return@withContext
                    }
                    // attachToRoot is false, so the view takes its layout params from adViewGroup
                    // but is only added once at least one image has loaded.
                    val feedView: View =
                        LayoutInflater.from(activity).inflate(R.layout.fragment_local_feed, adViewGroup, false)
                    val iv1: ImageView = feedView.findViewById(R.id.iv_1)
                    val iv2: ImageView = feedView.findViewById(R.id.iv_2)
                    val iv3: ImageView = feedView.findViewById(R.id.iv_3)
                    // Only the bottom image opens the jump target, and only when jumpUrl is
                    // non-empty; a null jumpType is passed as an empty string.
                    iv3.setOnClickListener {
                        if (!feedBean.jumpUrl.isNullOrEmpty())
                            JumpHelper.jump(activity, feedBean.jumpType ?: "", feedBean.jumpUrl ?: "")
                    }

                    val top = feedBean.topUrl
                    val url = feedBean.url
                    val bottom = feedBean.bottomUrl
                    // 关闭
                    val iv4: View = feedView.findViewById(R.id.iv_close)
                    // Both paths through the dialogs, a reason picked in the close dialog or a
                    // submit in the suggestion dialog, clear the container and report onDislike,
                    // after re-checking that the activity is not finishing.
                    iv4.setOnClickListener {
                        showCloseDialog(activity, close = {
                            if (isOnDestroy(adViewGroup)) {
                                return@showCloseDialog
                            }
                            adViewGroup.removeAllViews()
                            adListener?.onDislike()
                        }, suggestion = {
                            showSuggestionDialog(activity) {
                                if (isOnDestroy(adViewGroup)) return@showSuggestionDialog
                                adViewGroup.removeAllViews()
                                adListener?.onDislike()
                            }
                        })
                    }
                    //加载图片
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                        var topFile: File? = null
                        var urlFile: File? = null
                        var bottomFile: File? = null

                        // Each download has its own try so that one failed image leaves the other
                        // two usable; submit().get() blocks this IO thread until Glide has the
                        // file.
                        try {
                            if (top != null) {
                                topFile = Glide.with(iv1)
                                    .asFile()
                                    .load(top)
                                    .submit()?.get()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            if (url != null) {
                                urlFile = Glide.with(iv2)
                                    .asFile()
                                    .load(url)
                                    .submit()?.get()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            if (bottom != null) {
                                bottomFile = Glide.with(iv3)
                                    .asFile()
                                    .load(bottom)
                                    .submit()?.get()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // 主线程刷新 UI
                        withContext(Dispatchers.Main) {
                            // The activity may have started finishing during the downloads, in
                            // which case the result is dropped and no callback fires.
                            if (isOnDestroy(adViewGroup)) {
                                return@withContext
                            }
                            var hasLoadedAnyImage = false //只要有一张图片成功，就调用success

                            // 加载 topUrl
                            if (!top.isNullOrEmpty() && topFile != null) {
                                if (top.contains(".gif")) {
                                    Glide.with(iv1)
                                        .asGif()
                                        .load(topFile)
                                        .fitCenter()
                                        .into(iv1)
                                } else {
                                    Glide.with(iv1)
                                        .load(topFile)
                                        .fitCenter()
                                        .into(iv1)
                                }
                                hasLoadedAnyImage = true
                            }

                            // 加载 url
                            if (!url.isNullOrEmpty() && urlFile != null) {
                                if (url.contains(".gif")) {
                                    Glide.with(iv2)
                                        .asGif()
                                        .load(urlFile)
                                        .fitCenter()
                                        .into(iv2)
                                } else {
                                    Glide.with(iv2)
                                        .load(urlFile)
                                        .fitCenter()
                                        .into(iv2)
                                }
                                hasLoadedAnyImage = true
                            }

                            // 加载 bottomUrl
                            if (!bottom.isNullOrEmpty() && bottomFile != null) {
                                if (bottom.contains(".gif")) {
                                    Glide.with(iv3)
                                        .asGif()
                                        .load(bottomFile)
                                        .fitCenter()
                                        .into(iv3)
                                } else {
                                    Glide.with(iv3)
                                        .load(bottomFile)
                                        .fitCenter()
                                        .into(iv3)
                                }
                                hasLoadedAnyImage = true
                            }
                            // The click listener is set on the root of the feed view; iv3 has its
                            // own listener, so taps on it are handled there and do not reach this
                            // one.
                            feedView.setOnClickListener {
                                adListener?.onAdClick()
                            }
                            if (hasLoadedAnyImage) {
                                // With needShowAd false, the view is never attached here; the
                                // caller receives it through onLocalSingleLoaded and decides where
                                // to put it.
                                if (needShowAd) {
                                    adViewGroup.removeAllViews()
                                    adViewGroup.addView(feedView)
                                    adViewGroup.visibility = View.VISIBLE
                                    adListener?.onAdShow()
                                    adListener?.onRenderSuccess(view = feedView)
                                } else {
                                    adListener?.onLocalSingleLoaded(feedView)
                                }
                            } else {
                                // Reached when none of the three images produced a file, for
                                // example when all URLs are null or every download threw.
                                adListener?.onAdLoadedFail()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Only a fixed tag is logged, not the exception itself.
                LogUtil.e("xcy-load_localFeed-error")
                withContext(Dispatchers.Main) { adListener?.onAdLoadedFail() }
            }
        }
    }

    /**
     * 所在的 FragmentActivity 是否正在关闭
     */
    internal fun isOnDestroy(view: View): Boolean {
        // Only a FragmentActivity context is checked, and only isFinishing; any other context type
        // returns false.
        val context = view.context
        return context is FragmentActivity && context.isFinishing
    }


    /**
     * 关闭弹窗
     * @param activity Activity 主页面
     * @param close Function0<Unit> 关闭广告
     * @param suggestion Function0<Unit> 打开建议弹窗
     */
    private fun showCloseDialog(
        activity: FragmentActivity,
        close: () -> Unit,
        suggestion: () -> Unit
    ): Dialog {
        // Built fresh on each close-button tap; the returned Dialog is not kept by the caller.
        val feedCloseDialog = Dialog(activity, R.style.FeedCloseDialogStyle)
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_close_feed, null)
        val tv1 = inflate.findViewById<TextView>(R.id.tv1)
        val tv2 = inflate.findViewById<TextView>(R.id.tv2)
        val tv3 = inflate.findViewById<TextView>(R.id.tv3)
        val tv4 = inflate.findViewById<TextView>(R.id.tv4)
        val tv5 = inflate.findViewById<TextView>(R.id.tv5)
        val tv6 = inflate.findViewById<TextView>(R.id.tv6)
        val tv7 = inflate.findViewById<TextView>(R.id.tv7)
        val tv8 = inflate.findViewById<TextView>(R.id.tv_suggestion)

        // Dismisses first and then runs close, which removes the ad from its container.
        tv1.setOnClickListener {
            feedCloseDialog.dismiss()
            close()
        }

        // tv2 through tv7 all forward to tv1, so each of these six choices has the same effect:
        // dismiss and close.
        tv2.setOnClickListener {
            tv1.performClick()
        }
        tv3.setOnClickListener {
            tv1.performClick()
        }
        tv4.setOnClickListener {
            tv1.performClick()
        }
        tv5.setOnClickListener {
            tv1.performClick()
        }
        tv6.setOnClickListener {
            tv1.performClick()
        }
        tv7.setOnClickListener {
            tv1.performClick()
        }
        // The suggestion option dismisses this dialog without closing the ad; the ad is removed
        // only if the suggestion dialog is later submitted.
        tv8.setOnClickListener {
            feedCloseDialog.dismiss()
            suggestion()
        }

        feedCloseDialog.setContentView(inflate)
        // Full width and content height; the window is null-checked, and if it is null the default
        // size is kept.
        feedCloseDialog.window?.let { window ->
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
        feedCloseDialog.setCanceledOnTouchOutside(true)
        feedCloseDialog.setCancelable(true)
        feedCloseDialog.show()
        return feedCloseDialog
    }


    /**
     * 展示建议弹窗
     * @param activity Activity 主页面
     * @param close Function0<Unit> 关闭广告
     */
    private fun showSuggestionDialog(
        activity: FragmentActivity,
        close: () -> Unit
    ): Dialog {
        val dialog = Dialog(activity, R.style.FeedSuggestionDialogStyle)
        val inflater = LayoutInflater.from(activity)
        val inflate = inflater.inflate(R.layout.dialog_other_suggestion, null)
        val ivClose = inflate.findViewById<View>(R.id.iv_close)
        val tvSubmit = inflate.findViewById<View>(R.id.tv_submit)
        val et = inflate.findViewById<EditText>(R.id.et)
        val tvTip = inflate.findViewById<TextView>(R.id.tv_tip)
        // Declared before the click listeners so they capture the variable; it is assigned below,
        // before show, so it is set by the time a button can be tapped.
        var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

        // The keyboard listener is removed before dismissing, while the view still reaches the
        // window's observer.
        ivClose.setOnClickListener {
            inflate.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
            dialog.dismiss()
        }
        tvSubmit.setOnClickListener {
            inflate.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
            // Submit closes the ad through close, while ivClose only dismisses the dialog and
            // leaves the ad in place.
            dialog.dismiss()
            close()
        }
        // Only afterTextChanged acts: tvTip shows how many of 50 characters remain, e.g. 12 typed
        // shows "38"; past 50 characters the number goes negative.
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null) {
                    val surplus = 50 - p0.length
                    tvTip.text = surplus.toString()
                }
            }

        })

        dialog.setContentView(inflate)
        dialog.window?.let { window ->
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Anchors the dialog to the bottom of the screen, where the keyboard appears.
            params.gravity = Gravity.BOTTOM

            window.attributes = params
        }

        // wasOpened makes the margin be set only once per keyboard opening, while the closed
        // branch resets the margin to 0 on every layout pass.
        keyboardListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private var wasOpened = false
            private val r = Rect()

            override fun onGlobalLayout() {
                inflate.getWindowVisibleDisplayFrame(r)

                // keypadHeight is the full display height minus the bottom of the visible frame;
                // with 2000 px and a visible bottom of 1200 it is 800, above the 300 px threshold,
                // so the keyboard counts as open.
                val screenHeight = Resources.getSystem().displayMetrics.heightPixels
                val keypadHeight = screenHeight - r.bottom

                // The 15% threshold keeps small gaps, such as a navigation bar, from being read as
                // an open keyboard.
                if (keypadHeight > screenHeight * 0.15) { // 判断键盘是否弹出
                    if (!wasOpened) {
                        wasOpened = true
                        adjustLayoutForKeyboard(true, tvTip, keypadHeight)
                    }
                } else {
                    wasOpened = false
                    adjustLayoutForKeyboard(false, tvTip, keypadHeight)
                }
            }
        }
        // Registered on the dialog content's tree so it fires on each layout pass, including when
        // the keyboard resizes the window.
        inflate.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }

    /**
     * 计算view的偏移量
     * @param keyboardShown Boolean 软键盘是否弹出
     * @param view TextView 需要调整的view
     * @param keypadHeight Int view距离底部的偏移量
     */
    private fun adjustLayoutForKeyboard(keyboardShown: Boolean, view: TextView, keypadHeight: Int) {
        // The cast needs tvTip's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        if (keyboardShown) {
            val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin = keypadHeight
            // Setting the params again requests a new layout, which fires onGlobalLayout again;
            // wasOpened prevents this from repeating the open branch.
            view.layoutParams = layoutParams
        } else {
            val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin = 0
            view.layoutParams = layoutParams
        }
    }
}
