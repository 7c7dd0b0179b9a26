package com.jg.bag.bean

/**
 * The entry of the phone-login response; only the token is read.
 */
data class LoginInfoEntryBean(
    val token: String? = null
)
