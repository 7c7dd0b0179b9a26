/*
 * Closed set of login screen inputs: two carry edited text, three are parameterless singletons.
 */
package com.jg.bag.vm

sealed class LoginViewAction {
    data class UpdateMobile(val mobile: String) : LoginViewAction()
    data class UpdateVerifyCode(val verifyCode: String) : LoginViewAction()
    object SendVerifyCode : LoginViewAction()
    object AgreementClick : LoginViewAction()
    object Login : LoginViewAction()
}
