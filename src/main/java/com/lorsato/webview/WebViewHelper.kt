/*
 * Brings up the web layer in a fixed order. The domain whitelist is set up first, then the Tencent
 * TBS SDK gets its class-loader settings and log client. Only after that does the X5 environment
 * start, with the optional callback. The resource manager is initialised last, and only when a
 * config is passed.
 */
package com.lorsato.webview

import android.content.Context
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.utils.TbsLog
import com.lorsato.eureka.domainwhitelist.DomainWhitelistManager
import com.lorsato.webview.resource.WebResManager
import com.lorsato.webview.resource.WebResManagerConfig
import com.lorsato.webview.resource.getInstance

object WebViewHelper {

    fun init(context: Context, domainWhitelistConfig: DomainWhitelistManager.Config, webResManagerConfig: WebResManagerConfig? = null, callback: QbSdk.PreInitCallback? = null) {
        DomainWhitelistManager.initialize(context, domainWhitelistConfig)

        val map = HashMap<String, Any>(3)
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        map["use_private_classloader"] = true

        // These settings are passed in before initX5Environment runs.
        QbSdk.initTbsSettings(map)

        TbsLog.setTbsLogClient(JLTbsLogClient(context))
        QbSdk.initX5Environment(context, callback);

        // A null config skips resource-manager setup entirely.
        webResManagerConfig?.apply {
            WebResManager.getInstance().apply {
                init(context, webResManagerConfig)
            }
        }
    }

}
