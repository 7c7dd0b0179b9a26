/*
 * Turns a login view event into navigation: only LoginSuccess calls toHome, and every other event
 * is ignored.
 */
package com.jg.bag.ui.page

import com.jg.bag.vm.LoginViewEvent

internal suspend fun onLoginEvent(event: LoginViewEvent, toHome: () -> Unit) {
    when (event) {
        is LoginViewEvent.LoginSuccess -> {
            toHome()
        }
        else -> {}
    }
}
