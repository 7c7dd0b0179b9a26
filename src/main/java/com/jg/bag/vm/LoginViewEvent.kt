/*
 * Closed set of login outcomes; its only case is a parameterless success.
 */
package com.jg.bag.vm

sealed class LoginViewEvent {
    object LoginSuccess : LoginViewEvent()
}
