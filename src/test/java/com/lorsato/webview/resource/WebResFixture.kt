/*
 * Runs a local HTTP server that answers each request with the bytes stored in served under its
 * path, and builds a WebResManager that downloads from it. Tests fill served through zip, pkg and
 * config, then call init, then sync. sync fires a trigger and polls until a new config fetch is
 * counted and the manager's private workStatus reads 1. events records every IWebResTrack call
 * made through the proxy track, and intercept replays a request through a WebSession. stop frees
 * the server port and is called after each test.
 */
package com.lorsato.webview.resource

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lorsato.eureka.domainwhitelist.DomainWhitelistManager
import com.lorsato.webview.WebViewHelper
import com.lorsato.webview.resource.bean.ServerPackageBean
import com.lorsato.webview.resource.bean.ServerResBean
import com.lorsato.webview.resource.track.IWebResTrack
import com.sun.net.httpserver.HttpServer
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A config/CDN server on 127.0.0.1 and a WebResManager set up the way a caller does it (WebViewHelper.init with a
 * WebResManagerConfig pointing at that server).
 */
class WebResFixture {
    val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Keys are request paths such as /shop.zip or /config.json, and any path missing from the map
     * gets a 404. The map is concurrent because the server thread reads it while the test thread
     * writes it.
     */
    val served = ConcurrentHashMap<String, ByteArray>()
    /**
     * Counts only requests for /config.json. sync compares the count before and after its trigger,
     * so a fetch from an earlier run doesn't count.
     */
    private val configHits = AtomicInteger()
    /**
     * Port 0 lets the system choose a free port, which base reads back, and a backlog of 0 means
     * the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            if (ex.requestURI.path == "/config.json") configHits.incrementAndGet()
            val body = served[ex.requestURI.path]
            // A length of -1 tells HttpServer that no body follows, so a 404 carries none. A 200
            // declares exactly body.size bytes.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    /**
     * The URL ends with a slash, so Retrofit accepts it as a base URL and names like config.json
     * or shop.zip append directly.
     */
    val base = "http://127.0.0.1:${server.address.port}/"

    /** Each IWebResTrack call as "name:<its Boolean and String arguments>". */
    val events: MutableList<String> = CopyOnWriteArrayList()
    /**
     * One dynamic proxy handles every IWebResTrack method: it appends an entry and returns null.
     * args.orEmpty covers methods without parameters, for which args is null, so such a call
     * records just its name, as in onSyncConfig. Arguments other than Boolean or String are
     * dropped: onUnzipPackageEnd(false, "unzip to temp fail") is recorded as
     * "onUnzipPackageEnd:false:unzip to temp fail".
     */
    val track = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebResTrack::class.java)) { _, m, args ->
        events += m.name + args.orEmpty().filter { it is Boolean || it is String }.joinToString("") { ":$it" }
        null
    } as IWebResTrack

    lateinit var manager: WebResManager

    fun init(debug: Boolean = true, track: IWebResTrack? = this.track, previewUrl: String = "") {
        // WebResManager is a per-process singleton that ignores a second init; each test starts a new one, as a
        // new process would (the JVM of a test run holds many tests).
        val fresh = WebResManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // Reads the backing Lazy of the Kotlin by-lazy instance property and overwrites its cached
        // _value, so getInstance returns the fresh object rather than the one an earlier test set
        // up.
        val lazy = WebResManager::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, fresh)
        // Puts WebResKV's static isInit back to false so that its own init guard passes again for
        // the new manager.
        WebResKV::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(null, false)
        val retrofit = Retrofit.Builder().baseUrl(base).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        // The whitelist and the config URL both point at the local server. debug, track and
        // previewUrl pass through unchanged, so init(track = null) leaves the manager without a
        // track.
        WebViewHelper.init(app, DomainWhitelistManager.Config(base),
            WebResManagerConfig(SubBizType.ARK, "${base}config.json", previewUrl, retrofit, debug, track))
        manager = WebResManager.getInstance()
    }

    /**
     * Writes one entry per pair, in order, and a name ending in "/" becomes a directory entry. use
     * closes the ZipOutputStream, which writes the central directory before toByteArray reads the
     * bytes.
     */
    fun zip(vararg files: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z -> files.forEach { z.putNextEntry(ZipEntry(it.first)); z.write(it.second.toByteArray()) } }
    }.toByteArray()

    /**
     * Lowercase hex with two digits per byte, so a byte 0x0a gives "0a". pkg uses it as the
     * default expected checksum.
     */
    fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Serves zip at /<id>.zip and describes it as the server does. */
    fun pkg(id: String, zip: ByteArray, remote: String, vararg rules: String = arrayOf(remote), md5: String = md5(zip),
            on: Boolean = true): ServerPackageBean {
        // The zip is stored before it is described, so cdnUrl already resolves when the manager
        // downloads. rules defaults to the single remote URL, and md5 or on can be overridden to
        // make a package fail verification or switch it off.
        served["/$id.zip"] = zip
        return ServerPackageBean(appId = id, appName = id, version = "1", cdnUrl = "$base$id.zip", md5 = md5,
            remoteUrls = listOf(remote), pathRules = rules.toList(), size = zip.size.toLong(),
            fxjAndroidUseLocalPackageSwitch = on)
    }

    /**
     * Replaces the config body with a serialized ServerResBean. Calling it with no packages
     * publishes an empty package list.
     */
    fun config(vararg pkgs: ServerPackageBean, on: Boolean = true, blacklist: List<String> = emptyList()) {
        served["/config.json"] = Gson().toJson(ServerResBean().apply {
            fxjAndroidLocalPackageSwitch = on; fxjAndroidBlacklist = blacklist; packages = pkgs.toList()
        }).toByteArray()
    }

    /** Triggers a run and waits until it has fetched the config and finished. */
    fun sync(trigger: () -> Unit = { manager.onAppColdStart() }) {
        val hits = configHits.get()
        trigger()
        // Checked only after a new config hit, so a run that hasn't started yet can't satisfy the
        // wait through a value left from an earlier run.
        val status = WebResManager::class.java.getDeclaredField("workStatus").apply { isAccessible = true }
        waitUntil { configHits.get() > hits && (status.get(manager) as AtomicInteger).get() == 1 }
    }

    /**
     * Polls cond every 5 ms for up to 20 s and fails with the recorded events in the message. Each
     * pass idles the main looper so posted callbacks run. With idle = false, main-thread work
     * stays queued.
     */
    fun waitUntil(idle: Boolean = true, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out; events: $events" }
            if (idle) shadowOf(Looper.getMainLooper()).idle() // the zip download reports on the main thread
            Thread.sleep(5)
        }
    }

    /**
     * A package unpacks to a directory named after its md5 under the cache dir.
     */
    fun filesDir(md5: String) = File(app.cacheDir, "web_cache/files/$md5")

    /** What WebSession answers for a request of url on page, as BaseWebViewFragment asks it. */
    fun intercept(page: String, url: String): WebResourceResponse? {
        val webView = WebView(app)
        val session = WebSession.create(webView, page, 0).apply { loadUrl() }
        // Every call gets its own WebView and session. loadUrl runs before intercept, as for a
        // page, and onViewDestroy ends the session afterwards, so no session outlives the call.
        return session.intercept(webView, request(url)).also { session.onViewDestroy() }
    }

    /**
     * Any URL containing .html counts as the main frame. The method is always GET, with no headers
     * and no redirect.
     */
    fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = url.contains(".html")
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    fun stop() = server.stop(0)
}
