package com.jg.bag

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.jg.bag.standin.SignInStandIn
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Steps a person takes on the login and settings screens, shared by the tests. */
const val MOBILE = "13800138000"

/**
 * With inDialog false, dialog nodes are excluded. onNode fails when more than one node matches, so
 * a text shown both on the form and in the dialog would otherwise fail.
 */
fun ComposeTestRule.tap(text: String, inDialog: Boolean = false) {
    val dialog = hasAnyAncestor(isDialog())
    onNode(hasText(text) and if (inDialog) dialog else !dialog).performClick()
}

/** 0: the mobile field, 1: the code field. */
fun ComposeTestRule.type(field: Int, text: String) = onAllNodes(hasSetTextAction())[field].performTextReplacement(text)

/** Waits for a request's answer: the main looper runs what the HTTP threads posted to it. */
fun ComposeTestRule.await(condition: () -> Boolean) =
    waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/**
 * Only the latest toast is checked, so a matching toast replaced by another before the check does
 * not count.
 */
fun ComposeTestRule.awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }

/** Taps the agreement dialog's 阅读并同意 box (after its close icon). */
fun ComposeTestRule.tickAgreement() = onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[1].performClick()

/** Ticks and agrees, asks for a code, types the code the stand-in sent and taps 登录. */
fun ComposeTestRule.signIn(standIn: SignInStandIn, mobile: String = MOBILE) {
    tickAgreement()
    tap("同意并继续", inDialog = true)
    type(0, mobile)
    tap("发送验证码")
    awaitToast("验证码已发送")
    type(1, standIn.lastCode(mobile))
    tap("登录")
}

/** The activity started last, checked to be `activity` (with `url` if given). */
fun started(activity: Class<*>, url: String? = null): Intent {
    // Each call takes one started activity off the queue. When none is left, the intent is null
    // and the class name check fails.
    val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
    assertEquals(activity.name, intent?.component?.className)
    url?.let { assertEquals(it, intent.getStringExtra("url")) }
    return intent
}
