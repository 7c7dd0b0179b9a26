/*
 * Keeps the login token, the phone number and a separate unregistered phone number under fixed
 * keys in SpUtil. Every getter turns a missing or null value into an empty string.
 */
package com.jg.base.utils

object TokenCacheUtil {

    private const val KEY_TOKEN = "key_token"

    private const val KEY_PHONE = "key_phone"

    private const val KEY_UNREGISTER_PHONE = "key_un_register_phone"

    fun saveToken(token: String) {
        SpUtil.save(KEY_TOKEN, token)
    }

    fun getToken(): String {
        return SpUtil.getString(KEY_TOKEN) ?: ""
    }

    /**
     * Clearing writes an empty string rather than removing the key, so getToken returns "" in both
     * cases.
     */
    fun clearToken() {
        saveToken("")
    }

    fun getPhone(): String {
        return SpUtil.getString(KEY_PHONE) ?: ""
    }

    fun savePhone(phone: String) {
        SpUtil.save(KEY_PHONE, phone)
    }

    fun getUnRegisterPhone(): String {
        return SpUtil.getString(KEY_UNREGISTER_PHONE) ?: ""
    }

    fun saveUnRegisterPhone(phone: String) {
        SpUtil.save(KEY_UNREGISTER_PHONE, phone)
    }

}
