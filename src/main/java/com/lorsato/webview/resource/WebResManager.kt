/*
 * Keeps one app-wide manager that syncs a remote config of offline web packages and downloads or
 * unpacks those packages so pages can be served from them. Start, network and session events call
 * doWork, which queues run on a thread pool. While any WebSession is active, run only sets
 * pendingWork, and onSessionRemove replays it later. A compare-and-set on workStatus lets one run
 * proceed at a time: it fetches and parses the config, validates and saves the packages through
 * WebResKV, fills the in-memory list that matchPackageBean reads, then loads incomplete packages
 * by priority. init must come first; until then doWork does nothing and canReadResource and
 * storage return false and null.
 */
package com.lorsato.webview.resource

import android.app.Activity
import android.content.Context

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.lorsato.utils.pm.PackageUtil
import com.lorsato.webview.resource.bean.PackageBean
import com.lorsato.webview.resource.bean.ServerPackageBean
import com.lorsato.webview.resource.bean.ServerResBean
import com.lorsato.webview.resource.preview.WebResPreview
import com.lorsato.webview.resource.track.WebResTrack
import com.lorsato.webview.resource.utils.GsonUtil
import com.lorsato.webview.resource.utils.LogR
import com.lorsato.webview.resource.utils.network.NetMonitor
import com.lorsato.webview.resource.utils.network.NetworkCallback

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements the network and session callbacks so it receives its own triggers, and Runnable so
 * this same instance is what doWork submits.
 */
class WebResManager private constructor() : NetworkCallback, SessionCallback, Runnable {

    companion object {
        // 空闲
        private const val IDLE = 1
        // 正在请求配置，此时不可读取资源
        private const val WORKING = 2
        // 配置已同步，正在下载或解压资源包
        private const val COMPLETE = 3

        /**
         * Created on first access under a lock, so concurrent callers get the same instance.
         */
        val instance: WebResManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebResManager()
        }
    }

    private var config: WebResManagerConfig? = null
    private var context: Context? = null
    private lateinit var downloader: WebResDownloader
    /**
     * Reads context and the lateinit downloader on first access, so it must not be touched before
     * init assigns downloader, or the access throws.
     */
    private val resStorage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WebResStorage(context, downloader) }
    private val netMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetMonitor(context) }

    @Volatile
    private var threadCount = 0
    /**
     * Each new pool thread is named with the next value of threadCount.
     */
    private var executor: Executor = Executors.newCachedThreadPool { r ->
        Thread(r, "web_res_thread_${threadCount++}")
    }
    /**
     * Moves IDLE to WORKING in run, then COMPLETE once the config is saved, and back to IDLE when
     * the work ends or fails.
     */
    private val workStatus = AtomicInteger(IDLE)

    /**
     * Set when run found an active session and skipped its work; onSessionRemove clears it and
     * runs the work once.
     */
    @Volatile
    var pendingWork = false

    @Volatile
    private var isInit = false
    /**
     * Copy-on-write, so matchPackageBean can iterate while run clears and refills the list.
     */
    private val packages: MutableList<PackageBean> = CopyOnWriteArrayList()

    @Volatile
    var globalUse = false

    /**
     * Becomes false when the last config request or parse produced nothing.
     */
    @Volatile
    var requestConfigSuccess = true


    /**
     * 正在下载或解压的包的md5
     */
    private var executingMD5s: CopyOnWriteArraySet<String> = CopyOnWriteArraySet()

    /**
     * Only the first call takes effect; later calls return early and ignore their config. Only the
     * application context is kept.
     */
    fun init(context: Context, config: WebResManagerConfig) {
        LogR.d(msg = "WebResManager config")
        if (isInit) {
            return
        }
        this.config = config
        LogR.debug = config.debug
        WebResTrack.actual = config.track
        isInit = true
        this.context = context.applicationContext
        this.downloader = WebResDownloader(config.retrofit)
        globalUse = false
        requestConfigSuccess = true
        packages.clear()
        executingMD5s.clear()
        netMonitor.start(this)
        WebSessionResRecord.addCallback(this)
    }

    fun getContext() = context

    /**
     * True in IDLE and COMPLETE, so resources stay readable while packages download but not while
     * the config is being replaced.
     */
    fun canReadResource(): Boolean {
        if (!isInit) {
            return false
        }
        return workStatus.get() != WORKING
    }

    val storage: WebResStorage? get() {
        if (!isInit) {
            return null
        }
        return resStorage
    }

    fun onAppColdStart() {
        LogR.d(msg = "do work onAppColdStart")
        WebResTrack.onTrigRequestConfig("冷启动")
        doWork()
    }

    fun onAppHotStart() {
        LogR.d(msg = "do work onAppHotStart")
        WebResTrack.onTrigRequestConfig("热启动")
        doWork()
    }

    override fun onNetworkConnectionChange(pre: Boolean, cur: Boolean) {
        LogR.d(msg = "onNetworkConnectionChange pre:$pre cur:$cur")
        // Only an offline-to-online change triggers work; losing the network does nothing.
        if (!pre && cur) {
            WebResTrack.onTrigRequestConfig("无网到有网")
            doWork()
        }
    }

    /**
     * Replays deferred work only when the last session is gone and a run was skipped. The flag is
     * cleared first, so later removals do not repeat it.
     */
    override fun onSessionRemove(session: WebSession) {
        if (LogR.debug) {
            LogR.d("web_res", "onSessionRemove Thread: ${Thread.currentThread()}")
        }
        if (WebSessionResRecord.hasSession()) {
            return
        }
        if (!pendingWork) {
            return
        }
        pendingWork = false
        WebResTrack.onTrigRequestConfig("所有拦截任务完成")
        doWork()
    }

    fun doWork() {
        if (!isInit) {
            return
        }
        executor.execute(this)
    }

    override fun run() {
        if (LogR.debug) {
            LogR.d("web_res", "run Thread: ${Thread.currentThread()}")
        }
        if (WebSessionResRecord.hasSession()) {
            pendingWork = true
            LogR.d("web_res", "hasSession , so pending Work")
            return
        }
        // A run that loses this race returns without setting pendingWork, so its trigger is
        // dropped rather than queued.
        if (!workStatus.compareAndSet(IDLE, WORKING)) {
            return
        }
        //删除临时文件
        resStorage.removeTemp()
        //记录旧的本地配置
        val oldPackages = WebResKV.loadAllList(context)
        //请求远端配置
        val configUrl = config?.configUrl ?: ""
        WebResTrack.onRequestConfig(configUrl)
        // A failed download becomes an empty string, which Gson parses to null, so it takes the
        // failure branch below.
        val json = downloader.downloadUrlToString(configUrl) ?: ""
        var res: ServerResBean? = null
        try {
            res = GsonUtil.gson.fromJson(json, object : TypeToken<ServerResBean>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        // On failure the switch turns off and the in-memory list falls back to the previously
        // saved packages, so URL matching keeps working.
        if (res == null) {
            //由于请求失败导致功能全关
            globalUse = false
            requestConfigSuccess = false
            packages.clear()
            packages.addAll(oldPackages)
            workStatus.set(IDLE)
            return
        }
        val serverPackages = res.packages ?: emptyList()
        requestConfigSuccess = true
        //删除过期文件
        resStorage.removeExpiredFiles(serverPackages)
        val localPackages = serverToLocalPackages(serverPackages)
        // Stored config is wiped before the new values are written, so packages dropped by the
        // server do not linger.
        WebResKV.clear(context)
        // This local value shadows the property; the property is set only after everything is
        // saved.
        val globalUse = convertGlobalUse(res)
        WebResKV.saveGlobalUse(context, globalUse)
        val blackVersionList = convertBlackVersionList(res)
        WebResKV.saveBlackList(context, blackVersionList)
        WebResKV.savePackages(context, localPackages)
        WebResTrack.onSyncConfig(oldPackages, localPackages)

        packages.clear()
        packages.addAll(localPackages)

        //需要等本地配置记录完再启用h5包
        this@WebResManager.globalUse = globalUse && !isBlackVersion(blackVersionList)
        //获取需要下载或要解压的文件
        val unCompletePackages = resStorage.getUnCompletePackages(localPackages)
        // A new set is assigned, so isDownloadOrUnzipMD5 is true for each pending md5 until its
        // load call returns.
        executingMD5s = CopyOnWriteArraySet(unCompletePackages.map { it.md5 })
        workStatus.set(COMPLETE)
        // Ascending priority: packages with priorities 2, 0 and 1 load in the order 0, 1, 2.
        for (packageBean in unCompletePackages.sortedBy { it.priority }) {
            resStorage.loadResourceFiles(packageBean)
            executingMD5s.remove(packageBean.md5)
        }

        workStatus.set(IDLE)
    }

    private fun serverToLocalPackages(serverPackages: List<ServerPackageBean>): List<PackageBean> {
        val localPackages = mutableListOf<PackageBean>()
        for (serverPackage in serverPackages) {
            serverToLocalPackage(serverPackage)?.let {
                localPackages.add(it)
            }
        }
        return localPackages
    }

    /**
     * Fills defaults for missing fields, then returns null if appId, md5, cdnUrl, remoteUrls or
     * pathRules is empty, so a package with no path rules is dropped. useLocal reads the switch of
     * the configured sub-business type and is false for any other type.
     */
    private fun serverToLocalPackage(server: ServerPackageBean): PackageBean? {
        val packageBean = PackageBean()
        packageBean.appName = server.appName ?: ""
        packageBean.appId = server.appId ?: ""
        packageBean.version = server.version ?: "未知"
        packageBean.md5 = server.md5 ?: ""
        packageBean.cdnUrl = server.cdnUrl ?: ""
        packageBean.remoteUrls = server.remoteUrls ?: emptyList()
        packageBean.pathRules = server.pathRules ?: emptyList()
        packageBean.priority = server.priority ?: 0
        packageBean.useLocal = when {
            isArk() -> server.fxjAndroidUseLocalPackageSwitch ?: false
            isHyk() -> server.hykAndroidUseLocalPackageSwitch ?: false
            else -> false
        }
        packageBean.size = server.size ?: 0
        if (packageBean.appId.isEmpty() ||
            packageBean.md5.isEmpty() ||
            packageBean.cdnUrl.isEmpty() ||
            packageBean.remoteUrls.isEmpty() ||
            packageBean.pathRules.isEmpty()
        ) {
            return null
        }
        return packageBean
    }

    private fun isArk() = config?.subBizType == SubBizType.ARK

    private fun isHyk() = config?.subBizType == SubBizType.HYK

    /**
     * isInit stays true, so a later init call returns early and does not restart the monitor.
     */
    fun release() {
        packages.clear()
        executingMD5s.clear()
        netMonitor.release()
    }

    fun isDownloadOrUnzipMD5(md5: String): Boolean {
        return executingMD5s.contains(md5)
    }

    /**
     * Returns the first package, in list order, whose remote URL is a prefix of pageUrl; an empty
     * list or a null pageUrl yields null.
     */
    fun matchPackageBean(pageUrl: String?): PackageBean? {
        if (pageUrl == null) {
            return null
        }
        for (item in packages) {
            for (remoteUrl in item.remoteUrls) {
                if (pageUrl.startsWith(remoteUrl)) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Reads the saved config, not the in-memory list.
     */
    fun getPackageBeans() = WebResKV.loadAllList(context)

    /**
     * debug专用
     */
    fun debugClear() {
        WebResKV.clear(context)
        resStorage.clear()
    }

    /**
     * 是否有本地包开关
     */
    private fun convertGlobalUse(res: ServerResBean?): Boolean {
        // Only ARK reads the fxj switch; HYK or an unset config reads the hyk switch.
        return if (isArk()) {
            res?.fxjAndroidLocalPackageSwitch ?: false
        } else {
            res?.hykAndroidLocalPackageSwitch ?: false
        }
    }

    /**
     * 是否黑名单版本
     */
    private fun isBlackVersion(blackList: List<String>): Boolean {
        // Without a context or a version name, the app counts as not blacklisted.
        val versionName = context?.let { PackageUtil.getVersionName(it) } ?: return false
        return blackList.contains(versionName)
    }

    /**
     * 黑名单版本列表
     */
    private fun convertBlackVersionList(res: ServerResBean?): List<String> {
        return if (isArk()) {
            // Null entries from the server list are dropped before comparing.
            res?.fxjAndroidBlacklist?.filterNotNull() ?: emptyList()
        } else {
            res?.hykAndroidBlacklist?.filterNotNull() ?: emptyList()
        }
    }

    fun preview(activity: Activity?) {
        WebResPreview.preview(activity, config?.previewUrl)
    }

}

/**
 * WebSession and WebViewHelper call WebResManager.getInstance(); a companion member of that name would
 * clash with the JVM getter of instance, so it is an extension.
 */
fun WebResManager.Companion.getInstance(): WebResManager = WebResManager.instance
