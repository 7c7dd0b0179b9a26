/*
 * An OkHttp interceptor that passes every response on unchanged while reading a copy of JSON
 * success bodies. If the copy's responseCode equals COOKIES_EXPIRE_CODE, it calls the
 * application's goLogin. intercept narrows the candidates step by step: status code, exact
 * Content-Type, hasBody, bodyEncoded and then isPlaintext. Only after these checks does it buffer
 * and parse the body into HttpResponse. Parsing failures are printed and never block the response.
 */
package com.jg.base.http

import com.google.gson.Gson
import com.jg.base.JGApplication
import com.jg.base.ext.safeToLong
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset

class ExceptionInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            throw e
        }
        // Error statuses from 400 through 505 are returned without inspecting the body.
        if (response.code in 400..505) {
            return response
        }
        // The match is a case-insensitive comparison with the whole string, so a header such as
        // "application/json; charset=utf-8" with a space does not match and is skipped.
        if (!JSON_TYPE.equals(response.header(CONTENT_TYPE), ignoreCase = true)) {
            return response
        }
        val body = response.body
        if (hasBody(response) && !bodyEncoded(response.headers) && body != null) {
            try {
                var charset: Charset? = UTF8
                val source = body.source()
                // Peek at the start of the body to sniff for plain text.
                source.request(8192)
                if (!isPlaintext(source.buffer)) {
                    return response
                }
                val contentType = body.contentType()
                if (contentType != null) {
                    charset = contentType.charset(UTF8)
                }
                if (charset == null) return response
                // The whole body is buffered and then read from a clone, so the caller can still
                // consume the original body afterwards.
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                val bodyString = source.buffer.clone().readString(charset)
                val http = gson.fromJson(bodyString, HttpResponse::class.java)
                if (http.responseCode == COOKIES_EXPIRE_CODE) {
                    JGApplication.get().goLogin()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return response
    }


    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            var i = 0
            while (i < 16 && !prefix.exhausted()) {
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    /**
     * 编码情况判断
     */
    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    /**
     * Request & GET Params
     */
    private fun getParams(request: Request): String {
        return if ("POST" == request.method && request.body != null) {
            var body: String? = null
            val type = request.body!!.contentType()
            if (type != null && JSON_TYPE.equals(type.toString().replace(" ", ""), ignoreCase = true)) {
                val buffer = Buffer()
                request.body!!.writeTo(buffer)
                val charset = type.charset(UTF8)
                body = if (charset != null && isPlaintext(buffer)) {
                    buffer.readString(charset)
                } else {
                    "(binary " + request.body!!.contentLength() + "-byte body omitted)"
                }
            }
            body ?: ""
        } else {
            if ("GET" == request.method) {
                val paramsSet = request.url.queryParameterNames
                if (paramsSet.isNotEmpty()) {
                    val params: MutableMap<String, String?> = HashMap(paramsSet.size)
                    for (paramSetKey in paramsSet) {
                        val value = request.url.queryParameter(paramSetKey)
                        params[paramSetKey] = value
                    }
                    gson.toJson(params)
                } else {
                    ""
                }
            } else {
                ""
            }
        }
    }

    /**
     * GET URL
     */
    private fun getUrl(request: Request): String {
        return if ("GET" == request.method) {
            val url = request.url.toString()
            val index = url.indexOf("?")
            if (index > 0) {
                url.substring(0, index)
            } else {
                url
            }
        } else {
            request.url.toString()
        }
    }

    companion object {
        private const val CONTENT_TYPE = "Content-Type"
        private const val JSON_TYPE = "application/json;charset=UTF-8"
        private val IGNORE_REPORT_EXCEPTION_LIST = arrayListOf("java.io.IOException", "java.net.SocketTimeoutException")
        private const val COOKIES_EXPIRE_CODE = 10212
        private val UTF8 = Charset.forName("UTF-8")
        private const val TIMEOUT_THRESHOLD = 5000
        private val gson = Gson()

        /**
         * A HEAD request always returns false. A 1xx, 204 or 304 response returns true only if it
         * declares a Content-Length or uses chunked Transfer-Encoding. Every other status returns
         * true.
         */
        fun hasBody(response: Response): Boolean {
            // HEAD requests never yield a body regardless of the response headers.
            if (response.request.method == "HEAD") return false
            val responseCode = response.code
            if ((responseCode >= 100 && responseCode < 200) || responseCode == 204 || responseCode == 304) {
                // Response has either 1xx, 204 No Content, or 304 Not Modified status without
                // Content-Length or Transfer-Encoding: chunked, so it should not have a body.
                return contentLength(response) != -1L || "chunked".equals(response.header("Transfer-Encoding"), ignoreCase = true)
            }
            // All other responses should have a body
            return true
        }

        /**
         * A missing or non-numeric Content-Length becomes -1, which hasBody reads as "not
         * declared".
         */
        private fun contentLength(headers: Headers): Long = headers["Content-Length"].safeToLong(-1)

        private fun contentLength(response: Response): Long = contentLength(response.headers)
    }
}
