/*
 * Holds the login screen's state and runs its phone-plus-code login flow. The UI sends actions
 * through dispatch, and each change replaces viewStates with an updated copy. One-off results such
 * as LoginSuccess go out through a channel read as a flow. Both network calls run in
 * viewModelScope and show a loading dialog that the finally block hides. A successful code request
 * starts a countdown job that disables the send button for about a minute.
 */
package com.jg.bag.vm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.jg.bag.api.LoginApi
import com.jg.bag.repository.LoginRepository
import com.jg.base.BaseViewModel
import com.jg.base.http.RetrofitHelper
import com.jg.base.theme.COLOR_333333
import com.jg.base.theme.COLOR_999999
import com.jg.base.utils.TokenCacheUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * desc  : 登录
 */
class LoginViewModel : BaseViewModel() {

    /**
     * Changes always assign a new copy rather than mutating fields, so Compose sees each change as
     * a new value and recomposes.
     */
    var viewStates by mutableStateOf(LoginViewState())
    /**
     * With a buffered channel, sending LoginSuccess does not suspend while there is room, even if
     * no collector is active; receiveAsFlow hands each event to only one collector.
     */
    private val _viewEvents = Channel<LoginViewEvent>(Channel.BUFFERED)
    val viewEvents: Flow<LoginViewEvent> = _viewEvents.receiveAsFlow()
    /**
     * The API service is built on the first request, not when the ViewModel is created.
     */
    private val repository by lazy {
        LoginRepository(RetrofitHelper.instance.createApiService(LoginApi::class.java))
    }

    /**
     * Keeps a handle to the running countdown so that a new countdown can cancel it.
     */
    private var job: Job? = null

    /**
     * 统一操作
     */
    fun dispatch(action: LoginViewAction) {
        when (action) {
            is LoginViewAction.UpdateMobile -> {
                viewStates = viewStates.copy(mobile = action.mobile)
            }

            is LoginViewAction.UpdateVerifyCode -> {
                viewStates = viewStates.copy(verifyCode = action.verifyCode)
            }

            is LoginViewAction.SendVerifyCode -> {
                sendVerifyCode()
            }

            is LoginViewAction.Login -> {
                login()
            }

            is LoginViewAction.AgreementClick -> {
                viewStates = viewStates.copy(agreementCheck = !viewStates.agreementCheck)
            }

        }
    }

    /**
     * 手机号登录
     */
    private fun login() {
        viewModelScope.launch {
            try {
                // With the agreement unchecked, no request is made; agreementDialogShow is set
                // instead, and hideAgreementDialog clears it again.
                if (!viewStates.agreementCheck) {
                    viewStates = viewStates.copy(agreementDialogShow = true)
                    return@launch
                }
                showLoadingDialog()
                val response = repository.phoneLogin(viewStates.mobile, viewStates.verifyCode)
                // On a failed check this returns early, but the finally block still hides the
                // loading dialog.
                if (!checkStatusAndEntryWithToast(response)) {
                    return@launch
                }
                // If the entered mobile matches the cached unregistered phone, the account counts
                // as cancelled, so no phone or token is saved and no event is sent.
                if (viewStates.mobile != TokenCacheUtil.getUnRegisterPhone()) {
                    showToast("登录成功")
                    TokenCacheUtil.savePhone(viewStates.mobile)
                    // A missing token is saved as an empty string.
                    TokenCacheUtil.saveToken(response.entry?.token ?: "")
                    _viewEvents.send(LoginViewEvent.LoginSuccess)
                    hideLoadingDialog()
                } else {
                    showToast("账户已注销")
                }
            } catch (e: Exception) {
                showToast(e.message.toString())
            } finally {
                hideLoadingDialog()
            }
        }

    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        viewModelScope.launch {
            try {
                showLoadingDialog()
                val response = repository.getVerifyCode(viewStates.mobile)
                // On failure no countdown starts, so the button stays enabled and the user can
                // retry at once.
                if (!checkStatusWithToast(response)) {
                    return@launch
                }
                hideLoadingDialog()
                showToast("验证码已发送")
                // 执行倒计时
                timeCountDown()
            } catch (e: Exception) {
                showToast(e.message.toString())
            } finally {
                hideLoadingDialog()
            }
        }

    }


    /**
     * 60s倒计时
     */
    private fun timeCountDown() {
        // 若上一个倒计时仍在运行，先取消
        if (job?.isActive == true) {
            job?.cancel()
            job = null
        }
        // For example, i = 0 shows "60s后重新获取", i = 59 shows "1s后重新获取", and i = 60 re-enables the
        // button at once with no delay.
        job = viewModelScope.launch {
            // This makes 61 passes. While secondsLeft counts from 60 down to 1, each pass updates the
            // label and waits one second; the last pass (secondsLeft 0) restores the button. That is about
            // 60 seconds in total.
            for (i in 0..60) {
                val secondsLeft = 60 - i
                if (secondsLeft == 0) {
                    viewStates = viewStates.copy(
                        verifyCodeSendEnable = true,
                        verifyCodeSendBtnStr = "发送验证码",
                        verifyCodeSendBtnTextColor = COLOR_333333
                    )
                } else {
                    viewStates =
                        viewStates.copy(
                            verifyCodeSendEnable = false,
                            verifyCodeSendBtnStr = "${secondsLeft}s后重新获取",
                            verifyCodeSendBtnTextColor = COLOR_999999
                        )
                    delay(1000)
                }
            }
        }
    }

    /**
     * 勾选协议后登录
     */
    fun agreementCheckedAndLogin() {
        // This only proceeds once AgreementClick has already set agreementCheck; calling it does
        // not tick the box.
        if (!viewStates.agreementCheck) {
            showToast("请先同意协议")
            return
        }
        viewStates = viewStates.copy(agreementCheck = true, agreementDialogShow = false)
        // If either field is empty, the dialog just closes and no request is made.
        if (viewStates.mobile.isNullOrEmpty() || viewStates.verifyCode.isNullOrEmpty())
            return
        login()
    }

    /**
     * 隐藏登录框
     */
    fun hideAgreementDialog() {
        viewStates = viewStates.copy(agreementDialogShow = false)
    }

    /**
     * 退出应用
     */
    fun exit() {
        // This ends the whole process with status 0 and skips normal lifecycle teardown.
        exitProcess(0)
    }
}
