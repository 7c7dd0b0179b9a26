/*
 * Resolves the cached-picture folder "Ark/pic/cachePicture" through FileUtil, returning it as a
 * File or as its absolute path.
 */
package com.jg.base.utils

import android.content.Context
import com.lorsato.utils.storage.FileUtil
import java.io.File

object FilePathHelper {

    private const val CACHE_FILE_PATH = "Ark"

    private const val CACHE_IMAGE_FILE_PATH = "pic/cachePicture"

    fun getCacheImageFilePath(context: Context?): String? {
        return getCacheImageFile(context)?.absolutePath
    }

    fun getCacheImageFile(context: Context?): File? {
        // The context is force-unwrapped, so a null context throws here despite the nullable
        // parameter type.
        return FileUtil.getFile(context!!, CACHE_FILE_PATH + File.separator + CACHE_IMAGE_FILE_PATH)
    }
}
