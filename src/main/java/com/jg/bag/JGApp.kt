/*
 * Session-end hooks: each clears the cached token, then relaunches MainActivity as a fresh task.
 */
package com.jg.bag

import com.jg.base.JGApplication
import com.jg.base.utils.TokenCacheUtil

open class JGApp  : JGApplication() {
    override fun goLogin() {
        super.goLogin()
        TokenCacheUtil.clearToken()
        MainActivity.startActivity()
    }

    override fun unregister() {
        super.unregister()
        // The phone is read before clearToken runs on the next line.
        TokenCacheUtil.saveUnRegisterPhone(TokenCacheUtil.getPhone())
        TokenCacheUtil.clearToken()
        MainActivity.startActivity()
    }
}
