/*
 * Opens an ad target by type code: 1 opens a web page in AdWebViewActivity, 2 opens an app-market
 * page through MarketUtils, 3 opens a quick-app link, and any other code does nothing.
 */
package com.jallenia.ad.localfeed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jallenia.ad.activity.AdWebViewActivity
import com.jallenia.ad.util.MarketUtils

object JumpHelper {

    fun jump(context: Context,jumpType :String,jumpUrl :String){
        when(jumpType){
            "1"-> AdWebViewActivity.startActivity(context, jumpUrl)  //网页
            "2"-> MarketUtils.getTools().startMarket(context, jumpUrl)  //AppMarket
            "3"-> {  // 快应用
                val fastAppId = "hap://app/${jumpUrl}"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(fastAppId)
                try {
                    // If no installed activity handles the link, the exception is swallowed and
                    // nothing opens.
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // 未安装快应用引擎
                }
            }
            else -> {}
        }
    }
}
