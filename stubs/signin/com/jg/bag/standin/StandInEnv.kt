package com.jg.bag.standin

import com.jg.base.JGApplication
import com.jg.base.env.AppConfig
import com.jg.base.env.EnvKey
import com.jg.base.env.Online
import com.jg.base.http.RetrofitHelper
import com.lorsato.debugkit.DebugKitManager
import com.lorsato.debugkit.IConfig
import com.lorsato.eureka.domainwhitelist.DomainWhitelistManager
import com.lorsato.utils.download.DownloadManager
import org.junit.rules.ExternalResource

/**
 * The environment of the sign-in stand-in (SignInStandIn): its API and gateway hosts are the
 * stand-in's, the web pages stay Online's. select() picks it the way the app switches environments,
 * through DebugKitManager (AppConfig reads the current config on every call), after JGZXApp.onCreate,
 * and then rebuilds what onCreate built from the old hosts: Retrofit (RetrofitHelper.shutdown makes a
 * new instance), the download manager's Retrofit and the domain whitelist request.
 * DebugKitManager.setCurrentConfig fires no ConfigChangeCallback (setConfigChangeCallback keeps
 * nothing), so the switch neither wipes web data nor opens the login screen.
 */
class StandInEnv(private val apiHost: String, private val gatewayHost: String) : IConfig {
    private val online = Online()

    override fun getConfigName(): String = "stand-in"

    override fun getConfig(key: String): String = when (key) {
        EnvKey.EVN.key -> "stand-in"
        EnvKey.API_HOST.key -> apiHost
        EnvKey.API_HOST_GATEWAY.key -> gatewayHost
        else -> online.getConfig(key)
    }

    fun select() {
        DebugKitManager.getInstance().setCurrentConfig(this)
        RetrofitHelper.instance.shutdown()
        DownloadManager.getInstance().setRetrofit(RetrofitHelper.instance.retrofit)
        DomainWhitelistManager.initialize(JGApplication.get(), DomainWhitelistManager.Config(AppConfig.apiHost))
    }
}

/**
 * Starts a sign-in stand-in answering these domains and points the app at it (the application
 * exists by the time rules run under Robolectric); stops it afterwards.
 */
class SignInStandInRule(private val domains: List<String>) : ExternalResource() {
    lateinit var standIn: SignInStandIn

    override fun before() {
        standIn = SignInStandIn(domains)
        StandInEnv(standIn.apiUrl(), standIn.gatewayUrl()).select()
    }

    override fun after() = standIn.close()
}
