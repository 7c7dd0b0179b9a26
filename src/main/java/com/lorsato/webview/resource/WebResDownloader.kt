/*
 * Downloads through a Retrofit-backed API and blocks the calling thread on a CountDownLatch until
 * the asynchronous result arrives. downloadUrlToString reads a whole response body as text.
 * downloadResZip saves a package archive to a given path through DownloadManager and reports
 * start, end, success and duration to WebResTrack. Both append a current-time query parameter to
 * the URL, and both pass caught exceptions to WebResTrack.onException.
 */
package com.lorsato.webview.resource

import android.net.Uri
import com.lorsato.utils.download.DownloadApi
import com.lorsato.utils.download.DownloadManager
import com.lorsato.utils.download.JlDownload
import com.lorsato.webview.resource.bean.PackageBean
import com.lorsato.webview.resource.track.WebResTrack
import com.lorsato.webview.resource.utils.LogR
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.CountDownLatch
import retrofit2.Retrofit

class WebResDownloader(private val retrofit: Retrofit) {

    /**
     * Built on first use, so the API proxy is only created when a text download is made.
     */
    private val downloadApi by lazy {
        retrofit.create(DownloadApi::class.java)
    }

    /**
     * Returns the body text on success and an empty string if the stream errors. It returns null
     * if an exception reaches the catch before any result is set.
     */
    fun downloadUrlToString(configUrl: String): String? {
        var responseText: String? = null
        var url = ""
        try {
            val countDownLatch = CountDownLatch(1)
            // t holds the current millisecond timestamp, so repeated calls for the same config URL
            // normally request different URLs.
            url = Uri.parse(configUrl).buildUpon()
                .appendQueryParameter("t", "${System.currentTimeMillis()}")
                .toString()
            // map reads the body on an IO thread because of observeOn. doFinally counts the latch
            // down after either success or error, which is what lets await below return.
            downloadApi.downloadFile(url)
                .observeOn(Schedulers.io())
                .map {
                    it.byteStream().bufferedReader().use { reader -> reader.readText() }
                }
                .doOnNext { result ->
                    responseText = result
                }.doOnError {
                    responseText = ""
                    it.printStackTrace()
                }
                .doFinally {
                    countDownLatch.countDown()
                }
                // An error needs a handler here too: without one RxJava hands it to the thread's
                // uncaught-exception handler, which ends the app on Android.
                .subscribe({}, {})
            // Blocks the calling thread until doFinally has run.
            countDownLatch.await()
        } catch (e: Exception) {
            e.printStackTrace()
            WebResTrack.onException(e, "downloadUrlToString:$url")
        }
        if (LogR.debug) {
            LogR.d(msg = "downloadUrlToString:$responseText")
        }
        return responseText
    }

    /**
     * Returns true only when DownloadManager calls the success callback. The failure callback and
     * any thrown exception both give false.
     */
    fun downloadResZip(pkg: PackageBean, zipFilePath: String): Boolean {
        try {
            val downloadTime = System.currentTimeMillis()
            WebResTrack.onDownloadPackageStart(pkg)
            val file = File(zipFilePath)
            val parentFile = file.parentFile
            // Missing directories are created first. A path with no parent gives a null
            // parentFile, and the resulting exception goes to the catch, returning false.
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            val name = file.name
            val countDownLatch = CountDownLatch(1)
            var isSuccess = false
            val url =  Uri.parse(pkg.cdnUrl).buildUpon().appendQueryParameter("t", "${System.currentTimeMillis()}").toString()
            DownloadManager.getInstance(retrofit).downloadFile(JlDownload.newBuilder()
                .setFileUrl(url)
                .setSaveFilePath(parentFile.absolutePath)
                .setSaveFileName(name)
                .setGetCacheFile(false)
                .build(), { result: File ->
                isSuccess = true;countDownLatch.countDown()
            }, {  error: Throwable? ->  isSuccess = false; error?.printStackTrace();
                // Both callbacks count down, so await returns however the download ends. The latch
                // also makes the isSuccess write visible once await returns.
                countDownLatch.countDown() });
            countDownLatch.await()
            // Covers directory creation plus the whole download; for example, a start at 1000 ms
            // and an end at 3500 ms give 2500.
            val costTime = System.currentTimeMillis() - downloadTime
            WebResTrack.onDownloadPackageEnd(pkg, isSuccess, costTime)
            return isSuccess
        }catch (e: Exception) {
            e.printStackTrace()
            WebResTrack.onException(e, "downloadUrlToString:${pkg.cdnUrl}")
        }
        // Reached only through the catch, after the exception has been tracked.
        return false
    }

}
