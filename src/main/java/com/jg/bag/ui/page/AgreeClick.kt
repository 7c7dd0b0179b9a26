/*
 * Callback that sends the AgreementClick action to the login view model's dispatch method.
 */
package com.jg.bag.ui.page

import com.jg.bag.vm.LoginViewAction
import com.jg.bag.vm.LoginViewModel

private class AgreeClick(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dispatch(LoginViewAction.AgreementClick)
    }
}
