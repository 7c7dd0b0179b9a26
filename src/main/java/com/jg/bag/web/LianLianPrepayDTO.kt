/*
 * Optional app id, token and SDK flag nested in WxPayParams; every field defaults to null.
 */
package com.jg.bag.web

data class LianLianPrepayDTO(
    val appid: String? = null,
    val token: String? = null,
    val useLianLianSDK: Boolean? = null
)
