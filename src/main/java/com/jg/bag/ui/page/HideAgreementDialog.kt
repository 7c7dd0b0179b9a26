/*
 * Callback that asks the login view model to hide the agreement dialog.
 */
package com.jg.bag.ui.page

import com.jg.bag.vm.LoginViewModel

private class HideAgreementDialog(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.hideAgreementDialog()
    }
}
