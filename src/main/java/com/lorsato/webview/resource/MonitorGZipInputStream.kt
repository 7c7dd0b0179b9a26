/*
 * A GZIP file stream that records the first bulk read's time and hands it to onClose after
 * closing. Its constructor reads the gzip header, so a non-gzip file fails at creation.
 */
package com.lorsato.webview.resource

import java.io.File
import java.io.FileInputStream
import java.util.zip.GZIPInputStream

class MonitorGZipInputStream(
    file: File,
    var onClose: ((Long) -> Unit)?
) : GZIPInputStream(FileInputStream(file)) {

    var startTime: Long? = null

    override fun read(buf: ByteArray?, off: Int, len: Int): Int {
        if (startTime == null) {
            startTime = System.currentTimeMillis()
        }

        return super.read(buf, off, len)
    }

    override fun close() {
        super.close()
        onClose?.invoke(startTime ?: System.currentTimeMillis())
    }

}
