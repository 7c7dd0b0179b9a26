package com.lorsato

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.webkit.WebResourceRequest
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jg.bag.WebActivity
import com.jg.bag.ui.WebFragment
import com.lorsato.widget.imagepreview.view.ImagePreviewDialog
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Serves [files] on 127.0.0.1 (404 for any other path) and counts requests; [held] answers only after [release]. */
class ImageServer(private val files: Map<String, ByteArray>, private val held: String? = null) : Closeable {
    // Created per path on its first hit; handler threads update it at the same time, which is why
    // the map is concurrent and the counters atomic.
    private val hits = ConcurrentHashMap<String, AtomicInteger>()
    val release = CountDownLatch(1)
    private val threads = Executors.newCachedThreadPool()
    // Port 0 lets the system pick a free port, which url reads back from server.address.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = threads
        createContext("/") { ex ->
            val path = ex.requestURI.path.removePrefix("/")
            hits.getOrPut(path) { AtomicInteger() }.incrementAndGet()
            // A request for the held path waits up to 10 s for release before answering; close
            // counts the latch down so a held handler is let go.
            if (path == held) release.await(10, TimeUnit.SECONDS)
            // Writing fails when the client has gone away; that IOException is swallowed and the
            // exchange is still closed.
            try {
                val body = files[path]
                // A length of -1 sends the 404 with no body.
                if (body == null) ex.sendResponseHeaders(404, -1)
                else ex.sendResponseHeaders(200, body.size.toLong()).also { ex.responseBody.write(body) }
            } catch (_: IOException) {
            }
            ex.close()
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"
    fun hits(path: String) = hits[path]?.get() ?: 0
    override fun close() {
        release.countDown(); server.stop(0); threads.shutdownNow()
    }
}

/**
 * Encodes a blank w×h ARGB bitmap at quality 90, e.g. image(40, 30) gives the bytes of a 40×30
 * PNG.
 */
fun image(w: Int, h: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): ByteArray =
    ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, it) }.toByteArray()

/** A GET of url as the web view hands it to its client. */
fun webRequest(url: String, main: Boolean = false) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = main
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Runs the main looper (and [step]) until [done], for at most 10 s. */
fun waitUntil(what: String, step: () -> Unit = {}, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        step()
        // Each pass moves fake time on by 10 ms and sleeps 5 ms of real time so other threads can
        // progress; the 10 s limit is measured in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Opens a page as the app does (WebActivity.startActivity) and returns its WebFragment. */
fun openWebFragment(): WebFragment {
    WebActivity.startActivity("https://m.example/page.html")
    // The intent recorded by WebActivity.startActivity is taken from the application's shadow and
    // used to build and set up the activity.
    val activity = Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    // Idling first lets pending main-looper work run before the fragment is looked up by its
    // WebFragment tag.
    return activity.supportFragmentManager.findFragmentByTag("WebFragment") as WebFragment
}

/**
 * Searches the activity's platform fragment manager, not the support one; null when there are none
 * or more than one.
 */
@Suppress("DEPRECATION")
fun previewDialog(activity: Activity) =
    activity.fragmentManager.fragments.filterIsInstance<ImagePreviewDialog>().singleOrNull()

/** Draws the dialog's window once, as a frame would (image views get ready and scrollers move on draw). */
fun drawFrame(dialog: ImagePreviewDialog) {
    val decor = dialog.dialog?.window?.decorView ?: return
    // Width and height are raised to at least 1 because createBitmap rejects a zero size, which a
    // window not yet laid out has.
    decor.draw(Canvas(Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
}
