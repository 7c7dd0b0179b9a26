/*
 * Runs WebActivity with its WebFragment under Robolectric and plays the page's side. It covers URL
 * parameters that style the page chrome, the load-error panel, downloads, the file chooser, the
 * domain whitelist, and calls through the bridge's "_jlbridge" JavaScript interface. Each test
 * opens a page with WebActivity.startActivity, launches the intent that was recorded, drives the
 * shadow WebView's clients directly, and then inspects views, started intents, toasts and the last
 * evaluated script. Main-looper work is flushed with idle() after each action, because bridge
 * handlers and UI updates are posted there.
 */
package com.lorsato.webview

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceError
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jg.bag.MainActivity
import com.jg.bag.WebActivity
import com.jg.bag.ui.WebFragment
import com.jg.base.env.AppConfig
import com.jg.base.utils.TokenCacheUtil
import com.lorsato.debugkit.DebugKitManager
import com.lorsato.debugkit.IConfig
import com.lorsato.eureka.domainwhitelist.DomainWhitelistManager
import com.lorsato.eureka.domainwhitelist.Util
import com.lorsato.webRequest
import com.lorsato.webview.dsbrige.DWebView
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.net.InetSocketAddress

/** The web container as JGZXApp runs it; the test plays the page through the bridge's JS-facing entry. */
@RunWith(AndroidJUnit4::class)
class WebContainerTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Takes the next recorded started intent off the queue, so each read consumes it; it is null
     * when nothing has been started since the last read.
     */
    private val started get() = shadowOf(app).nextStartedActivity
    /**
     * Runs every task queued on the main looper; bridge answers, toasts and view changes only
     * become visible after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Handle on one launched WebActivity. Its getters re-resolve through the fragment on every
     * read, so they always see the current views.
     */
    private inner class Page(val ctl: ActivityController<WebActivity>) {
        val activity: WebActivity get() = ctl.get()
        // The fragment is found by the tag "WebFragment"; its webView wraps the platform WebView,
        // which is reached through view.
        val web get() = (activity.supportFragmentManager.findFragmentByTag("WebFragment") as WebFragment).webView
        val inner get() = web.view as android.webkit.WebView
        val shadow get() = shadowOf(inner)
        // Only the most recent script is kept, so it must be read right after the call that
        // produced it.
        val js: String get() = shadow.lastEvaluatedJavascript
        fun <T : View> v(id: Int): T = activity.findViewById<T>(id)!!
        fun click(id: Int) { v<View>(id).performClick(); idle() }
        // Calls the bridge as the page would, with a method name, JSON argument text and an
        // optional callback name. The answer is JSON with code and data; idle() then runs any work
        // the handler posted.
        fun call(name: String, arg: String? = null, cb: String? = null): JSONObject =
            JSONObject((shadow.getJavascriptInterface("_jlbridge") as DWebView.Bridge).call(name, arg, cb)).also { idle() }
    }

    /**
     * setup() takes the activity through create, start and resume before the looper is flushed.
     */
    private fun launch(intent: Intent) = Page(Robolectric.buildActivity(WebActivity::class.java, intent).setup()).also { idle() }
    private fun open(url: String): Page {
        // Under Robolectric this only records the intent, so open takes that intent back and
        // launches it itself.
        WebActivity.startActivity(url)
        return launch(started)
    }

    private val home = "https://cdn.storefront.example/p.html"

    @Test
    fun opensPageStyledByItsUrlShowsTitleAndGoesBack() {
        // %2300ff00 decodes to #00ff00, so the bar turns green. The other flags hide the
        // navigation bar, the status bar and the progress bar.
        val styled = "$home?wvHideNavBar=1&wvHideStatusBar=1&wvNavBarBgColor=%2300ff00&wvBgColor=ff0000&wvNavBackIconStyle=1&wvHideProgressBar=1"
        val s = open(styled)
        assertEquals(styled, s.shadow.lastLoadedUrl)
        assertEquals(View.GONE, s.v<View>(R.id.rl_navigation).visibility)
        assertEquals(View.GONE, s.v<View>(R.id.status_bar).visibility)
        assertEquals(Color.GREEN, (s.v<View>(R.id.rl_navigation).background as ColorDrawable).color)
        assertEquals(Color.RED, (s.v<View>(R.id.cl_container).background as ColorDrawable).color) // no '#'
        // With wvNavBackIconStyle=1 the title text is drawn white.
        assertEquals(Color.WHITE, s.v<TextView>(R.id.tv_title).currentTextColor)
        // Progress visibility is set when a page starts, so the hide flag only shows once
        // onPageStarted fires.
        s.shadow.webViewClient.onPageStarted(s.inner, styled, null)
        assertEquals(View.GONE, s.v<View>(R.id.progressbar).visibility)

        val p = open(home)
        assertEquals(View.VISIBLE, p.v<View>(R.id.rl_navigation).visibility)
        p.shadow.webViewClient.onPageStarted(p.inner, home, null)
        assertEquals(View.VISIBLE, p.v<View>(R.id.progressbar).visibility)
        p.shadow.webChromeClient.onReceivedTitle(p.inner, "店铺首页")
        assertEquals("店铺首页", p.v<TextView>(R.id.tv_title).text.toString())
        ReflectionHelpers.setField(p.shadow, "originalUrl", null) // the web view's title: none
        p.shadow.webViewClient.onPageFinished(p.inner, home)
        assertEquals(View.GONE, p.v<View>(R.id.progressbar).visibility)
        p.shadow.setCanGoBack(true)
        p.click(R.id.rl_back)
        p.activity.onBackPressedDispatcher.onBackPressed()
        // While canGoBack is true, both the back button and system back step back in history,
        // giving two goBack calls, and the activity stays open.
        assertEquals(2, p.shadow.goBackInvocations)
        assertFalse(p.activity.isFinishing)
        p.shadow.setCanGoBack(false)
        // With no history left, system back finishes the activity.
        p.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(p.activity.isFinishing)
    }

    @Test
    fun urlRules() {
        // handleUnusualUrl inserts the missing "//" after an http or https scheme. It matches the
        // scheme in any case but writes it lowercase, and leaves the host's case alone.
        // Well-formed URLs and other schemes pass through unchanged.
        assertEquals("https://a.example/x", BaseWebViewFragment.handleUnusualUrl("https:a.example/x"))
        assertEquals("http://A.example/x", BaseWebViewFragment.handleUnusualUrl("HTTP:A.example/x"))
        assertEquals("https://a.example", BaseWebViewFragment.handleUnusualUrl("https://a.example"))
        assertEquals("weixin://wap/pay?x", BaseWebViewFragment.handleUnusualUrl("weixin://wap/pay?x"))
        // The same repair applies to the URL a page is opened with.
        assertEquals(home, open("https:cdn.storefront.example/p.html").shadow.lastLoadedUrl)
        // The JSON "params" extra wins over the plain extras.
        val p = launch(Intent(app, WebActivity::class.java).putExtra("url", "$home?plain")
            .putExtra("params", """{"url":"$home?json","showNavigation":false}"""))
        assertEquals("$home?json", p.shadow.lastLoadedUrl)
        // showNavigation false in the JSON hides the navigation bar.
        assertEquals(View.GONE, p.v<View>(R.id.rl_navigation).visibility)
    }

    @Test
    fun aDownloadOpensInAnAppThatViewsIt() {
        val p = open(home)
        // A normal download is handed to an ACTION_VIEW intent for the download URL.
        p.shadow.downloadListener.onDownloadStart("$home.zip", "", "", "application/zip", 1)
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("$home.zip")).toUri(0), started.toUri(0))
        shadowOf(app).checkActivities(true) // no app views a blob: URL
        p.shadow.downloadListener.onDownloadStart("blob:$home", "", "", "", 1)
        // For the blob: URL nothing is recorded as started.
        assertNull(started)
    }

    /**
     * A minimal WebResourceError that carries only a code and a description for onReceivedError.
     */
    private fun error(code: Int, text: String) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = text
    }

    @Test
    fun loadErrorShowsPanelAndRefreshReloads() {
        val p = open(home)
        val client = p.shadow.webViewClient
        // An error on a request that is not for the main frame leaves the page shown and the panel
        // hidden.
        client.onReceivedError(p.inner, webRequest(home, false), error(-2, "sub frame"))
        assertEquals(View.GONE, p.v<View>(R.id.ll_bad_network).visibility)
        // A main-frame error hides the web view and shows the panel, with the description as its
        // message; code -2 picks the network-failure title.
        client.onReceivedError(p.inner, webRequest(home, true), error(-2, "net::ERR_NAME_NOT_RESOLVED"))
        assertEquals(View.VISIBLE, p.v<View>(R.id.ll_bad_network).visibility)
        assertEquals(View.GONE, p.web.visibility)
        assertEquals("网络连接失败", p.v<TextView>(R.id.tv_page_error_title).text.toString())
        assertEquals("net::ERR_NAME_NOT_RESOLVED", p.v<TextView>(R.id.tv_page_error_message).text.toString())
        // Refresh reloads once and swaps the panel back out for the web view.
        p.click(R.id.btn_refresh)
        assertEquals(1, p.shadow.reloadInvocations)
        assertEquals(View.GONE, p.v<View>(R.id.ll_bad_network).visibility)
        assertEquals(View.VISIBLE, p.web.visibility)
        // Code -10 picks the generic error title instead.
        client.onReceivedError(p.inner, webRequest(home, true), error(-10, "net::ERR_UNKNOWN_URL_SCHEME"))
        assertEquals("未知错误", p.v<TextView>(R.id.tv_page_error_title).text.toString())
        p.shadow.setCanGoBack(true)
        p.activity.onBackPressedDispatcher.onBackPressed() // the back key or gesture
        // Going back while the panel is showing also hides it and brings the web view back.
        assertEquals(1, p.shadow.goBackInvocations)
        assertEquals(View.GONE, p.v<View>(R.id.ll_bad_network).visibility)
        assertEquals(View.VISIBLE, p.web.visibility)
    }

    @Test
    fun bridgeDispatchesAnswersAndCallsBack() {
        val p = open(home)
        // A successful call answers code 0 with its result in data.
        assertEquals("""{"code":0,"data":"1.0.0"}""", p.call("getAppVersion").toString())
        p.call("setNavigationBarTitle", """{"title":"标题"}""")
        assertEquals("标题", p.v<TextView>(R.id.tv_title).text.toString())
        // An async method answers code 0 at once, then evaluates a script that applies
        // window["cb1"] to the result. The typeof guard makes a missing function a no-op.
        assertEquals(0, p.call("testAsyn", "\"hi\"", "cb1").getInt("code"))
        assertEquals("""(function(){var f=window["cb1"];if(typeof f==='function'){return f.apply(window,["hi [ asyn call]"]);}})()""", p.js)
        assertEquals(-1, p.call("testAsyn", "\"hi\"").getInt("code")) // a null handler fails, answered
        // An unknown name, an unknown namespace, and a known method under the wrong namespace all
        // answer -1.
        for (name in listOf("nope", "JG.nope", "x.getAppVersion")) assertEquals(-1, p.call(name).getInt("code"))
        // An argument that is not a JSON object, malformed JSON, and an object without the needed
        // field each answer -1.
        assertEquals(-1, p.call("copyText", "[1]").getInt("code"))
        assertEquals(-1, p.call("copyText", "{").getInt("code"))
        assertEquals(-1, p.call("copyText", "{}").getInt("code"))
        // Native-to-page calls evaluate window["onNative"] with the arguments as a JSON array.
        p.web.callHandler("onNative", arrayOf("a", 1))
        idle()
        assertTrue(p.js, p.js.contains("""window["onNative"]""") && p.js.contains("""["a",1]"""))
    }

    @Test
    fun defaultNamespaceDrivesTheNavigationBar() {
        val p = open(home)
        // -16777216 is 0xFF000000, opaque black. The callback name is evaluated as page script
        // when the button is tapped.
        p.call("setNavigationBarRightTextBtn", """{"text":"分享","color":-16777216,"callback":"onShare"}""")
        assertEquals("分享", p.v<TextView>(R.id.tv_right).text.toString())
        p.click(R.id.tv_right)
        assertTrue(p.js.contains("onShare"))
        p.call("setNavigationBarRightBtn", """{"iconUrl":"$home.png","callback":"onRight"}""")
        assertEquals(View.VISIBLE, p.v<View>(R.id.rl_right).visibility)
        p.click(R.id.rl_right)
        assertTrue(p.js.contains("onRight"))
        p.call("setNavigationBarCloseText", """{"text":"关闭","callback":"onClose"}""")
        p.click(R.id.tv_close)
        assertTrue(p.js.contains("onClose"))
        p.call("setNavigationBarImageTitle", """{"url":"$home.png"}""")
        assertEquals(View.VISIBLE, p.v<View>(R.id.iv_title).visibility)
        // -65536 is 0xFFFF0000, so the bar turns red.
        p.call("setNavigationBarBgColor", """{"bgColor":-65536}""")
        assertEquals(Color.RED, (p.v<View>(R.id.rl_navigation).background as ColorDrawable).color)
        p.call("setNavigationBarBackBtnVisible", """{"show":false}""")
        // Hiding the back button uses INVISIBLE, so it keeps its space, while hiding the whole bar
        // uses GONE.
        assertEquals(View.INVISIBLE, p.v<View>(R.id.rl_back).visibility)
        p.call("setNavigationBarVisible", """{"show":false}""")
        assertEquals(View.GONE, p.v<View>(R.id.rl_navigation).visibility)
        // These methods only answer, so the test checks just the code and that the height is not
        // negative.
        assertEquals(0, p.call("setStatusBarStyle", """{"type":1}""").getInt("code"))
        assertTrue(p.call("getStatusBarHeight").getInt("data") >= 0)
        assertEquals(0, p.call("getNavBarHeight").getInt("code"))
    }

    @Test
    fun defaultNamespaceServesThePage() {
        // getAppCookie answers with the saved token, and only for a page whose domain is
        // whitelisted.
        TokenCacheUtil.saveToken("tk")
        val p = open(home)
        assertEquals("tk", p.call("getAppCookie").getString("data"))
        assertTrue(open("https://evil.example/p").call("getAppCookie").isNull("data")) // not whitelisted
        assertTrue(p.call("getSessionId").getString("data").isNotEmpty())
        p.call("copyText", """{"content":"abc"}""")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("abc", clip.getItemAt(0).text.toString())
        // setCache answers through the callback "c" with [true].
        p.call("setCache", """{"key":"k","data":"v"}""", "c")
        assertTrue(p.js.contains("[true]"))
        p.call("registerWindowReappearListener", """{"callback":"onShow"}""")
        // Pausing and resuming the activity fires the reappear callback the page registered.
        p.ctl.pause().resume()
        idle()
        assertTrue(p.js.contains("onShow"))
        p.call("refresh")
        assertEquals(1, p.shadow.reloadInvocations)
        // openType 1 hands the URL to an external ACTION_VIEW intent; openType 0 starts a new
        // WebActivity with the URL as an extra.
        p.call("openUrl", """{"url":"$home?b","openType":1}""")
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("$home?b")).toUri(0), started.toUri(0))
        p.call("openUrl", """{"url":"$home?c","openType":0}""")
        assertEquals("$home?c", started.getStringExtra("url"))
        p.call("navigateBack")
        // navigateBack with no history finishes the activity.
        assertTrue(p.activity.isFinishing)
        // Destroyed so the next page starts with a fresh activity and fragment.
        p.ctl.destroy()

        val q = open("$home?again") // the cache is kept in preferences
        q.call("getCache", """{"key":"k"}""", "c")
        assertTrue(q.js.contains("""["v"]"""))
        q.call("deleteCache", """{"key":"k"}""", "c")
        q.call("getCache", """{"key":"k"}""", "c")
        // After deleteCache, the same key reads back as null.
        assertTrue(q.js.contains("[null]"))
        // redirectTo starts a page for the new URL and finishes the current one; closeBrowser only
        // finishes.
        q.call("redirectTo", """{"url":"$home?d"}""")
        assertEquals("$home?d", started.getStringExtra("url"))
        assertTrue(q.activity.isFinishing)
        val r = open(home)
        r.call("closeBrowser")
        assertTrue(r.activity.isFinishing)
    }

    @Test
    fun jgNamespace() {
        val p = open(home)
        // Methods of the JG namespace are called with a "JG." prefix.
        p.call("JG.test")
        assertEquals("test()", ShadowToast.getTextOfLatestToast())
        p.call("JG.goSetting")
        val setting = started
        assertEquals(MainActivity::class.java.name, setting.component!!.className)
        assertEquals("setting", setting.getStringExtra("route"))
        p.call("JG.routeWithClearBeforeActivity", """{"url":"$home?e"}""")
        val routed = started
        assertEquals("$home?e", routed.getStringExtra("url"))
        // The routed page opens without navigation, in a cleared task.
        assertFalse(routed.getBooleanExtra("showNavigation", true))
        assertTrue(routed.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Unlike default-namespace methods, bad arguments here still answer code 0, but nothing is
        // started.
        assertEquals(0, p.call("JG.routeWithClearBeforeActivity", "[1]").getInt("code"))
        assertEquals(0, p.call("JG.routeWithClearBeforeActivity", "{}").getInt("code"))
        assertNull(started)
        TokenCacheUtil.saveToken("tk")
        // logout sets the token to an empty string and starts the main activity in a cleared task.
        p.call("JG.logout")
        assertEquals("", TokenCacheUtil.getToken())
        val login = started
        assertEquals(MainActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun domainWhitelistStartsFromAssetAndRefreshesFromServer() {
        // JGApplication.onCreate started it with the bundled domain.json.
        assertTrue(DomainWhitelistManager.inWhitelist("https://cdn.storefront.example/a"))
        assertTrue(DomainWhitelistManager.inWhitelist("https://m.cdn.storefront.example/a"))
        assertFalse(DomainWhitelistManager.inWhitelist("https://xcdn.storefront.example/a"))
        assertFalse(DomainWhitelistManager.inWhitelist("https://cdn.storefront.example.evil.test/a"))
        assertFalse(DomainWhitelistManager.inWhitelist("not a url"))

        // Port 0 takes any free port; the handler serves a whitelist with a single domain.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/dacq/security/domain") { ex ->
            val body = """{"status":true,"entry":{"domains":["shop.test"]}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val host = "http://127.0.0.1:${server.address.port}"
            // Points the app's api_host at the local server, so the whitelist refresh reaches it.
            DebugKitManager.getInstance().setCurrentConfig(object : IConfig {
                override fun getConfigName() = "local"
                override fun getConfig(key: String?) = if (key == "api_host") host else ""
            })
            // The refresh runs in the background, so the loop below polls for up to ten seconds
            // until the new domain matches.
            WebViewHelper.init(app, DomainWhitelistManager.Config(AppConfig.apiHost))
            val end = System.currentTimeMillis() + 10_000
            while (!DomainWhitelistManager.inWhitelist("https://m.shop.test/") && System.currentTimeMillis() < end) Thread.sleep(20)
            assertTrue(DomainWhitelistManager.inWhitelist("https://m.shop.test/"))
            // The server's list replaces the asset's list rather than being added to it, and it is
            // saved where loadSecurityDomain reads it back.
            assertFalse(DomainWhitelistManager.inWhitelist("https://cdn.storefront.example/a"))
            assertEquals(listOf("shop.test"), Util.loadSecurityDomain(app))
        } finally {
            server.stop(0)
        }
    }

    /**
     * A FileChooserParams stub that opens a single file of the given accept types, without
     * capture.
     */
    private fun params(vararg types: String) = object : FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    @Test
    fun fileChooserAnswersThePage() {
        val p = open(home)
        val results = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>?> { results.add(it) }
        val chooser = shadowOf(p.activity)
        // Each round shows the chooser, takes the intent it started, and feeds a result back as
        // the picker would.
        fun choose(resultCode: Int, data: Intent?): Intent {
            assertTrue(p.shadow.webChromeClient.onShowFileChooser(p.inner, callback, params("image/*")))
            val sent = chooser.nextStartedActivityForResult.intent
            chooser.receiveResult(sent, resultCode, data)
            idle()
            return sent
        }
        val sent = choose(Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        // The chooser offers a camera capture intent as an initial option, writing to a URI from
        // the app's FileProvider authority.
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        @Suppress("DEPRECATION")
        val camera = sent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        @Suppress("DEPRECATION")
        assertEquals("com.jg.bag.wvFileProvider", (camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))!!.authority)
        assertArrayEquals(arrayOf(Uri.parse("content://media/1")), results[0])
        choose(Activity.RESULT_CANCELED, null)
        // A cancelled pick answers the page with null.
        assertNull(results[1])
        choose(Activity.RESULT_OK, null) // the camera took the photo
        // OK without data answers with the camera's output URI from the FileProvider.
        assertEquals("com.jg.bag.wvFileProvider", results[2]!![0].authority)
    }
}
