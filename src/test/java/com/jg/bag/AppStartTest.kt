/*
 * Launches MainActivity with the Compose test rule and checks that a first start shows the 温馨提示
 * agreement dialog with its 同意并继续 button, while the login form's 登录 and 发送验证码 controls are in the
 * tree below it.
 */
package com.jg.bag

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheLoginFormWithTheAgreementDialog() {
        rule.onNodeWithText("温馨提示").assertIsDisplayed()
        rule.onNodeWithText("同意并继续").assertIsDisplayed()
        // Only presence in the semantics tree is checked for the form controls below the dialog,
        // not that they are displayed.
        rule.onNodeWithText("登录").assertExists()
        rule.onNodeWithText("发送验证码").assertExists()
    }
}
