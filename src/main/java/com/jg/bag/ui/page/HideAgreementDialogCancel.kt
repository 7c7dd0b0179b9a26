/*
 * Cancel callback that only hides the agreement dialog through the login view model.
 */
package com.jg.bag.ui.page

import com.jg.bag.vm.LoginViewModel

private class HideAgreementDialogCancel(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.hideAgreementDialog()
    }
}
