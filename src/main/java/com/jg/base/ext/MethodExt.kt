/*
 * Helpers that parse nullable strings into numbers with a fallback, decode JSON through GsonUtil,
 * and turn a relative resource path into a full CDN URL. They also map a folder name to a storage
 * directory under the application.
 */
package com.jg.base.ext

import android.os.Environment
import android.webkit.URLUtil
import com.jg.base.JGApplication
import com.lorsato.webview.resource.utils.GsonUtil
import java.io.File

fun String?.isNetworkUrl(): Boolean = URLUtil.isNetworkUrl(this)

/**
 * Returns defaultValue when the receiver is null or cannot be parsed, so "12a" gives 0 and "42"
 * gives 42.
 */
fun String?.safeToLong(defaultValue: Long = 0L): Long {
    return if (this == null) defaultValue else try {
        this.toLong()
    } catch (throwable: Throwable) {
        defaultValue
    }
}

fun String?.safeToFloat(defaultValue: Float = 0F): Float {
    return if (this == null) defaultValue else try {
        this.toFloat()
    } catch (throwable: Throwable) {
        defaultValue
    }
}

inline fun <reified T> String.fromJson(): T {
    return GsonUtil.fromJson(this, T::class.java)
}

/**
 * An empty string and any string that URLUtil accepts as an http or https URL are returned
 * unchanged. Anything else is treated as a path and prefixed with the CDN host.
 */
fun String.toLoadUrl(): String {
    return if (this.isNotEmpty() && !this.isNetworkUrl()) {
        "https://cdn.example/${this}"
    } else {
        this
    }
}

/**
 * When external storage is mounted, the receiver names a subfolder of the app's DCIM files
 * directory, which is created if it is missing. Otherwise the receiver is ignored and the root of
 * the cache directory is returned.
 */
fun String.toSavePath(): String {
    return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        val file = File(JGApplication.get().getExternalFilesDir(Environment.DIRECTORY_DCIM), this)
        if (!file.exists()) {
            file.mkdirs()
        }
        file.absolutePath
    } else {
        JGApplication.get().cacheDir.absolutePath
    }
}
