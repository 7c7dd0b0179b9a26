/*
 * Drives the first login screen of MainActivity through taps and typed text, with env pointing the
 * app at addresses it controls and reading back the codes it sent and the requests it logged. One
 * test covers each way the agreement dialog closes, the agreement links, the send-code countdown
 * and its failure, login outcomes with the saved token and phone, and the loading indicator. Time
 * is moved on by idling Robolectric's main looper, and toasts are read through ShadowToast. SpUtil
 * is cleared around each test so saved tokens and phones start empty.
 */
package com.jg.bag

import android.os.Looper
import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jg.bag.standin.SignInStandInRule
import com.jg.bag.standin.StandInEnv
import com.jg.base.env.AppConfig
import com.jg.base.utils.SpUtil
import com.jg.base.utils.TokenCacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** The login screen as MainActivity opens it at first start, against the sign-in stand-in. */
@RunWith(AndroidJUnit4::class)
class LoginTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the activity rule launches
     * MainActivity and its teardown runs after the activity closes.
     */
    @get:Rule(order = 0)
    val env = SignInStandInRule(listOf("cdn.storefront.example"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches nodes in a dialog window; combined with hasClickAction it picks out the dialog's
     * clickable controls by index.
     */
    private val dialog = hasAnyAncestor(isDialog())

    /**
     * Runs both before and after each test, so the order in which tests run does not matter.
     */
    @Before
    @After
    fun clearSaved() = SpUtil.clear() // no saved token or phone leaks into or out of a test

    @Test
    fun agreementDialogHidesAndAgreeChecks() {
        // 不同意 closes the dialog without ticking the box, so each later 登录 tap brings the dialog
        // back.
        rule.tap("不同意", inDialog = true)
        rule.onNodeWithText("温馨提示").assertDoesNotExist()
        rule.tap("登录")
        rule.onAllNodes(hasClickAction() and dialog)[0].performClick() // the close icon
        rule.onNodeWithText("温馨提示").assertDoesNotExist()
        rule.tap("登录")
        // The dialog has its own window, so the key events go to that window's root view, reached
        // through the dialog node's ViewRootForTest.
        val dialogWindow = (rule.onNode(isDialog()).fetchSemanticsNode().root as ViewRootForTest).view.rootView
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) { // the back key
            dialogWindow.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        rule.onNodeWithText("温馨提示").assertDoesNotExist()
        rule.tap("登录")
        rule.tickAgreement()
        rule.tap("同意并继续", inDialog = true)
        rule.onNodeWithText("温馨提示").assertDoesNotExist()
        rule.tap("登录") // checked now: the request goes out instead of the dialog
        // With both fields still empty, this toast shows the tap went on to the login path rather
        // than reopening the dialog.
        rule.awaitToast("请输入验证码")
        rule.onNodeWithText("温馨提示").assertDoesNotExist()
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        // Each link is tapped once inside the dialog and once on the form below it, and each tap
        // must start WebActivity with the matching url extra.
        for (inDialog in listOf(true, false)) {
            rule.tap("《用户服务协议》", inDialog)
            started(WebActivity::class.java, AppConfig.serviceUrl)
            rule.tap("《隐私权政策》", inDialog)
            started(WebActivity::class.java, JGConfig.H5_PRIVACY)
        }
    }

    @Test
    fun sendCodeCountsDownOrShowsTheFailure() {
        rule.tap("不同意", inDialog = true)
        // A five-digit number is refused before any request: the toast shows and the button stays
        // enabled.
        rule.type(0, "12345")
        rule.tap("发送验证码")
        rule.awaitToast("请输入正确的手机号")
        rule.onNodeWithText("发送验证码").assertIsEnabled()

        rule.type(0, MOBILE)
        rule.tap("发送验证码")
        rule.awaitToast("验证码已发送")
        assertTrue(env.standIn.lastCode(MOBILE).matches(Regex("\\d{6}")))
        rule.onNodeWithText("60s后重新获取").assertIsNotEnabled()
        // Fake time only: 1.5 s moves the label from 60s to 59s, and a further 60 s ends the
        // countdown and brings back 发送验证码.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        rule.onNodeWithText("59s后重新获取").assertIsNotEnabled()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        rule.onNodeWithText("发送验证码").assertIsEnabled()
    }

    @Test
    fun loginNeedsTheAgreementTheLastCodeAndARegisteredPhone() {
        rule.tap("不同意", inDialog = true)
        rule.type(0, MOBILE)
        rule.tap("发送验证码")
        rule.awaitToast("验证码已发送")
        val code = env.standIn.lastCode(MOBILE)
        // Prefixing 0 makes a seven-character code that cannot equal the six-digit one sent, so
        // the login below is answered with 验证码错误.
        rule.type(1, "0$code")
        rule.tap("登录")
        rule.onNodeWithText("温馨提示").assertIsDisplayed()
        rule.tap("同意并继续", inDialog = true) // box unticked: asked to agree, dialog kept
        rule.awaitToast("请先同意协议")
        rule.onNodeWithText("温馨提示").assertIsDisplayed()
        // No logged request mentions login, so refusing with 请先同意协议 sent nothing.
        assertTrue(env.standIn.log().none { "login" in it })

        rule.tickAgreement()
        rule.tap("同意并继续", inDialog = true) // ticked: stays checked, dialog gone, login sent
        rule.awaitToast("验证码错误")
        rule.onNodeWithText("温馨提示").assertDoesNotExist()
        // With MOBILE saved through saveUnRegisterPhone, the correct code ends in 账户已注销 and both
        // token and phone stay empty.
        TokenCacheUtil.saveUnRegisterPhone(MOBILE)
        rule.type(1, code)
        rule.tap("登录")
        rule.awaitToast("账户已注销")
        assertEquals("", TokenCacheUtil.getToken())
        assertEquals("", TokenCacheUtil.getPhone())

        // After this call the same code logs in, storing a 32-character token and the phone.
        TokenCacheUtil.saveUnRegisterPhone("")
        rule.tap("登录")
        rule.awaitToast("登录成功")
        assertEquals(32, TokenCacheUtil.getToken().length)
        assertEquals(MOBILE, TokenCacheUtil.getPhone())
        val home = started(WebActivity::class.java, AppConfig.homeUrl)
        // FLAG_ACTIVITY_CLEAR_TASK clears the task before the home page starts, so the login
        // screen is not left behind it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun loadingShowsWhileARequestRunsAndSendsNeverBlock() {
        repeat(70) { rule.tap("登录") } // each unchecked tap sends HideLoading, past the channel's buffer
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress()) // takes connections, never answers
        // Both URLs of a new StandInEnv point at the silent socket, so the send-code request hangs
        // and the loading indicator stays up long enough to be checked.
        StandInEnv("http://127.0.0.1:${silent.localPort}", "http://127.0.0.1:${silent.localPort}").select()
        rule.tap("不同意", inDialog = true)
        rule.type(0, MOBILE)
        rule.tap("发送验证码")
        val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        rule.onNode(loading).assertIsDisplayed()
        // Closing the socket fails the pending request, after which the indicator must go, a toast
        // must show and the button must be enabled again.
        silent.close()
        rule.await { rule.onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
        rule.await { ShadowToast.getTextOfLatestToast() != null } // the failure is shown
        rule.onNodeWithText("发送验证码").assertIsEnabled()
    }
}
