package com.jg.base.http

import com.jg.base.JGApplication
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Checks the HTTP status of each response: 401 means the login token was refused, so the app goes
 * back to the login screen, as ExceptionInterceptor does for the expired-cookie response code in a
 * JSON body. The response itself is passed on unchanged.
 */
class VerifyInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Only 401 triggers this; 403 and other error codes pass through.
        if (response.code == HTTP_UNAUTHORIZED) {
            // This runs on the OkHttp thread. The 401 response is still returned, so the caller
            // also sees the failure.
            JGApplication.get().goLogin()
        }
        return response
    }

    companion object {
        private const val HTTP_UNAUTHORIZED = 401
    }
}
