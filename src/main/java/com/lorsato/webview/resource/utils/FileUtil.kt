package com.lorsato.webview.resource.utils

import com.lorsato.utils.data.ZipUtil
import java.io.File
import java.io.FileOutputStream
import java.util.zip.Deflater
import java.util.zip.ZipFile

object FileUtil {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    fun deleteFile(file: File): Boolean = file.deleteRecursively()

    /**
     * Moves the directory src to dest; an existing dest is deleted first so that it is replaced.
     */
    fun renameDirTo(src: String?, dest: String?): Boolean {
        // Null paths return false without touching the disk.
        if (src == null || dest == null) {
            return false
        }
        val destDir = File(dest)
        // renameTo does not replace a non-empty directory, so dest is removed first; it is then
        // gone even if the rename fails.
        if (destDir.exists()) {
            deleteFile(destDir)
        }
        // renameTo moves only within one file system and returns false otherwise.
        return File(src).renameTo(destDir)
    }

    /**
     * Unpacks every entry of the zip under destDir through ZipUtil.unzipFile, which skips entries
     * that would land outside destDir. Returns false if the zip cannot be read (for example it is
     * not a zip: ZipUtil's stream would find no entry and report success) or a file cannot be written.
     */
    fun unzip(zip: String, destDir: String?): Boolean =
        runCatching { ZipFile(zip).close() }.isSuccess && ZipUtil.unzipFile(zip, destDir)

    /**
     * Only .js and .css files get a ".gz" copy beside them (WebSession serves that copy).
     */
    fun isCanGzipFile(file: File): Boolean = isCanGzipFileByName(file.name)

    /**
     * The suffix match is case-sensitive, so "app.JS" gets no ".gz" copy.
     */
    fun isCanGzipFileByName(name: String): Boolean = name.endsWith(".js") || name.endsWith(".css")

    /**
     * Writes the gzip-compressed content of src to dest at the best compression level.
     */
    fun gzip(src: String, dest: String) {
        // An existing dest is overwritten; use closes both streams even when copying fails.
        File(src).inputStream().use { input ->
            MyGZIPOutputStream(FileOutputStream(dest), Deflater.BEST_COMPRESSION).use { output ->
                input.copyTo(output)
            }
        }
    }
}
