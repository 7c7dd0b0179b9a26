/*
 * Tests the app's WeChat integration, with WeChat simulated inside Robolectric. installWeChat
 * registers a package under WeChat's name and signature. message sends through the SDK's
 * MMessageActV2 channel, as WeChat would, and returns the intent aimed at the app's wxapi entry
 * alias. answer starts the entry activity with that intent and returns it, so each test checks
 * that the activity finished and what its listeners heard. The tests cover web-page pay, login,
 * share and launch requests, a forged message, and registration at app start.
 */
package com.lorsato.wechat

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jg.bag.WebActivity
import com.jg.bag.ui.WebFragment
import com.jg.base.Constant
import com.lorsato.wechat.callback.WxLoginListener
import com.lorsato.wechat.callback.WxShareListener
import com.lorsato.wechat.wxapi.WXEntryActivity
import com.lorsato.wechat.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** WeChat is "installed" in Robolectric's package manager and answers the way WeChat does, through the SDK's channel. */
@RunWith(AndroidJUnit4::class)
class WeChatTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val wx = WxHelper.getInstance()

    /**
     * By default, reads the signature the SDK itself compares against, through reflection on its
     * private constant, so the installed package passes the SDK's check.
     */
    private fun installWeChat(signature: String = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    // Names the pay activity inside WeChat, and the pay test expects its request
                    // to go to exactly this component.
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        })
    }

    /** WeChat starts the app's entry activity (the manifest's <package>.wxapi.* alias) with a checksummed message;
     *  a finishing activity is then destroyed, as Android does. */
    private fun <A : Activity> answer(entry: Class<A>, toBundle: (Bundle) -> Unit): A {
        val controller = Robolectric.buildActivity(entry, message(entry, toBundle)).setup()
        if (controller.get().isFinishing) controller.destroy()
        // Returned even after destroy, so callers can still assert isFinishing.
        return controller.get()
    }

    private fun message(entry: Class<out Activity>, toBundle: (Bundle) -> Unit): Intent {
        // A context that reports WeChat's package name, so the message goes out as if from WeChat.
        val weChat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        // send must report success. The intent it starts is then read back from the app's started
        // activities.
        assertTrue(MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            // Targets the alias under the app's package rather than entry itself. The check below
            // requires that the alias resolves to entry as its target activity.
            targetClassName = "${app.packageName}.wxapi.${entry.simpleName}"
            content = "weixin://sendresp?appid=${Constant.WX_APP_ID}"
            launchMode = 1
            // The response fields fill the bundle, and the fixed token key is added after them.
            bundle = Bundle().also(toBundle).apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        }))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(entry.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.targetActivity)
        return intent
    }

    private fun payAnswer(code: Int) = answer(WXPayEntryActivity::class.java) {
        PayResp().apply { errCode = code; prepayId = "wx201"; extData = "" }.toBundle(it)
    }

    private val payParams = """{"appid":"${Constant.WX_APP_ID}","partnerid":"1900","prepayid":"wx201","noncestr":"n1",
        "timestamp":"1700000000","package":"Sign=WXPay","sign":"s1"}"""

    private fun webFragment(): WebFragment {
        val activity = Robolectric.buildActivity(WebActivity::class.java,
            Intent(app, WebActivity::class.java).putExtra("url", "https://m.example.com/pay")).setup().get()
        return activity.supportFragmentManager.findFragmentByTag("WebFragment") as WebFragment
    }

    @Test
    fun pageWeChatPayCompletesWithWeChatsAnswer() {
        installWeChat()
        val page = webFragment()
        val results = mutableListOf<Boolean>()
        // The callback's results are collected. The request must leave as an intent to WeChat's
        // pay activity, with the prepay id and package value in its extras.
        page.gotoWxPay(JSONObject(payParams)) { results += it }
        val req = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm/com.tencent.mm.plugin.base.stub.WXPayEntryActivity", req.component!!.flattenToString())
        assertEquals("wx201", req.getStringExtra("_wxapi_payreq_prepayid"))
        assertEquals("Sign=WXPay", req.getStringExtra("_wxapi_payreq_packagevalue"))
        assertTrue(payAnswer(ErrCode.ERR_OK).isFinishing)
        assertEquals(listOf(true), results)

        // Cancel, communication error and send failure: each request still reaches WeChat and each
        // entry activity finishes, but results grows by only two entries.
        for (code in listOf(ErrCode.ERR_USER_CANCEL, ErrCode.ERR_COMM, ErrCode.ERR_SENT_FAILED)) {
            page.gotoWxPay(JSONObject(payParams)) { results += it }
            assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)
            assertTrue(payAnswer(code).isFinishing)
        }
        assertEquals(listOf(true, false, false), results) // other codes are dropped
    }

    @Test
    fun payIsNotSentForBadParamsOrWithoutWeChat() {
        val page = webFragment()
        val results = mutableListOf<Boolean>()
        // With WeChat not installed, no intent goes out, yet the callback still hears false.
        page.gotoWxPay(JSONObject(payParams)) { results += it }
        assertNull(shadowOf(app).nextStartedActivity) // not installed
        installWeChat()
        // A string call and an appid that is an object each fail too, which makes three false
        // results.
        page.gotoWxPay("""{"appid":"x"}""") { results += it }
        page.gotoWxPay(JSONObject("""{"appid":{"a":1}}""")) { results += it }
        assertEquals(listOf(false, false, false), results) // the page hears the failure
        page.gotoWxPay(JSONObject("""{"appid":"x"}""")) { results += it } // PayReq.checkArgs fails
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun weChatsOtherAnswersReachTheirListeners() {
        installWeChat()
        val heard = mutableListOf<String>()
        val login = object : WxLoginListener {
            override fun onSucceed(code: String) { heard += "login $code" }
            override fun onFailed(errCode: Int) { heard += "login failed $errCode" }
        }
        val share = object : WxShareListener {
            override fun onWxShareSucceed() { heard += "shared" }
            override fun onWxShareFailed(errCode: Int) { heard += "share failed $errCode" }
        }
        // An OK login delivers the code. A denied login delivers its error code, -4.
        for (code in listOf(ErrCode.ERR_OK, ErrCode.ERR_AUTH_DENIED)) {
            WXEntryActivity.setWxLoginListener(login)
            assertTrue(answer(WXEntryActivity::class.java) {
                SendAuth.Resp().apply { errCode = code; this.code = "c0de" }.toBundle(it)
            }.isFinishing)
        }
        for (code in listOf(ErrCode.ERR_OK, ErrCode.ERR_USER_CANCEL, ErrCode.ERR_COMM)) {
            WXEntryActivity.setWxShareListener(share)
            assertTrue(answer(WXEntryActivity::class.java) {
                SendMessageToWX.Resp().apply { errCode = code }.toBundle(it)
            }.isFinishing)
        }
        // heard records the request type, which reads 6 for LaunchFromWX.
        wx.setWxReqBackListener { heard += "req ${it.type}" }
        assertTrue(answer(WXEntryActivity::class.java) { LaunchFromWX.Req().apply { messageAction = "a" }.toBundle(it) }.isFinishing)
        assertEquals(listOf("login c0de", "login failed -4", "shared", "share failed -2", "req 6"), heard)

        // a message whose checksum does not match is not WeChat's: the activity closes, nobody hears it
        WXEntryActivity.setWxLoginListener(login)
        // Built by hand instead of through the channel: it names WeChat's package but carries a
        // two-byte checksum that cannot match.
        val forged = Intent(app, WXEntryActivity::class.java).putExtras(Bundle().apply {
            SendAuth.Resp().apply { code = "forged" }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
            putString("_mmessage_appPackage", "com.tencent.mm")
            putByteArray("_mmessage_checksum", byteArrayOf(1, 2))
        })
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, forged).setup().get().isFinishing)
        // Still five entries, because the forged login reached no listener.
        assertEquals(5, heard.size)
    }

    @Test
    fun entryLeftOpenByARequestHandlesTheNextMessage() {
        installWeChat()
        wx.setWxReqBackListener(null) // no request listener: the activity stays open
        val open = Robolectric.buildActivity(WXEntryActivity::class.java,
            message(WXEntryActivity::class.java) { LaunchFromWX.Req().apply { messageAction = "a" }.toBundle(it) }).setup()
        assertFalse(open.get().isFinishing)
        val heard = mutableListOf<String>()
        WXEntryActivity.setWxLoginListener(object : WxLoginListener {
            override fun onSucceed(code: String) { heard += "login $code" }
            override fun onFailed(errCode: Int) { heard += "login failed $errCode" }
        })
        // newIntent delivers a second message to the same open activity. Its login response is
        // handled, and then the activity finishes.
        open.newIntent(message(WXEntryActivity::class.java) {
            SendAuth.Resp().apply { errCode = ErrCode.ERR_OK; code = "c2" }.toBundle(it)
        })
        assertEquals(listOf("login c2"), heard)
        assertTrue(open.get().isFinishing)
    }

    @Test
    fun appRegistersWithWeChatAndTellsWhetherItIsInstalled() {
        // Not installed yet.
        assertFalse(wx.isWechatInstalled(Constant.WX_APP_ID))
        // A package named like WeChat but signed with a different value.
        installWeChat("3082")
        assertFalse(wx.isWechatInstalled(Constant.WX_APP_ID)) // not WeChat's signature
        installWeChat()
        assertTrue(wx.isWechatInstalled(Constant.WX_APP_ID))
        app.onCreate() // JGApplication.onCreate: WxHelper.initData(app, Constant.WX_APP_ID)
        // Registration goes out as a broadcast with the app id in its content extra. single fails
        // if that broadcast was sent zero times or more than once.
        val register = shadowOf(app).broadcastIntents.single { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" }
        assertEquals("weixin://registerapp?appid=${Constant.WX_APP_ID}", register.getStringExtra("_mmessage_content"))
    }
}
