/*
 * Declares the callbacks for web resource events: package download, verification and unzip, config
 * triggers, requests and syncs, WebView page timings, per-resource load timings and exceptions.
 * WebResTrack holds one implementation and passes each event to it unchanged, so adding an event
 * takes a method here and a forwarding method there.
 */
package com.lorsato.webview.resource.track

import com.lorsato.webview.resource.bean.PackageBean

/**
 * Receives the web resource events that WebResTrack forwards; set through WebResManagerConfig.track.
 */
interface IWebResTrack {
    fun onCreateWebHostPage()

    fun onException(e: Exception, msg: String)

    fun onDownloadPackageStart(pkg: PackageBean)

    fun onDownloadPackageEnd(pkg: PackageBean, success: Boolean, costTime: Long)

    fun onTrigRequestConfig(trigger: String)

    fun onRequestConfig(configUrl: String)

    fun onSyncConfig(oldPackages: List<PackageBean>, newPackages: List<PackageBean>)

    fun onVerifyPackageEnd(pkg: PackageBean, valid: Boolean)

    fun onUnzipPackageStart(pkg: PackageBean)

    fun onUnzipPackageEnd(pkg: PackageBean, success: Boolean, costTime: Long, failReason: String)

    fun onWebViewLoadUrl(pageUrl: String, costTime: Long)

    fun onWebViewPageStart(pageUrl: String, costTime: Long)

    /**
     * All of the page's load context arrives in this single call; appName may be null, and every
     * other argument is non-null.
     */
    fun onWebViewPageFirstFinish(
        pageUrl: String,
        costTime: Long,
        usedOffline: String,
        appName: String?,
        hasLocal: Boolean,
        localSwitch: Boolean,
        failReason: String,
        networkConnected: Boolean
    )

    fun onResourceLoadResult(
        url: String,
        interceptTime: Long,
        matchTime: Long,
        createFileTime: Long,
        returnResponseTime: Long,
        readStartTime: Long,
        loadFinishTime: Long
    )
}
