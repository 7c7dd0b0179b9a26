/*
 * Each test runs with env set up first (order 0) and the compose rule second, and with the saved
 * preferences wiped before and after. Screens are checked through started, which yields the intent
 * an activity was launched with, so later steps can relaunch that screen from it. The tests cover
 * launching MainActivity with and without a token, signing in through env.standIn, the settings
 * items, token clearing on responseCode 10212, and the gateway routing of the shared OkHttp
 * client.
 */
package com.jg.bag

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jg.bag.api.LoginApi
import com.jg.bag.standin.SignInStandInRule
import com.jg.base.env.AppConfig
import com.jg.base.http.RetrofitHelper
import com.jg.base.utils.SpUtil
import com.jg.base.utils.TokenCacheUtil
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Start with a saved token, settings, session expiry and the gateway, against the sign-in stand-in. */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule(order = 0)
    val env = SignInStandInRule(listOf("cdn.storefront.example"))

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    @Before
    @After
    fun clearSaved() = SpUtil.clear() // no saved token or phone leaks into or out of a test

    /**
     * Checks that the login screen was opened as a fresh task with no route and that the token was
     * cleared to an empty string; the returned intent lets callers launch that screen.
     */
    private fun assertLoginOpened(): Intent {
        val login = started(MainActivity::class.java)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(login.getStringExtra("route"))
        assertEquals("", TokenCacheUtil.getToken())
        return login
    }

    @Test
    fun aSavedTokenOpensTheHomePage() {
        TokenCacheUtil.saveToken("saved")
        ActivityScenario.launch(MainActivity::class.java).use {
            // With a token present, MainActivity goes straight to WebActivity at the home URL, and
            // no 登录 node appears.
            started(WebActivity::class.java, AppConfig.homeUrl)
            rule.onNodeWithText("登录").assertDoesNotExist()
        }
    }

    @Test
    fun settingsOpenTheTermsUnregisterAndLogOut() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.signIn(env.standIn)
            rule.awaitToast("登录成功")
        }
        started(WebActivity::class.java, AppConfig.homeUrl)
        // goSetting is static; the MainActivity intent it starts is relaunched below to reach the
        // settings screen.
        MainActivity.goSetting()
        ActivityScenario.launch<MainActivity>(started(MainActivity::class.java)).use { settings ->
            rule.onNodeWithText("用户协议").performClick()
            started(WebActivity::class.java, AppConfig.serviceUrl)
            rule.onNodeWithText("隐私政策").performClick()
            started(WebActivity::class.java, JGConfig.H5_PRIVACY)
            rule.onNodeWithText("退出登录").performClick()
            assertLoginOpened()
            // Unregistering stores the signed-in phone and returns to login, so the sign-in at the
            // end of the test is answered with 账户已注销 and leaves no token.
            rule.onNodeWithText("账号注销").performClick()
            assertEquals(MOBILE, TokenCacheUtil.getUnRegisterPhone())
            assertLoginOpened()
            rule.onAllNodes(hasClickAction())[0].performClick() // the back arrow
            settings.onActivity { assertTrue(it.isFinishing) }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.signIn(env.standIn)
            rule.awaitToast("账户已注销")
            assertEquals("", TokenCacheUtil.getToken())
        }
    }

    @Test
    fun responseCode10212ClearsTheTokenAndOpensTheLogin() {
        val api = RetrofitHelper.instance.createApiService(LoginApi::class.java)
        TokenCacheUtil.saveToken("expired") // one the stand-in never issued
        val answer = runBlocking { api.phoneLogin(hashMapOf("mobile" to MOBILE, "mobileCode" to "1")) }
        // Any response carrying 10212 clears the token and opens login, which is checked next.
        assertEquals(10212, answer.responseCode)
        ActivityScenario.launch<MainActivity>(assertLoginOpened()).use {
            rule.onNodeWithText("登录").assertExists()
        }

        // Other answers leave the session alone.
        runBlocking { api.getVerifyCode(hashMapOf("mobile" to MOBILE)) }
        // A real code from env.standIn yields a valid token, so the following wrong-code reply can
        // be checked for leaving that token intact.
        val token = runBlocking { api.phoneLogin(hashMapOf("mobile" to MOBILE, "mobileCode" to env.standIn.lastCode(MOBILE))) }.entry!!.token!!
        TokenCacheUtil.saveToken(token)
        val wrong = runBlocking { api.phoneLogin(hashMapOf("mobile" to MOBILE, "mobileCode" to "1")) }
        // A response code of 0 for a wrong code is an ordinary failure and must not clear the
        // session.
        assertEquals(0, wrong.responseCode)
        assertEquals(token, TokenCacheUtil.getToken())
    }

    @Test
    fun gatewayMarkedRequestsGoToTheGatewayHostWithoutTheMarker() {
        val seen = mutableListOf<Request>()
        // A network interceptor sees each request after the application interceptors have
        // rewritten it, so seen holds the final host and headers.
        val client = RetrofitHelper.instance.okHttpClient.newBuilder()
            .addNetworkInterceptor { seen += it.request(); it.proceed(it.request()) }.build()
        fun send(marker: String) = client.newCall(
            Request.Builder().url(AppConfig.apiHost + "/member/soul/sendAuthCode").header("gateway", marker)
                .post("""{"mobile":"$MOBILE"}""".toRequestBody()).build()
        ).execute().use { it.code }

        // Example: the marker jlGateway moves the call to apiHostGateway's port and drops the
        // header, and the code request still arrives, so a code exists for MOBILE.
        assertEquals(200, send("jlGateway"))
        assertEquals(AppConfig.apiHostGateway.toHttpUrl().port, seen[0].url.port)
        assertNull(seen[0].header("gateway"))
        assertNotNull(env.standIn.lastCode(MOBILE))
        assertEquals(404, send("other")) // unmarked: stays on the API host, which has no such path
        assertEquals(AppConfig.apiHost.toHttpUrl().port, seen[1].url.port)
        assertEquals("other", seen[1].header("gateway"))
    }
}
