/*
 * Immutable snapshot of the login form's inputs and UI flags; by default, fields are empty, code
 * sending is enabled, the agreement is unchecked and its dialog is shown.
 */
package com.jg.bag.vm

import androidx.compose.ui.graphics.Color
import com.jg.base.theme.COLOR_333333

data class LoginViewState(
    val mobile: String = "",
    val verifyCode: String = "",
    val verifyCodeSendEnable: Boolean = true,    // 是否可以发送手机验证码
    val verifyCodeSendBtnStr: String = "发送验证码",
    val verifyCodeSendBtnTextColor: Color = COLOR_333333,
    val agreementCheck: Boolean = false,
    val agreementDialogShow: Boolean = true,
)
