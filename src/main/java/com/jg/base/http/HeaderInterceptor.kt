/*
 * An OkHttp interceptor that adds the cached token, the Android release version and a fixed "jg"
 * code name as headers to every outgoing request. It uses addHeader, which appends values instead
 * of replacing existing ones.
 */
package com.jg.base.http

import android.os.Build
import com.jg.base.utils.TokenCacheUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.addHeader("aifocus-cookie", TokenCacheUtil.getToken())

        requestBuilder.addHeader("platformVersion", (Build.VERSION.RELEASE))

        requestBuilder.addHeader("code-named", "jg")

        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private const val OS = "Android"

        private const val NAME_SPACE = "ARK"
    }
}
