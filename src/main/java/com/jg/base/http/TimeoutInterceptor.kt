/*
 * An OkHttp interceptor that lets a single request override the client's connect, read and write
 * timeouts. The request carries millisecond values in the CONNECT_TIMEOUT, READ_TIMEOUT and
 * WRITE_TIMEOUT headers.
 */
package com.jg.base.http

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A missing or non-numeric header falls back to the chain's current value. For example,
        // READ_TIMEOUT "30000" gives 30 seconds, while "abc" keeps the client default.
        val connectTimeout = request.header("CONNECT_TIMEOUT")?.toIntOrNull()
            ?: chain.connectTimeoutMillis()
        val readTimeout = request.header("READ_TIMEOUT")?.toIntOrNull()
            ?: chain.readTimeoutMillis()
        val writeTimeout = request.header("WRITE_TIMEOUT")?.toIntOrNull()
            ?: chain.writeTimeoutMillis()
        // The control headers are removed so they are never sent to the server.
        val modifiedRequest = request.newBuilder().run {
            removeHeader("CONNECT_TIMEOUT")
            removeHeader("READ_TIMEOUT")
            removeHeader("WRITE_TIMEOUT")
            build()
        }
        return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .proceed(modifiedRequest)
    }
}
