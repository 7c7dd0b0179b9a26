/*
 * A generic API envelope holding status, message, code, paging fields and an optional payload.
 */
package com.jg.base.http

data class HttpResponse<out T : Any?>(
    val status: Boolean = true,
    val message: String? = "",
    val responseCode: Int = 0,
    val count: Int = 0,
    val hasNext: Int = 0,
    val entry: T? = null
)
