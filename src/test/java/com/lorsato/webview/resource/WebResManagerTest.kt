/*
 * Tests WebResManager end to end through WebResFixture. Each test publishes a config and zips on
 * the local server, starts a fresh manager, and runs one or more syncs. It then checks the store
 * under the cache dir, the tracked events and the answer to page requests. Runs are triggered by a
 * cold start, a hot start or a connectivity broadcast, and every sync waits for a new config fetch
 * before the asserts.
 */
package com.lorsato.webview.resource

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jg.bag.WebActivity
import com.lorsato.utils.pm.PackageUtil
import com.lorsato.webRequest
import com.lorsato.webview.BaseWebViewFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

@RunWith(AndroidJUnit4::class)
class WebResManagerTest {
    /**
     * This is the remote URL and the only path rule of most packages here. Requests on another
     * host are not served from disk.
     */
    private val shopUrl = "https://m.example.com/shop/"
    private val html = "<html><script src=\"js/app.js\"></script></html>"
    private val css = "body { color: red }"
    private lateinit var f: WebResFixture

    @Before
    fun setUp() {
        // A new fixture per test means a new server on a new port, an empty served map and an
        // empty event list.
        f = WebResFixture()
    }

    @After
    fun tearDown() = f.stop()

    @Test
    fun syncStoresUnzipsAndGzipsThePackageAndRemovesItOnceExpired() {
        // Three kinds of entry: the asserts below expect HTML stored plain, CSS gzipped and PNG
        // left unstored as .gz.
        val zip = f.zip("index.html" to html, "css/app.css" to css, "img/logo.png" to "png")
        val shop = f.pkg("shop", zip, shopUrl)
        // The copy without path rules and the copy without a CDN URL are left out, so only shop
        // reaches the store.
        f.config(shop, shop.copy(appId = "norules", pathRules = null), shop.copy(appId = "nocdn", cdnUrl = null))
        f.init()
        f.sync()
        assertEquals(listOf("shop"), f.manager.getPackageBeans().map { it.appId })
        assertTrue(f.manager.globalUse)
        val dir = f.filesDir(shop.md5!!)
        assertEquals(html, File(dir, "index.html").readText())
        // The CSS exists only as css/app.css.gz, and reading it back through GZIPInputStream gives
        // the original text.
        assertEquals(css, GZIPInputStream(File(dir, "css/app.css.gz").inputStream()).reader().readText())
        assertFalse(File(dir, "img/logo.png.gz").exists())

        f.config() // the package left the config
        // A hot start triggers another run, which removes the package that left the config along
        // with its unpacked dir and downloaded zip.
        f.sync { f.manager.onAppHotStart() }
        assertEquals(emptyList<Any>(), f.manager.getPackageBeans())
        assertFalse(dir.exists())
        assertFalse(File(f.app.cacheDir, "web_cache/zip/${shop.md5}.zip").exists())
    }

    @Test
    fun aConfigThatCannotBeFetchedOrParsedTurnsTheFeatureOffAndKeepsTheStore() {
        // Collects errors that RxJava would otherwise send to its global handler. The test ends by
        // requiring that none arrived.
        val errors = CopyOnWriteArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it } // on Android such an error ends the app
        try {
            val shop = f.pkg("shop", f.zip("index.html" to html), shopUrl)
            f.config(shop)
            f.init()
            f.sync()
            // The page and the request are the same URL, so the page's own HTML is looked up.
            val page = "${shopUrl}index.html"
            assertNotNull(f.intercept(page, page))

            // An HTML body instead of JSON, so parsing fails on the next run.
            f.served["/config.json"] = "<html>busy</html>".toByteArray()
            val connectivity = f.app.getSystemService(ConnectivityManager::class.java)!!
            val net = shadowOf(connectivity)
            // Kept so the network can be restored later.
            val online = connectivity.activeNetworkInfo
            // Going offline first, with the broadcast delivered by idling the main looper, turns
            // the next broadcast into an offline-to-online change, and that change starts a run.
            net.setActiveNetworkInfo(null)
            f.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
            f.sync { net.setActiveNetworkInfo(online); f.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)) }
            // The event carries the text the manager reports for that change.
            assertTrue("onTrigRequestConfig:无网到有网" in f.events)
            // The config now answers 404, a fetch failure rather than a parse failure.
            f.served.remove("/config.json")
            f.sync()
            // Both failures leave the feature off, so nothing is intercepted. The package list and
            // the unpacked files stay.
            assertFalse(f.manager.requestConfigSuccess || f.manager.globalUse)
            assertNull(f.intercept(page, page))
            assertEquals(listOf("shop"), f.manager.getPackageBeans().map { it.appId })
            assertTrue(File(f.filesDir(shop.md5!!), "index.html").exists())
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Restores the default handler so that later tests in the same JVM are not affected.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun aPageOfAReadyPackageIsServedFromDisk() {
        // a directory entry unpacks as a folder; an entry naming a path outside the package is skipped
        f.config(f.pkg("shop", f.zip("css/" to "", "css/app.css" to css, "../../../x.txt" to "x", "index.html" to html), shopUrl))
        f.init()
        f.sync()
        assertFalse(File(f.app.cacheDir, "x.txt").exists()) // three folders above web_cache/files/<md5>_temp
        // A query string on the page URL still maps to index.html in the package.
        val page = "${shopUrl}index.html?from=app"
        // Opens the real activity, so requests go through BaseWebViewFragment's WebViewClient
        // rather than the fixture's session.
        val controller = Robolectric.buildActivity(WebActivity::class.java,
            Intent(f.app, WebActivity::class.java).putExtra("url", page)).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("WebFragment") as BaseWebViewFragment
        val view = fragment.webView.view as android.webkit.WebView
        val shadow = shadowOf(view)
        assertEquals(page, shadow.lastLoadedUrl)
        val client = shadow.webViewClient
        // Page start injects a script that assigns the package info as JSON, beginning with
        // appName shop.
        client.onPageStarted(view, page, null)
        assertTrue(shadow.lastEvaluatedJavascript,
            shadow.lastEvaluatedJavascript.startsWith("window.__JL_APP_WEBVIEW_LOCAL_INFO__ = '{\"appName\":\"shop\""))

        val request = { url: String -> client.shouldInterceptRequest(view, webRequest(url)) }
        val cssResponse = request("${shopUrl}css/app.css")!!
        assertEquals(css, cssResponse.data.reader().readText())
        assertEquals("text/css", cssResponse.mimeType)
        // Assets carry a permissive CORS header and a 30-day cache: 30 × 86400 s = 2592000. The
        // HTML page below gets max-age=0.
        assertEquals("*", cssResponse.responseHeaders["Access-Control-Allow-Origin"])
        assertEquals("max-age=2592000", cssResponse.responseHeaders["Cache-Control"])
        val htmlResponse = request(page)!!
        assertEquals(html, htmlResponse.data.reader().readText())
        assertEquals("max-age=0", htmlResponse.responseHeaders["Cache-Control"])
        // A file missing from the package and a host outside the rules both return null, so the
        // request goes to the network.
        assertNull(request("${shopUrl}css/none.css"))
        assertNull(request("https://other.example.com/css/app.css"))
        controller.destroy() // ends the page's session, which would hold off later syncs
        assertFalse(WebSessionResRecord.hasSession())
    }

    @Test
    fun nothingIsServedWhenSwitchedOffBlacklistedOrStillDownloading() {
        val zip = f.zip("index.html" to html)
        val page = "${shopUrl}index.html"
        f.init()
        f.config(f.pkg("shop", zip, shopUrl))
        f.sync()
        assertNotNull(f.intercept(page, page))
        // The app's own version name, so a blacklist that holds it applies to this build.
        val version = PackageUtil.getVersionName(f.app)
        // Three ways to switch the package off: the global switch, the package's own switch, and a
        // blacklist naming this version. After each sync, nothing is intercepted.
        for (config in listOf(
            { f.config(f.pkg("shop", zip, shopUrl), on = false) },
            { f.config(f.pkg("shop", zip, shopUrl, on = false)) },
            { f.config(f.pkg("shop", zip, shopUrl), blacklist = listOf(version)) },
        )) {
            config()
            f.sync()
            assertNull(f.intercept(page, page))
        }
        // A new zip, and so a new md5, for the same package forces a fresh download.
        f.config(f.pkg("shop", f.zip("index.html" to "new"), shopUrl))
        val downloads = f.events.count { it == "onDownloadPackageStart" }
        // Inside the trigger the main looper is not idled, so the download starts but cannot
        // report. Meanwhile the page is not served at all.
        f.sync {
            f.manager.onAppColdStart()
            // the download reports on the main thread, which runs only once sync waits
            f.waitUntil(idle = false) { f.events.count { it == "onDownloadPackageStart" } > downloads }
            assertNull(f.intercept(page, page))
        }
        // Once the run finishes, the new content is served.
        assertEquals("new", f.intercept(page, page)!!.data.reader().readText())
    }

    @Test
    fun aZipWithTheWrongMd5OrThatIsNoZipIsRejected() {
        val page = "${shopUrl}index.html"
        val zip = f.zip("index.html" to html)
        // The MD5 of unrelated bytes, so verification must fail.
        val wrongMd5 = f.md5("other".toByteArray())
        f.init()
        f.config(f.pkg("shop", zip, shopUrl, md5 = wrongMd5))
        f.sync()
        assertTrue("onVerifyPackageEnd:false" in f.events)
        // A failed verification leaves no downloaded zip behind.
        assertFalse(File(f.app.cacheDir, "web_cache/zip/$wrongMd5.zip").exists())
        assertNull(f.intercept(page, page))

        // The md5 matches these bytes, so verification passes and unpacking fails.
        val bad = "not a zip".toByteArray()
        f.config(f.pkg("shop", bad, shopUrl))
        f.sync()
        assertTrue("onUnzipPackageEnd:false:unzip to temp fail" in f.events)
        assertFalse(f.filesDir(f.md5(bad)).exists())
        assertNull(f.intercept(page, page))
    }

    @Test
    fun theFirstMatchingPackageAndPathRuleWin() {
        // Package a lists its static/ rule before its root rule. Package b comes second in the
        // config, with the root as its only rule.
        val a = f.pkg("a", f.zip("a.js" to "a root", "static/a.js" to "a static"), "https://m.example.com/",
            "https://m.example.com/static/", "https://m.example.com/")
        val b = f.pkg("b", f.zip("static/a.js" to "b"), shopUrl, "https://m.example.com/")
        f.config(a, b)
        f.init()
        f.sync()
        // Request static/a.js: a's first rule strips static/ and maps the request to a.js at the
        // zip root, giving "a root". The second rule would have given "a static", and b would have
        // given "b".
        val response = f.intercept("${shopUrl}index.html", "https://m.example.com/static/a.js")
        assertEquals("a root", response!!.data.reader().readText())
    }

    @Test
    fun eventsGoToTheConfiguredTrackAndLogsOnlyWithDebugOn() {
        f.config(f.pkg("shop", f.zip("index.html" to html), shopUrl))
        f.init()
        ShadowLog.clear()
        f.sync()
        // The full sequence from cold start to an unpacked package. On success the last event has
        // an empty message.
        assertEquals(listOf("onTrigRequestConfig:冷启动", "onRequestConfig:${f.base}config.json", "onSyncConfig",
            "onDownloadPackageStart", "onDownloadPackageEnd:true", "onVerifyPackageEnd:true", "onUnzipPackageStart",
            "onUnzipPackageEnd:true:"), f.events)
        assertTrue(ShadowLog.getLogsForTag("web_res").isNotEmpty())

        f.events.clear()
        // A second init with debug off and no track. debugClear empties the store so the package
        // downloads again, yet no event or log appears.
        f.init(debug = false, track = null)
        f.manager.debugClear()
        ShadowLog.clear()
        f.sync()
        assertTrue(File(f.filesDir(f.manager.getPackageBeans()[0].md5), "index.html").exists())
        assertEquals(emptyList<String>(), f.events)
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("web_res"))
    }

    @Test
    fun previewOpensThePreviewUrlAndDebugClearWipesTheStore() {
        val previewUrl = "https://m.example.com/preview"
        f.config(f.pkg("shop", f.zip("index.html" to html), shopUrl))
        f.init(previewUrl = previewUrl)
        f.sync()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // preview starts an ACTION_VIEW intent for the configured URL and leaves the store
        // untouched.
        f.manager.preview(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(previewUrl, started.dataString)
        assertEquals(listOf("shop"), f.manager.getPackageBeans().map { it.appId })

        // debugClear removes the package list and the whole web_cache dir.
        f.manager.debugClear()
        assertEquals(emptyList<Any>(), f.manager.getPackageBeans())
        assertFalse(File(f.app.cacheDir, "web_cache").exists())

        // With an empty preview URL, preview starts nothing.
        f.init(previewUrl = "")
        f.manager.preview(activity)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
