/*
 * Drives the JlDownload builder against a local ImageServer: single and batch downloads into a
 * cache folder, reuse of files already saved there, progress callbacks, file naming from URLs, and
 * error reporting. Results come back through callbacks, so each case waits with waitUntil before
 * asserting. The server's hit counts show whether a request was really made.
 */
package com.lorsato.utils.download

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorsato.ImageServer
import com.lorsato.app
import com.lorsato.image
import com.lorsato.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

@RunWith(AndroidJUnit4::class)
class DownloadTest {
    private val a = image(40, 30)
    private val b = image(60, 50)
    /**
     * A getter, so the folder is resolved from the current app's cache dir each time it is read.
     */
    private val dir get() = File(app.cacheDir, "dl").path

    /**
     * Builds a batch download for the given server paths; when counts is given, the listener
     * records each (total, done) pair so the order of progress reports can be checked.
     */
    private fun batch(server: ImageServer, paths: List<String>, cache: Boolean, counts: MutableList<Pair<Int, Int>>? = null) =
        JlDownload.newBuilder().setFileUrlList(paths.map(server::url)).setSaveFilePath(dir).setGetCacheFile(cache)
            .setDownloadFilesListener { total, done -> counts?.add(total to done) }.build()

    @Test
    fun downloadsOneOrSeveralFilesAndReusesSavedOnesWhenAsked() {
        ImageServer(mapOf("a.png" to a, "b.png" to b)).use { server ->
            var one: File? = null
            JlDownload.newBuilder().setFileUrl(server.url("a.png?v=1")).setSaveFilePath(dir).setFileSuffix(".temp").build()
                .downloadFile({ one = it }, { throw AssertionError(it) })
            waitUntil("one file") { one != null }
            assertEquals(File(dir, "a.png.temp"), one) // named from the URL without its query, plus the suffix
            assertArrayEquals(a, one!!.readBytes())

            val counts = mutableListOf<Pair<Int, Int>>()
            fun run(cache: Boolean): Set<File> {
                var files: List<File>? = null
                batch(server, listOf("a.png", "b.png"), cache, counts).downloadFiles({ files = it }, { throw AssertionError(it) })
                waitUntil("files") { files != null }
                return files!!.toSet()
            }
            assertEquals(setOf(File(dir, "a.png"), File(dir, "b.png")), run(cache = false))
            assertArrayEquals(b, File(dir, "b.png").readBytes())
            // Progress is reported once per finished file: two files give (2,1) and then (2,2).
            assertEquals(listOf(2 to 1, 2 to 2), counts)
            // a.png has been fetched twice so far, once by the single download and once by this
            // batch; b.png only by the batch.
            assertEquals(2 to 1, server.hits("a.png") to server.hits("b.png"))

            run(cache = true) // both files already saved: no request
            assertEquals(2 to 1, server.hits("a.png") to server.hits("b.png"))
            run(cache = false)
            // Without the cache flag both files are fetched again, so a.png goes from 2 to 3 hits
            // and b.png from 1 to 2.
            assertEquals(3 to 2, server.hits("a.png") to server.hits("b.png"))
        }
    }

    @Test
    fun namesTheFileFromTheLastPathSegment() {
        assertEquals("a.jpg", DownloadManager.getFileNameFromUrl("https://m.example/p!1/a.jpg?v=2"))
        // A query and a '!' suffix after the last segment are both dropped, and a '!' in an
        // earlier segment has no effect on the name.
        assertEquals("a.jpg", DownloadManager.getFileNameFromUrl("https://m.example/p/a.jpg!thumb"))
    }

    @Test
    fun reportsHttpErrorsAndUnreachableUrls() {
        ImageServer(mapOf("a.png" to a)).use { server ->
            for (url in listOf(server.url("missing.png"), "http://127.0.0.1:1/x.png")) {
                var error: Throwable? = null
                JlDownload.newBuilder().setFileUrl(url).setSaveFilePath(dir).build()
                    .downloadFile({ throw AssertionError("downloaded $it") }, { error = it })
                waitUntil("error for $url") { error != null }
                // In both cases the error is a JlDownloadException that carries the exact URL that
                // failed.
                assertEquals(url, (error as JlDownloadException).url)
            }

            // several: the good file still arrives, then one error carrying each failure
            var files: List<File>? = null
            var error: Throwable? = null
            JlDownload.newBuilder().setFileUrlList(listOf(server.url("a.png"), server.url("missing.png"), "http://127.0.0.1:1/x.png"))
                .setSaveFilePath(dir).build().downloadFiles({ files = it }, { error = it })
            waitUntil("batch error") { error != null }
            assertEquals(listOf(File(dir, "a.png")), files)
            assertEquals(2, error!!.suppressed.size)
            // Only the HTTP failure has "404" in its message, which tells it apart from the
            // refused connection.
            assertTrue(error!!.suppressed.any { it.message!!.contains("404") })
        }
    }
}
