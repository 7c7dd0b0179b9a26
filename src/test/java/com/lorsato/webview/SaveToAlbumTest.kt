/*
 * Runs the page-facing saveUrlToAlbum call of JsApi from start to finish. Images are fetched from
 * a local ImageServer and inserted into MediaStore, the outcome goes back to the page through a
 * CompletionHandler, and a toast tells the user. ImageDecoderFdShadow lets the platform's image
 * insert decode the downloaded files under Robolectric.
 */
package com.lorsato.webview

import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorsato.ImageServer
import com.lorsato.app
import com.lorsato.image
import com.lorsato.openWebFragment
import com.lorsato.waitUntil
import com.lorsato.webview.dsbrige.CompletionHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ImageDecoderFdShadow::class])
class SaveToAlbumTest {

    @Test
    fun pageSavesImagesToTheAlbumOrReportsTheFailure() {
        ImageServer(mapOf("a.png" to image(40, 30), "b.jpg" to image(30, 20, Bitmap.CompressFormat.JPEG))).use { server ->
            val api = JsApi(openWebFragment())
            val results = mutableListOf<Boolean>()
            // Collects each completion value, so the size of results counts the requests that have
            // been answered.
            val handler = CompletionHandler<Boolean> { results += it }
            fun urls(vararg entries: Pair<String, Int>) = JSONObject().put("urls",
                JSONArray(entries.map { (path, type) -> JSONObject().put("url", server.url(path)).put("type", type) }))

            api.saveUrlToAlbum(urls("a.png" to 0, "b.jpg" to 1, "v.mp4" to 2), handler)
            waitUntil("saved") { results.isNotEmpty() }
            // Three entries give a single true: the request is answered once as a whole, not once
            // per URL.
            assertEquals(listOf(true), results)
            assertEquals(0, server.hits("v.mp4")) // only types 0 and 1 are fetched
            val inserts = shadowOf(app.contentResolver).insertStatements
            // There are two inserts, one for each image entry, and both go into the external
            // images table.
            assertEquals(listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                inserts.map { it.uri })
            assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())

            api.saveUrlToAlbum(urls("missing.png" to 0), handler)
            waitUntil("failure") { results.size == 2 }
            // A 404 on the only image answers false and replaces the earlier toast with the
            // failure text.
            assertEquals(listOf(true, false), results)
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        }
    }
}
