/*
 * Renders the phone-number and verification-code login screen as a Compose page backed by
 * LoginViewModel. Every input and click is sent to the view model as a LoginViewAction or a
 * handler call, and the page redraws from the fields of viewModel.viewStates. Two long-lived
 * collectors run beside the UI: one calls next on each view event, and one turns load events into
 * a blocking progress dialog. An agreement dialog and the progress dialog are layered over the
 * form whenever their state flags are set.
 */
package com.jg.bag.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.jg.bag.R
import com.jg.bag.vm.LoginViewAction
import com.jg.bag.vm.LoginViewModel
import com.jg.base.LoadEvent
import com.jg.base.theme.COLOR_198CFF
import com.jg.base.theme.COLOR_333333
import com.jg.base.theme.COLOR_666666
import com.jg.base.theme.COLOR_8C28DB
import com.jg.base.theme.COLOR_999999
import com.jg.base.theme.COLOR_F8F8F8
import com.jg.base.theme.white
import com.jg.base.widget.edittext.EditText
import kotlinx.coroutines.flow.collectLatest

@Composable
fun LoginPage(
    @PreviewParameter(provider = CallbackProvider::class, limit = 1) next: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same
    // LoginViewModel and its state survive recomposition and are shared with anything else using
    // that owner.
    val viewModel = viewModel<LoginViewModel>()
    // The text fields, toggles and flags read from viewStates are the only source of what the form
    // shows; the page keeps no copy of its own apart from the loading flag.
    val viewStates = viewModel.viewStates
    val viewEvents = viewModel.viewEvents

    // Keyed on Unit, so the collector starts once when the page enters composition and is
    // cancelled when it leaves. Any emitted value triggers next(), because the event's content is
    // never inspected.
    LaunchedEffect(Unit) {
        viewEvents.collectLatest {
            next()
        }
    }
    // The loading indicator shows from ShowLoading to HideLoading while a request runs.
    var loading by remember { mutableStateOf(false) }
    // Only LoadEvent.ShowLoading sets loading to true; every other LoadEvent value sets it back to
    // false.
    LaunchedEffect(Unit) {
        viewModel.loadEvents.collect { loading = it == LoadEvent.ShowLoading }
    }
    val systemUiController = rememberSystemUiController()
    // SideEffect runs after every successful composition, so the transparent bars with dark icons
    // are reapplied on each recomposition.
    SideEffect {
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = true
        )
    }
    // Box stacks its children in order: the top background image, then the centred form, then the
    // agreement dialog and the loading dialog when they are shown.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(white),
        contentAlignment = Alignment.TopStart
    ) {
        Image(painterResource(R.drawable.jg_login_top_bg), contentDescription = null)
        // Arrangement.Center centres the whole form vertically across the full screen height,
        // independent of the top background image.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Image(painterResource(R.drawable.jg_login_icon), contentDescription = null)
            Box(
                modifier = Modifier
                    .padding(start = 42.dp, top = 60.dp, end = 42.dp)
                    .fillMaxWidth()
                    .height(45.dp)
                    .clip(RoundedCornerShape(30.dp))
                    .background(COLOR_F8F8F8),
                contentAlignment = Alignment.CenterStart
            ) {
                // Controlled field: it shows viewStates.mobile, and each keystroke is sent as
                // UpdateMobile. The field only changes if the view model writes the new value back
                // into its state.
                EditText(
                    text = viewStates.mobile,
                    onValueChange = {
                        viewModel.dispatch(LoginViewAction.UpdateMobile(it))
                    },
                    modifier = Modifier
                        .padding(start = 12.dp, end = 12.dp)
                        .fillMaxWidth(),
                    hint = "请输入手机号",
                    singleLine = true,
                    textStyle = TextStyle(color = COLOR_333333, fontSize = 15.sp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                )
            }
            // Inside this Row, weight(1F) gives the code field all width left over after the
            // wrap-content send button has been measured.
            Row(
                modifier = Modifier
                    .padding(start = 42.dp, top = 16.dp, end = 42.dp)
                    .fillMaxWidth()
                    .height(45.dp)
                    .clip(RoundedCornerShape(30.dp))
                    .background(COLOR_F8F8F8),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .weight(1F)
                        .fillMaxHeight(),

                    contentAlignment = Alignment.CenterStart
                ) {
                    // Works like the mobile field: it shows viewStates.verifyCode and sends each
                    // edit as UpdateVerifyCode.
                    EditText(
                        text = viewStates.verifyCode,
                        onValueChange = { viewModel.dispatch(LoginViewAction.UpdateVerifyCode(it)) },
                        modifier = Modifier
                            .padding(start = 12.dp, end = 12.dp)
                            .fillMaxWidth(),
                        hint = "输入验证码",
                        singleLine = true,
                        textStyle = TextStyle(color = COLOR_333333, fontSize = 15.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
                // While verifyCodeSendEnable is false, the clickable is disabled and taps do not
                // dispatch SendVerifyCode. The label text and its colour also come from state, so
                // the view model controls how the button looks in each phase.
                Box(
                    modifier = Modifier
                        .wrapContentWidth()
                        .fillMaxHeight()
                        .clickable(
                            enabled = viewStates.verifyCodeSendEnable,
                            onClick = { viewModel.dispatch(LoginViewAction.SendVerifyCode) }
                        )
                ) {
                    Text(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(end = 12.dp),
                        text = viewStates.verifyCodeSendBtnStr,
                        color = viewStates.verifyCodeSendBtnTextColor,
                        fontSize = 15.sp
                    )
                }
            }
            // Every tap dispatches Login. The page itself checks neither the inputs nor the
            // agreement flag, so any such rule lives in the view model.
            Box(
                modifier = Modifier
                    .padding(start = 42.dp, top = 30.dp, end = 42.dp)
                    .fillMaxWidth()
                    .height(45.dp)
                    .clip(RoundedCornerShape(30.dp))
                    .background(COLOR_8C28DB)
                    .clickable { viewModel.dispatch(LoginViewAction.Login) },
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = "登录",
                    color = white,
                    fontSize = 15.sp
                )
            }
            Row(
                modifier = Modifier
                    .padding(top = 30.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox drawable is picked from agreementCheck on each recomposition.
                // Tapping it only dispatches AgreementClick, so the view model decides the new
                // checked value.
                Image(
                    painter = painterResource(
                        id = if (viewStates.agreementCheck)
                            R.drawable.jg_login_agreement_check
                        else
                            R.drawable.jg_login_agreement_uncheck
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(end = 4.dp)
                        .clickable {
                            viewModel.dispatch(LoginViewAction.AgreementClick)
                        }
                )
                // Both links use their own handlers, OpenServiceUrl and OpenPrivacyPolicy. The
                // dialog below uses different ones for the same two documents.
                Text(text = "登录代表您同意", color = COLOR_666666, fontSize = 12.sp)
                Text(
                    text = "《用户服务协议》",
                    modifier = Modifier.clickable(onClick = OpenServiceUrl),
                    color = COLOR_198CFF,
                    fontSize = 12.sp
                )
                Text(
                    text = "《隐私权政策》",
                    modifier = Modifier.clickable(onClick = OpenPrivacyPolicy),
                    color = COLOR_198CFF,
                    fontSize = 12.sp
                )
            }
        }
        // The dialog is present only while agreementDialogShow is true. The system dismiss
        // request, the close icon and the decline button each call hideAgreementDialog, and that
        // call must clear the flag or the dialog stays open.
        if (viewStates.agreementDialogShow) {
            Dialog(onDismissRequest = { viewModel.hideAgreementDialog() }) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .background(Color.White, RoundedCornerShape(10.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // align(Alignment.End) places the 16dp close icon at the right of the Column,
                    // whose horizontal alignment is otherwise Start.
                    Box(
                        modifier = Modifier
                            .padding(12.dp)
                            .width(16.dp)
                            .height(16.dp)
                            .align(Alignment.End)
                            .clickable { viewModel.hideAgreementDialog() },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(painter = painterResource(R.drawable.jg_cancel), contentDescription = null)
                    }
                    Box(
                        modifier = Modifier
                            .wrapContentWidth()
                            .height(50.dp)
                            .align(Alignment.CenterHorizontally),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(text = "温馨提示", style = TextStyle(color = Color.Black, fontSize = 18.sp))
                    }
                    Row(
                        modifier = Modifier
                            .wrapContentWidth()
                            .align(Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This checkbox reads and toggles the same agreementCheck as the one on
                        // the page, so ticking either keeps both in step.
                        Image(
                            painter = painterResource(
                                id = if (viewStates.agreementCheck)
                                    R.drawable.jg_login_agreement_check
                                else
                                    R.drawable.jg_login_agreement_uncheck
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .wrapContentWidth()
                                .padding(end = 4.dp)
                                .clickable { viewModel.dispatch(LoginViewAction.AgreementClick) }
                        )
                        Text(text = "阅读并同意", color = COLOR_666666, fontSize = 13.sp)
                        // These links use the FromAgreement variants of the open handlers rather
                        // than the ones on the page.
                        Text(
                            text = "《用户服务协议》",
                            modifier = Modifier.clickable(onClick = OpenServiceUrlFromAgreement),
                            color = COLOR_198CFF,
                            fontSize = 13.sp
                        )
                        Text(
                            text = "《隐私权政策》",
                            modifier = Modifier.clickable(onClick = OpenPrivacyPolicyFromAgreement),
                            color = COLOR_198CFF,
                            fontSize = 13.sp
                        )
                    }
                    // The decline option only hides the dialog; it dispatches no action and leaves
                    // agreementCheck as it is.
                    Box(
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .wrapContentWidth()
                            .wrapContentWidth()
                            .align(Alignment.CenterHorizontally)
                            .clickable { viewModel.hideAgreementDialog() },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(text = "不同意", style = TextStyle(color = COLOR_999999, fontSize = 16.sp))
                    }
                    // AgreeAndLogin(viewModel) is evaluated during composition, so a new click
                    // handler is built on each recomposition while the dialog is shown.
                    Box(
                        modifier = Modifier
                            .padding(top = 20.dp, bottom = 20.dp)
                            .wrapContentWidth()
                            .wrapContentHeight()
                            .align(Alignment.CenterHorizontally)
                            .clickable(onClick = AgreeAndLogin(viewModel)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(text = "同意并继续", style = TextStyle(fontSize = 16.sp))
                    }
                }
            }
        }
        // Declared after the agreement dialog, so the progress dialog opens above it. Its empty
        // onDismissRequest ignores back presses and outside taps, so only a load event other than
        // ShowLoading closes it.
        if (loading) {
            Dialog(onDismissRequest = {}) {
                CircularProgressIndicator()
            }
        }
    }
}
