/*
 * Checks how a LorsatoModel becomes a URL. One test loads a model end to end through Coil's loader
 * after LorsatoImageLoader.init, against a local server, and checks the exact path that was
 * requested. The other calls LorsatoModelMapper.map directly with chosen sizes and scales and
 * compares the resulting strings. Together they fix the x-oss-process query built from the model's
 * format, limit and sharpen settings and the requested size, and the cases where the URL is passed
 * through unchanged.
 */
package com.lorsato.jlcoil

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.Options
import coil.request.SuccessResult
import coil.size.Dimension
import coil.size.Scale
import coil.size.Size
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class LorsatoImageLoaderTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun lorsatoModelLoadsFromTheImageProcessUrl() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Filled on the server's handler thread and read only after the latch shows the load has
        // ended.
        val requested = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                requested += ex.requestURI.toString()
                ex.responseHeaders.add("Content-Type", "image/png")
                ex.sendResponseHeaders(200, png.size.toLong())
                ex.responseBody.use { it.write(png) }
            }
            start()
        }
        try {
            LorsatoImageLoader.init(app)
            // The !max suffix is cut, then the 40-pixel width from size(40, 30), limit_1 for
            // Limit.SCALE and format,png are added, giving the single path asserted below.
            val model = LorsatoModel("http://127.0.0.1:${server.address.port}/goods/a.png!max", isLoadOss = true,
                format = Format.PNG, limit = Limit.SCALE)
            var result: ImageResult? = null
            val done = CountDownLatch(1)
            Coil.imageLoader(app).enqueue(ImageRequest.Builder(app).data(model).size(40, 30)
                .listener(onSuccess = { _, r -> result = r; done.countDown() }, onError = { _, r -> result = r; done.countDown() })
                .build())
            // At most 1000 rounds of idling plus a 10 ms latch wait, about 10 s in all, before the
            // result is checked.
            for (i in 0 until 1000) { // bounded: Coil resumes on the main looper
                shadowOf(Looper.getMainLooper()).idle()
                if (done.await(10, TimeUnit.MILLISECONDS)) break
            }
            // onError also stores its result, so a failed load reaches this assertion with the
            // error shown in the message.
            assertTrue("$result", result is SuccessResult)
            assertEquals(listOf("/goods/a.png?x-oss-process=image/resize,w_40,limit_1/format,png"), requested)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun mapperBuildsTheOssUrlByItsRules() {
        // Defaults to a 400×300 size with Scale.FIT; toString turns the mapped value into the
        // compared string.
        fun url(model: LorsatoModel, size: Size = Size(400, 300), scale: Scale = Scale.FIT) =
            LorsatoModelMapper().map(model, Options(app, size = size, scale = scale)).toString()
        val img = "https://oss.example.com/p/a.jpg"
        // passed through: not OSS, blank, original size
        assertEquals(img, url(LorsatoModel(img)))
        assertEquals("", url(LorsatoModel("", isLoadOss = true)))
        assertEquals(img, url(LorsatoModel(img, isLoadOss = true), Size.ORIGINAL))
        // full form; the !max / !small style suffix is cut, !max first
        assertEquals("$img?x-oss-process=image/resize,w_400,limit_0/sharpen,80/format,webp", url(LorsatoModel("$img!small",
            isLoadOss = true, isSharpen = true, sharpenValue = 80, format = Format.WEBP, limit = Limit.DEFAULT)))
        // Only the trailing !max is cut: the !small inside the file name stays, and with default
        // settings only resize,w_400 is added.
        assertEquals("https://oss.example.com/p/a!small.jpg?x-oss-process=image/resize,w_400",
            url(LorsatoModel("https://oss.example.com/p/a!small.jpg!max", isLoadOss = true)))
        // the height only when the width is not a pixel size, with either scale
        for (scale in Scale.values()) assertEquals("$img?x-oss-process=image/resize,h_300,limit_1",
            url(LorsatoModel(img, isLoadOss = true, limit = Limit.SCALE), Size(Dimension.Undefined, 300), scale))
        // video snapshot: width and height only
        val snapshot = "https://oss.example.com/v.mp4?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast,ar_auto"
        // The snapshot URL's own query is extended with ,w_400,h_300; Format.PNG adds nothing
        // here.
        assertEquals("$snapshot,w_400,h_300", url(LorsatoModel(snapshot, isLoadOss = true, format = Format.PNG)))
    }
}
