/*
 * A file stream that records when the first bulk read happens. It passes that time to onClose
 * after closing, or the close time if nothing was read.
 */
package com.lorsato.webview.resource

import java.io.File
import java.io.FileInputStream

class MonitorFileInputStream(
    file: File,
    var onClose: ((Long) -> Unit)?
) : FileInputStream(file) {

    var startTime: Long? = null

    /**
     * Only this three-argument read sets startTime.
     */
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
