/*
 * Application entry point that stores itself for global access, then sets up the debug config
 * switcher, WeChat, WebView and the download manager. initDebugKitManager has to run first because
 * it selects Online as the current config, and AppConfig.apiHost reads that config when WebView is
 * initialised.
 */
package com.jg.base

import android.app.Application
import android.webkit.WebStorage
import com.jg.base.env.AppConfig
import com.jg.base.env.Online
import com.jg.base.ext.toSavePath
import com.jg.base.http.RetrofitHelper
import com.lorsato.debugkit.DebugKitManager
import com.lorsato.eureka.domainwhitelist.DomainWhitelistManager
import com.lorsato.utils.download.DownloadManager
import com.lorsato.webview.WebViewHelper
import com.lorsato.wechat.WxHelper

open class JGApplication : Application() {

    companion object {
        private lateinit var application: JGApplication

        fun get(): JGApplication {
            return application
        }
    }

    override fun onCreate() {
        super.onCreate()
        // This is assigned first because get() throws on the lateinit field until it runs.
        application = this
        initDebugKitManager()
        WxHelper.getInstance().initData(this, Constant.WX_APP_ID)
        // The domain whitelist is refreshed from the current environment's API host.
        WebViewHelper.init(this, DomainWhitelistManager.Config(AppConfig.apiHost))

        DownloadManager.getInstance().setRetrofit(RetrofitHelper.instance.retrofit)
        DownloadManager.getInstance().setSaveAndCreateFilePath("JG".toSavePath())
    }

    private fun initDebugKitManager() {
        DebugKitManager.getInstance().init(this)
        DebugKitManager.getInstance().setCheckUrl(false)
        // Switching environment deletes all WebView web storage and then calls goLogin, an open
        // hook that subclasses can override.
        DebugKitManager.getInstance().setConfigChangeCallback { _ ->
            WebStorage.getInstance().deleteAllData()
            goLogin()
        }
        DebugKitManager.getInstance().setCurrentConfig(Online())
    }

    open fun goLogin() {

    }

    open fun unregister() {

    }

}
