/*
 * A singleton Retrofit helper that supplies AbstractRetrofitHelper with the base URL, the
 * application context and the interceptor chain. It also adjusts the OkHttp client it builds for
 * non-"online" environments. Calling shutdown swaps in a fresh instance.
 */
package com.jg.base.http

import android.content.Context
import com.jg.base.JGApplication
import com.jg.base.env.AppConfig
import com.lorsato.jlbase.http.AbstractRetrofitHelper
import okhttp3.CookieJar
import okhttp3.OkHttpClient

class RetrofitHelper private constructor() : AbstractRetrofitHelper() {

    companion object {
        var instance: RetrofitHelper = RetrofitHelper()
    }

    override fun getBaseUrl(): String = AppConfig.apiHost

    override fun getContext(): Context {
        return JGApplication.get().applicationContext
    }

    /**
     * Application interceptors run in the order they are added. TimeoutInterceptor sees each
     * request first and strips its timeout headers before the others run. ExceptionInterceptor
     * sees the response after every interceptor added below it.
     */
    override fun onAddInterceptor(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJar.NO_COOKIES)
        builder.addInterceptor(TimeoutInterceptor())
        builder.addInterceptor(ExceptionInterceptor())
        builder.addInterceptor(VerifyInterceptor())
        builder.addInterceptor(HeaderInterceptor())
        builder.addInterceptor(GateWayDomainInterceptor())
        builder.addInterceptor(WrapExceptionsInterceptor())
    }

    override fun buildOkHttpClient(): OkHttpClient {
        return super.buildOkHttpClient().newBuilder().apply {
            if (AppConfig.evn != "online") {
                sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                hostnameVerifier(SSLSocketClient.getHostnameVerifier())
            }
        }.build()
    }

    /**
     * Only replaces the shared instance, so holders of the old reference keep using it.
     */
    @Synchronized
    fun shutdown() {
        instance = RetrofitHelper()
    }
}
