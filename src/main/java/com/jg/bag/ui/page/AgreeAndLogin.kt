/*
 * Callback that tells the login view model to accept the agreement and log in.
 */
package com.jg.bag.ui.page

import com.jg.bag.vm.LoginViewModel

internal class AgreeAndLogin(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.agreementCheckedAndLogin()
    }
}
