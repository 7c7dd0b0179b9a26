/*
 * Generic response envelope whose entry holds the payload; every field has a default.
 */
package com.lorsato.eureka.domainwhitelist.http

class HttpResponse <T>(
    val status: Boolean = false,
    val message: String? = null,
    val responseCode: Int = 0,
    val entry: T? = null,
    val count: Int = 0,
    val hasNext: Int = 0
)
