package com.lorsato.webview.resource.utils

import java.io.File
import java.security.MessageDigest

object DigestUtils {

    /**
     * MD5 of the file content as 32 lowercase hex digits, the form compared with PackageBean.md5.
     */
    fun md5(file: File): String {
        // A new instance per call, as a MessageDigest must not be shared between threads.
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var len = input.read(buffer)
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = input.read(buffer)
            }
        }
        // %02x keeps leading zeros, for example byte 0x0a gives "0a", so the result is always 32
        // characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
