package com.jg.base.http

import com.jg.base.env.AppConfig
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * A request marked with the header `gateway: jlGateway` (see LoginApi) is sent to the gateway host
 * of the current environment (AppConfig.apiHostGateway) instead of the API host. Only scheme, host
 * and port are replaced; path and query stay. The marker header is removed either way.
 */
class GateWayDomainInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A missing header, or any other value, leaves the request untouched, and the header stays
        // on it.
        if (request.header(HEADER_GATEWAY) != GATEWAY_JL) {
            return chain.proceed(request)
        }
        val requestBuilder = request.newBuilder().removeHeader(HEADER_GATEWAY)
        // If apiHostGateway does not parse as a URL, the request keeps its original host but still
        // loses the marker header. Example: path /user/login and its query move to the gateway
        // host unchanged.
        AppConfig.apiHostGateway.toHttpUrlOrNull()?.let { gateway ->
            requestBuilder.url(
                request.url.newBuilder()
                    .scheme(gateway.scheme)
                    .host(gateway.host)
                    .port(gateway.port)
                    .build()
            )
        }
        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private const val HEADER_GATEWAY = "gateway"
        private const val GATEWAY_JL = "jlGateway"
    }
}
