package com.jg.base.http

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * OkHttp reports only IOExceptions to a call's callback; any other exception thrown inside the
 * chain escapes on the dispatcher thread and crashes the app. This wraps such exceptions in an
 * IOException, so Retrofit delivers them to the caller as an ordinary request failure.
 */
class WrapExceptionsInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            // IOExceptions are rethrown as they are, so the cause and type callers check for stay
            // unchanged.
            throw e
        } catch (e: Exception) {
            // Runtime errors such as NullPointerException become the cause of the new IOException.
            throw IOException(e)
        }
    }
}
