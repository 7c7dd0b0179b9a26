/*
 * Gzip-compresses written bytes, letting the caller set the deflater's compression level.
 */
package com.lorsato.webview.resource.utils

import java.io.IOException
import java.io.OutputStream
import java.util.zip.GZIPOutputStream

class MyGZIPOutputStream(out: OutputStream, level: Int) : GZIPOutputStream(out) {
    init {
        def.setLevel(level)
    }
}
