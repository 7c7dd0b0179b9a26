/*
 * Manages an on-disk cache of web resource packages laid out as web_cache/zip/<md5>.zip for
 * archives and web_cache/files/<md5> for unpacked contents. loadResourceFiles drives the main
 * path: check the cached archive, ask the downloader for a new one when that check fails, verify
 * it again, unpack into a <md5>_temp folder, add .gz copies of gzippable files, then rename the
 * folder to its md5 name. getUnCompletePackages tells which packages still need that work, while
 * removeTemp, removeExpiredFiles and clear prune the same tree. All paths derive from
 * cacheDirPath, so without a context most operations return null or false.
 */
package com.lorsato.webview.resource

import android.content.Context
import com.lorsato.webview.resource.bean.PackageBean
import com.lorsato.webview.resource.bean.ServerPackageBean
import com.lorsato.webview.resource.track.WebResTrack
import com.lorsato.webview.resource.utils.DigestUtils
import com.lorsato.webview.resource.utils.FileUtil
import com.lorsato.webview.resource.utils.FileUtil.deleteFile
import com.lorsato.webview.resource.utils.FileUtil.renameDirTo
import com.lorsato.webview.resource.utils.FileUtil.unzip
import com.lorsato.webview.resource.utils.LogR
import java.io.File

class WebResStorage(val context: Context?, private val downloader: WebResDownloader) {

    companion object {
        const val WEB_CACHE = "web_cache"
        const val ZIP = "zip"
        const val FILES = "files"
    }

    /**
     * Deletes leftovers of interrupted work: folders under files whose names end in _temp and
     * files under zip ending in .temp. Each deletion is wrapped on its own, so one failure does
     * not stop the rest.
     */
    fun removeTemp() {
        val cacheDir = cacheDirPath()
        if (cacheDir != null) {
            File(cacheDir + File.separator + FILES).takeIf { it.exists() && it.isDirectory }
                ?.listFiles()?.filter { file ->
                    file.name.endsWith("_temp")
                }?.forEach { tempDir ->
                    try {
                        if (tempDir.exists()) {
                            val deleted = deleteFile(tempDir)
                            LogR.d(msg = "delete:" + tempDir.absolutePath + " - " + deleted)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        WebResTrack.onException(e, "remove _Temp dir:" + tempDir.absolutePath)
                    }
                }
        }

        if (cacheDir != null) {
            File(cacheDir + File.separator + ZIP).takeIf { it.exists() && it.isDirectory }
                ?.listFiles()?.filter { file ->
                    file.name.endsWith(".temp")
                }?.forEach { tempZipFile ->
                    try {
                        if (tempZipFile.exists()) {
                            val deleted = deleteFile(tempZipFile)
                            LogR.d(msg = "delete:" + tempZipFile.absolutePath + " - " + deleted)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        WebResTrack.onException(e, "remove .zip.temp " + tempZipFile.absolutePath)
                    }
                }
        }
    }

    /**
     * Keeps only entries named after a server md5. For md5 "abc", zip/abc.zip and files/abc
     * survive, and everything else is deleted, including _temp folders. An empty server list, or
     * one without md5 values, wipes both folders.
     */
    fun removeExpiredFiles(server: List<ServerPackageBean>) {
        val md5Set = server.mapNotNull { it.md5 }.filter { it.isNotEmpty() }.toSet()
        val zipNameSet = md5Set.map { "$it.zip" }.toSet()
        val dirNameSet = md5Set.toSet()
        val cacheDir = cacheDirPath()

        if (cacheDir != null) {
            removeFilesByExcept(cacheDir + File.separator + ZIP, zipNameSet)
            removeFilesByExcept(cacheDir + File.separator + FILES, dirNameSet)
        }
    }

    private fun removeFilesByExcept(dirPath: String, fileNames: Set<String>) {
        try {
            // A missing directory yields null and nothing is deleted. A failure on one entry is
            // only printed, while a failure while listing the folder is also reported to
            // WebResTrack.
            File(dirPath).takeIf { it.exists() }?.listFiles()
                ?.filter { !fileNames.contains(it.name) }
                ?.forEach {
                    try {
                        if (it.exists()) {
                            val deleted = deleteFile(it)
                            LogR.d(msg = "delete:" + it.absolutePath + " - " + deleted)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            WebResTrack.onException(e, "removeFilesByExcept")
        }
    }

    /**
     * Returns null only when the cache directory cannot be resolved, which loadResourceFiles
     * treats as failure.
     */
    private fun zipFilePath(md5: String?): String? {
        val cacheDir = cacheDirPath()
        return if (cacheDir != null) {
            cacheDir + File.separator + ZIP + File.separator + md5 + ".zip"
        } else {
            null
        }
    }

    fun resourceDirPath(md5: String): String? {
        val cacheDir = cacheDirPath()
        return if (cacheDir != null) {
            cacheDir + File.separator + FILES + File.separator + md5
        } else {
            null
        }
    }

    private fun resourceTempDirPath(dirName: String): String? {
        val cacheDir = cacheDirPath()
        return if (cacheDir != null) {
            cacheDir + File.separator + FILES + File.separator + dirName + "_temp"
        } else {
            null
        }
    }

    /**
     * Yields <app cache dir>/web_cache, or null when context is null or the lookup throws. Every
     * other path in this class is built from it.
     */
    fun cacheDirPath(): String? {
        return try {
            context?.cacheDir?.absolutePath?.plus(File.separator + WEB_CACHE)
        } catch (e: Exception) {
            e.printStackTrace()
            WebResTrack.onException(e, "cacheDirPath")
            null
        }
    }

    /**
     * A zip is valid only if it is a regular file, its MD5 equals pkg.md5 and its length equals
     * pkg.size, unless pkg.size is 0, which skips the length check. A failing file is deleted by
     * default so the next load downloads it again. A missing file returns false and nothing is
     * deleted.
     */
    private fun isZipValid(pkg: PackageBean, deleteIfInvalid: Boolean = true): Boolean {
        var result = false

        //压缩包不存在的情况下走下载流程
        val zipFilePath = zipFilePath(pkg.md5)
        if (zipFilePath != null) {
            val zipFile = File(zipFilePath)
            if (zipFile.exists()) {
                //存在则校验大小和md5
                val zipFileMd5 = DigestUtils.md5(zipFile)
                if (LogR.debug) {
                    LogR.d(msg = zipFile.absolutePath + " " + zipFile.length() + "  md5:" + zipFileMd5)
                }

                // Example: pkg.size 0 with a matching digest passes, while pkg.size 1024 against a
                // 1000-byte file fails even when the digest matches.
                result = (zipFile.isFile
                        && (pkg.size == 0L || zipFile.length() == pkg.size)
                        && pkg.md5 == zipFileMd5)
                if (!result && deleteIfInvalid) {
                    deleteFile(zipFile)
                }
            }
        }
        return result
    }

    /**
     * Checks only that the md5 folder exists and has at least one top-level entry. A plain file or
     * an empty folder at that path is deleted and reported as invalid.
     */
    fun isResourceValid(pkg: PackageBean): Boolean {
        var valid = false
        val resourceDirPath = resourceDirPath(pkg.md5)
        if (resourceDirPath != null) {
            val md5Dir = File(resourceDirPath)
            if (md5Dir.exists()) {
                if (md5Dir.isDirectory) {
                    val list = md5Dir.list()
                    if (list != null && list.isNotEmpty()) {
                        //文件夹不为空才算有效
                        valid = true
                    }
                }

                if (!valid) {
                    deleteFile(md5Dir)
                }
            }
        }

        return valid
    }

    /**
     * Returns false when the cache directory is unknown. Otherwise every gzippable file anywhere
     * in the package folder must have a non-empty .gz sibling.
     */
    private fun isResourceGzipValid(pkg: PackageBean): Boolean {
        val resourceDirPath = resourceDirPath(pkg.md5)
        return if (resourceDirPath != null) {
            checkCssJsGzip(File(resourceDirPath))
        } else {
            false
        }
    }

    //检查css,js文件是否存在对应的.gz 文件
    private fun checkCssJsGzip(file: File?): Boolean {
        if (file == null) {
            return false
        }
        // Recurses depth-first and stops at the first gzippable file that lacks its .gz. An empty
        // folder and non-gzippable files count as passing, and any exception counts as failure.
        try {
            if (file.isDirectory) {
                val files = file.listFiles()
                for (file in files) {
                    val result = checkCssJsGzip(file)
                    if (!result) {
                        return false
                    }
                }
            } else {
                if (FileUtil.isCanGzipFile(file)) {
                    val gzipFile = File(file.absolutePath + ".gz")
                    if (gzipFile.exists() && gzipFile.isFile && gzipFile.length() > 0L) {
                    } else {
                        return false
                    }
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


    /*
    加载压缩包资源，
    注：压缩包先解压到单独的临时文件夹，再统一存放到以md5命名的文件夹下面
     */
    fun loadResourceFiles(pkg: PackageBean): Boolean {
        try {
            LogR.d(msg = "loadResourceFiles:" + pkg.md5 + " , " + pkg.cdnUrl)
            val zipFilePath = zipFilePath(pkg.md5)
            if (zipFilePath.isNullOrEmpty()) {
                return false
            }

            //如果压缩包无效，就重新下载
            if (!isZipValid(pkg, true)) {
                // The download writes straight to the final zip path. The result is then verified
                // again and reported to WebResTrack, because a finished download alone does not
                // prove the size and digest.
                val downloaded = downloader.downloadResZip(pkg, zipFilePath)
                if (!downloaded) {
                    return false
                }

                val zipValid = isZipValid(pkg)
                WebResTrack.onVerifyPackageEnd(pkg, zipValid)
                if (!zipValid) {
                    return false
                }
            }

            // Unpacking into <md5>_temp first means an interrupted unzip cannot leave a partial,
            // non-empty md5 folder that isResourceValid would accept.
            val tempDirPath = resourceTempDirPath(pkg.md5)
            WebResTrack.onUnzipPackageStart(pkg)
            // Timing starts here, so the reported duration covers unzip, gzip and rename together.
            val unzipStartTime = System.currentTimeMillis()

            val unzipped = unzip(zipFilePath, tempDirPath)
            if (!unzipped) {
                WebResTrack.onUnzipPackageEnd(pkg, false, System.currentTimeMillis() - unzipStartTime, "unzip to temp fail")
                return false
            }

            val md5Dir = resourceDirPath(pkg.md5)
            var tempFileDir: File? = null
            if (tempDirPath != null) {
                tempFileDir = File(tempDirPath)
            }

            //为css,js添加.gz文件
            if (tempFileDir != null) {
                // Gzipping runs before the rename so the .gz files already exist when the md5
                // folder appears. Otherwise isResourceGzipValid would reject the freshly loaded
                // package.
                gzipResourceFiles(tempFileDir)
            }

            //把临时目录重命名为md5目录
            val renamed = renameDirTo(tempFileDir?.absolutePath, md5Dir)

            if (tempDirPath != null) {
                // Removes the temp path whatever the rename result, so a failed rename does not
                // leave the folder for removeTemp to find later.
                deleteFile(File(tempDirPath))
            }
            WebResTrack.onUnzipPackageEnd(pkg, renamed, System.currentTimeMillis() - unzipStartTime, if (renamed) "" else "rename tempDir:$tempDirPath to md5Dir:$md5Dir fail")
            return renamed
        } catch (e: Exception) {
            e.printStackTrace()
            WebResTrack.onException(e, "loadResourceFiles")
            return false
        }
    }

    /**
     * Walks the tree depth-first and writes a <name>.gz next to each file that
     * FileUtil.isCanGzipFile accepts. Missing or unreadable entries are skipped silently.
     */
    private fun gzipResourceFiles(file: File) {
        if (!file.exists() || !file.canRead()) {
            return
        }

        if (file.isDirectory) {
            //如果是文件夹，遍历文件夹递归调用
            val files = file.listFiles()
            for (subFile in files) {
                gzipResourceFiles(subFile)
            }
        } else {
            if (FileUtil.isCanGzipFile(file)) {
                val source = file.absolutePath
                val dest = file.absolutePath + ".gz"
                FileUtil.gzip(source, dest)
            }
        }
    }

    /**
     * Returns the packages that still need loadResourceFiles. The checks short-circuit left to
     * right, so a bad zip skips the folder checks. They also have side effects: an invalid zip is
     * deleted, and an empty or non-directory md5 path is removed.
     */
    fun getUnCompletePackages(packages: List<PackageBean>): List<PackageBean> {
        return packages.filter {
            !(isZipValid(it, true) && isResourceValid(it) && isResourceGzipValid(it))
        }
    }


    /**
     * relativePath is appended as is, so a value with ".." segments can resolve outside the package
     * directory.
     */
    fun resourceFilePath(dirName: String, relativePath: String): String? {
        val resourceDirPath = resourceDirPath(dirName)
        return if (resourceDirPath != null) {
            resourceDirPath + File.separator + relativePath
        } else {
            null
        }
    }

    /**
     * Deletes the whole web_cache tree, both the archives and the unpacked folders.
     */
    fun clear() {
        val webCacheDir = cacheDirPath()
        if (webCacheDir != null) {
            deleteFile(File(webCacheDir))
        }
    }

}
