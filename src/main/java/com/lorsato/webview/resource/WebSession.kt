/*
 * Ties one WebView page load to an offline resource package and serves matching requests from
 * local files. loadUrl decides once per load whether a package may be used and stores that
 * MatchResultBean. When a package is chosen it also registers the session in WebSessionResRecord,
 * and only then starts the WebView load. intercept reads the stored result for each request, maps
 * the URL onto a file in the package, and returns a response whose stream reports back through
 * onResourceLoad, which joins its timings with those kept in hitResources. onPageFinished reports
 * once and onViewDestroy unregisters the session.
 */
package com.lorsato.webview.resource

import android.net.Uri
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.MimeTypeMap
import com.tencent.smtt.sdk.WebView
import com.lorsato.utils.net.NetworkUtil
import com.lorsato.webview.resource.bean.PackageBean
import com.lorsato.webview.resource.track.WebResTrack
import com.lorsato.webview.resource.utils.FileUtil
import com.lorsato.webview.resource.utils.GsonUtil
import com.lorsato.webview.resource.utils.LogR
import java.io.File
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * hostAttachTime is subtracted from a System.currentTimeMillis reading in loadUrl, so it must come
 * from the same clock for the reported delay to make sense.
 */
class WebSession(
    private var webView: WebView?,
    private val pageUrl: String,
    private var hostAttachTime: Long
) {
    /**
     * Null until loadUrl runs; afterwards a non-null packageBean inside it is the one switch that
     * lets intercept serve local files and marks the session as registered.
     */
    private var matchResult: MatchResultBean? = null
    /**
     * -1 means not yet set; onHtmlStart subtracts loadUrlTime, so an HTML request seen before
     * loadUrl reports a delay measured from -1.
     */
    private var loadUrlTime = -1L
    private var htmlStartTime = -1L
    /**
     * Not reset by loadUrl, so calling loadUrl again on the same session sends no second finish
     * report.
     */
    private var isPageFinishTracked = false // 页面首次finish耗时统计标志

    /**
     * 记录当前session中命中资源缓存的资源路径，key：资源url；value：命中资源的各阶段时间
     */
    private var hitResources = ConcurrentHashMap<String, HitResourceBean>()

    companion object {
        /**
         * 创建WebSession
         */
        fun create(webView: WebView?, pageUrl: String, hostAttachTime: Long): WebSession {
            return WebSession(webView, pageUrl, hostAttachTime)
        }
    }

    /**
     * 加载url
     */
    fun loadUrl() {
        // Clearing hits first keeps timings from a previous load from being reported against this
        // one; onResourceLoad skips any url no longer in the map.
        hitResources.clear()
        htmlStartTime = -1
        loadUrlTime = System.currentTimeMillis()
        // Reported delay is the gap between host attach and this load, e.g. attach at 1000 and
        // load at 1250 gives 250.
        WebResTrack.onWebViewLoadUrl(pageUrl, loadUrlTime - hostAttachTime)
        val result = matchPackage()
        if (LogR.debug) {
            LogR.d(msg = "matchPackage result:" + GsonUtil.toJson(result))
        }
        // Stored before the WebView starts loading so intercept, which may fire as soon as loading
        // begins, already sees the decision.
        matchResult = result
        // Only sessions that will serve local files are recorded; onViewDestroy removes under the
        // same condition, keeping add and remove paired.
        result.packageBean?.let {
            WebSessionResRecord.addSession(this)
        }
        webView?.loadUrl(pageUrl)
    }

    /**
     * 匹配对应的资源包
     */
    private fun matchPackage(): MatchResultBean {
        // Checks run in order and stop at the first failure, leaving hasLocal false and
        // packageBean null, with failReason naming the failed step.
        val result = MatchResultBean()
        result.hasLocal = false
        if (webView == null || pageUrl.isEmpty()) {
            result.failReason = "webView or pageUrl is null"
            return result
        }
        if (!WebResManager.getInstance().canReadResource()) {
            result.failReason = "同步配置中，不允许访问资源"
            return result
        }
        if (!WebResManager.getInstance().requestConfigSuccess) {
            result.failReason = "请求配置失败，暂不使用离线资源"
            return result
        }
        if (!WebResManager.getInstance().globalUse) {
            result.failReason = "全局配置：关"
            return result
        }
        val packageBean = WebResManager.getInstance().matchPackageBean(pageUrl)
        if (packageBean == null) {
            result.failReason = "pageUrl未匹配到资源包"
            return result
        }
        // From here hasLocal is true even if the package is then rejected, so the finish report
        // can tell "no package matched" apart from "package not usable".
        result.hasLocal = true
        result.localSwitch = packageBean.useLocal
        val localSwitch = packageBean.useLocal //开关是否打开
        // Both pathRules and md5 are needed: intercept strips a rule prefix from the URL and asks
        // storage for the file under the package md5.
        val rulesOK =
            !(packageBean.pathRules.isNullOrEmpty() || packageBean.md5.isNullOrEmpty()) // 资源配置是否正常
        val replaceMD5 = WebResManager.getInstance().isDownloadOrUnzipMD5(packageBean.md5) // 是否正在下载或者解压资源包
        val storage = WebResManager.getInstance().storage
        val fileReady = storage != null && storage.isResourceValid(packageBean)
        // All four conditions must hold; e.g. switch on and files ready, but a download or unzip
        // of this md5 in progress still disables local use.
        val enable = localSwitch && rulesOK && !replaceMD5 && fileReady
        // Reasons are tested in the same order as the conditions, so the first one that failed is
        // the one reported.
        result.failReason = when {
            enable -> "资源可用"
            !localSwitch -> "匹配到资源包,但localSwitch配置off"
            !rulesOK -> "匹配到资源包,localSwitch配置on,但config的pathRules或者md5为空"
            replaceMD5 -> "匹配到资源包,localSwitch配置on,但正在下载或者解压资源包"
            !fileReady -> "匹配到资源包,localSwitch配置on,但本地资源文件不可用"
            else -> "未知"
        }
        // packageBean is set only when usable; this is the value intercept, mountLocalInfoOnWindow
        // and onPageFinished test.
        if (enable) {
            result.packageBean = packageBean
        }
        return result
    }

    /**
     * 加载html开始
     */
    private fun onHtmlStart(view: WebView?) {
        // Called from intercept on every HTML request, so a later HTML request overwrites the
        // start time and reports again.
        htmlStartTime = System.currentTimeMillis()
        WebResTrack.onWebViewPageStart(pageUrl, htmlStartTime - loadUrlTime)
    }

    /**
     * 将本地资源信息挂在window对象上
     */
    fun mountLocalInfoOnWindow(view: WebView?) {
        try {
            // Without a usable package the global is still assigned an empty string, so page
            // scripts find it defined.
            if (matchResult == null || matchResult?.packageBean == null) {
                view?.evaluateJavascript("window.__JL_APP_WEBVIEW_LOCAL_INFO__ = ''", null)
                return
            }
            val packageBean = matchResult?.packageBean
            packageBean?.let {
                val map = mutableMapOf<String, Any?>()
                map["appName"] = packageBean.appName
                map["useLocal"] = packageBean.useLocal
                map["pathRules"] = packageBean.pathRules
                // The JSON is placed inside single quotes in the script, so the page receives it
                // as a string and must parse it itself.
                val localInfo = GsonUtil.toJson(map)
                localInfo?.let {
                    LogR.d(msg = "window.__JL_APP_WEBVIEW_LOCAL_INFO__ = '$localInfo'")
                    view?.evaluateJavascript("window.__JL_APP_WEBVIEW_LOCAL_INFO__ = '$localInfo'", null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 页面首次加载完成耗时追踪埋点，只上报一次
     */
    fun onPageFinished(view: WebView?, url: String?) {
        try {
            // Cost is measured from loadUrlTime, which stays -1 if loadUrl never ran.
            val finishTime = System.currentTimeMillis()
            val costTime = finishTime - loadUrlTime
            if (isPageFinishTracked) return
            isPageFinishTracked = true
            // The flag is set before this check, so when loadUrl never ran nothing is reported and
            // later finishes report nothing either.
            matchResult?.let {
                val usedOffline = if (it.packageBean != null) {
                    "local"
                } else {
                    "online"
                }
                val networkConnected = NetworkUtil.isNetworkConnected(view?.context)
                WebResTrack.onWebViewPageFirstFinish(
                    pageUrl, costTime,
                    usedOffline,
                    it.packageBean?.appName,
                    it.hasLocal,
                    it.localSwitch,
                    it.failReason,
                    networkConnected
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * WebView销毁的时候调用
     */
    fun onViewDestroy() {
        hitResources.clear()
        matchResult?.let {
            if (it.packageBean != null) {
                // Removal also fires the record's callback, which is how other code learns that a
                // local-resource session ended.
                WebSessionResRecord.removeSession(this)
            }
        }
    }

    /**
     * 拦截资源请求，并返回本地磁盘中的静态资源内容
     */
    fun intercept(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Taken first so the hit's interceptTime covers URL trimming, rule matching and file
        // checks.
        val interceptTime = System.currentTimeMillis()
        var response: WebResourceResponse? = null
        var gzip = false
        try {
            val uri = request?.url ?: return null
            // 截取到.html为止
            var url = uri.buildUpon().clearQuery().fragment(null).build().toString()
            // Query strings and fragments are dropped before rule matching and file lookup, and
            // everything after the first ".html" is cut off. A URL whose ".html" sits at index 0
            // is not treated as a page.
            val htmlIndex = url.indexOf(".html")
            if (htmlIndex > 0) {
                url = url.substring(0, htmlIndex + 5)
            }
            val isHtml = htmlIndex > 0
            if (isHtml) {
                onHtmlStart(view)
            }
            // HTML start is recorded before this check, so page timing is tracked even for
            // sessions without a usable package.
            val packageBean = matchResult?.packageBean ?: return null
            val storage = WebResManager.getInstance().storage ?: return null
            // 匹配路径
            var matchRoot: String? = null
            // The first matching rule in list order wins, so with rules "x/" and "x/app/" listed
            // in that order, "x/" is used for "x/app/a.js".
            for (rule in packageBean.pathRules) {
                if (url.startsWith(rule)) {
                    matchRoot = rule
                    break
                }
            }
            // 从磁盘上获取资源文件
            var file: File? = null
            if (matchRoot != null) {
                // relativePath is the URL minus the rule prefix, e.g. rule "x/app/" and URL
                // "x/app/js/a.js" give "js/a.js", which storage resolves for the package md5.
                val relativePath = url.substring(matchRoot.length)
                val nativeFileUrl =
                    storage.resourceFilePath(packageBean.md5, relativePath)
                if (nativeFileUrl != null) {
                    // For names FileUtil accepts as gzip-able, a non-empty sibling with ".gz"
                    // appended is preferred and streamed through MonitorGZipInputStream; otherwise
                    // the plain file is used.
                    if (FileUtil.isCanGzipFileByName(nativeFileUrl)) {
                        val gzipFile = File("$nativeFileUrl.gz")
                        if (gzipFile.exists() && gzipFile.isFile && gzipFile.length() > 0) {
                            file = gzipFile
                            gzip = true
                        } else {
                            file = File(nativeFileUrl)
                        }
                    } else {
                        file = File(nativeFileUrl)
                    }
                }
            }
            // A missing or empty file returns null, so the WebView loads the resource itself.
            if (file != null && file.isFile && file.exists() && file.length() > 0) {
                val hit = HitResourceBean()
                hit.interceptTime = interceptTime
                hit.matchTime = System.currentTimeMillis()
                // Keyed by the trimmed url, so requests differing only in query or fragment share
                // one entry and the later one overwrites the earlier timings.
                hitResources[url] = hit
                val mime: String = getMime(url)
                val encoding: String = getEncoding(request)
                val inputStream: InputStream = if (gzip) {
                    // Each stream gets a callback that passes the stream's own time to
                    // onResourceLoad with the same trimmed url, closing the timing for this hit.
                    MonitorGZipInputStream(file) { onResourceLoad(url, it) }
                } else {
                    MonitorFileInputStream(file) { onResourceLoad(url, it) }
                }
                hitResources[url]?.createFileTime = System.currentTimeMillis()
                val webResourceResponse = WebResourceResponse(
                    mime,
                    encoding,
                    inputStream
                )
                val header: MutableMap<String, String> = LinkedHashMap()
                // Wildcard CORS and Timing-Allow-Origin headers let pages on other origins use
                // these responses and read their resource timings.
                header["Access-Control-Allow-Origin"] = "*"
                // HTML gets max-age=0 so the page is revalidated on each load, while other assets
                // may be cached for 2592000 seconds, i.e. 30 days.
                header["Cache-Control"] = if (isHtml) "max-age=0" else "max-age=2592000"
                header["Timing-Allow-Origin"] = "*"
                webResourceResponse.setResponseHeaders(header)
                response = webResourceResponse
                hitResources[url]?.returnResponseTime = System.currentTimeMillis()
                return webResourceResponse
            } else {
                return null
            }
        } catch (e: Exception) {
            // Any failure is reported and null returned, so the WebView falls back to loading the
            // request itself.
            e.printStackTrace()
            WebResTrack.onException(e, "webResource intercept:" + request?.url)
            return null
        } finally {
            // Runs on every path, including the early null returns, where response is still null
            // and the request logs as a miss.
            if (LogR.debug) {
                LogR.d(
                    msg = "hitResource:" + (response != null) + " , gzip:" + gzip + " ,  " + request?.url + " " + Thread.currentThread()
                )
            }
        }
    }

    private fun onResourceLoad(url: String, createFileTime: Long) {
        val loadFinishTime = System.currentTimeMillis()
        // Returns without reporting when loadUrl or onViewDestroy cleared the entry before the
        // stream finished.
        val hit: HitResourceBean = hitResources[url] ?: return
        WebResTrack.onResourceLoadResult(
            url,
            hit.interceptTime,
            hit.matchTime,
            hit.createFileTime,
            hit.returnResponseTime,
            createFileTime,
            loadFinishTime
        )
    }

    private fun getMime(url: String): String {
        val ext = MimeTypeMap.getFileExtensionFromUrl(url)
        var mime: String? = null
        if (ext != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        }
        if (!mime.isNullOrEmpty()) {
            return mime
        }
        val uri = Uri.parse(url)
        val path = uri.path ?: ""
        var mimeType = "*/*"
        if (path.endsWith(".css")) {
            mimeType = "text/css"
        } else if (path.endsWith(".js")) {
            mimeType = "application/x-javascript"
        } else if (path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".png") || path
                .endsWith(".jpeg") || path.endsWith(".webp") || path.endsWith(".bmp")
        ) {
            mimeType = "image/*"
        }
        return mimeType
    }

    private fun getEncoding(request: WebResourceRequest): String {
        return ""
    }
}
