/*
 * Wraps the JlDownload builder so callers get one callback that receives a File or null, plus a
 * Disposable they can keep to dispose of the work. Both entry points go through downloadFile; the
 * temp-suffix variant fixes the save folder and the ".temp" suffix.
 */
package com.jg.base.utils

import com.jg.base.ext.toLoadUrl
import com.jg.base.ext.toSavePath
import com.lorsato.utils.download.JlDownload
import io.reactivex.disposables.Disposable
import java.io.File

object DownloadUtil {

    private const val FILE_SUFFIX = ".temp"

    @JvmStatic
    fun downloadFileAddTempSuffix(url: String, isGetCacheFile: Boolean = true, callback: (File?) -> Unit): Disposable {
        return downloadFile(url, "JG".toSavePath(), FILE_SUFFIX, isGetCacheFile, callback)
    }

    @JvmStatic
    fun downloadFile(
        url: String,
        saveFilePath: String? = null,
        fileSuffix: String? = null,
        isGetCacheFile: Boolean = true,
        callback: (File?) -> Unit
    ): Disposable {
        return JlDownload.Builder()
            .setFileUrl(url.toLoadUrl())
            .setSaveFilePath(saveFilePath)
            .setGetCacheFile(isGetCacheFile)
            .setFileSuffix(fileSuffix)
            .build()
            .downloadFile({ callback(it) }, {
                // Any download error reaches the caller only as a null file, so callers must treat
                // null as failure; the error itself is not passed on.
                callback(null)
            })
    }
}
