/*
 * Gives the web resource code one static place to report events. Each method passes its arguments
 * unchanged to the IWebResTrack held in actual. Assigning actual turns reporting on, replacing it
 * redirects later events, and setting it back to null silences them, because every call goes
 * through a null-checked call that does nothing on null.
 */
package com.lorsato.webview.resource.track

import com.lorsato.webview.resource.bean.PackageBean

/**
 * Forwards each event to actual; with no actual set the events are dropped.
 */
object WebResTrack {

    /**
     * Read afresh on each event and never buffered, so events sent while it is null are lost
     * rather than replayed once it is set.
     */
    var actual: IWebResTrack? = null

    fun onCreateWebHostPage() {
        actual?.onCreateWebHostPage()
    }

    fun onException(e: Exception, msg: String) {
        actual?.onException(e, msg)
    }

    fun onDownloadPackageStart(pkg: PackageBean) {
        actual?.onDownloadPackageStart(pkg)
    }

    fun onDownloadPackageEnd(pkg: PackageBean, success: Boolean, costTime: Long) {
        actual?.onDownloadPackageEnd(pkg, success, costTime)
    }

    fun onTrigRequestConfig(trigger: String) {
        actual?.onTrigRequestConfig(trigger)
    }

    fun onRequestConfig(configUrl: String) {
        actual?.onRequestConfig(configUrl)
    }

    fun onSyncConfig(oldPackages: List<PackageBean>, newPackages: List<PackageBean>) {
        actual?.onSyncConfig(oldPackages, newPackages)
    }

    fun onVerifyPackageEnd(pkg: PackageBean, valid: Boolean) {
        actual?.onVerifyPackageEnd(pkg, valid)
    }

    fun onUnzipPackageStart(pkg: PackageBean) {
        actual?.onUnzipPackageStart(pkg)
    }

    fun onUnzipPackageEnd(pkg: PackageBean, success: Boolean, costTime: Long, failReason: String) {
        actual?.onUnzipPackageEnd(pkg, success, costTime, failReason)
    }

    fun onWebViewLoadUrl(pageUrl: String, costTime: Long) {
        actual?.onWebViewLoadUrl(pageUrl, costTime)
    }

    fun onWebViewPageStart(pageUrl: String, costTime: Long) {
        actual?.onWebViewPageStart(pageUrl, costTime)
    }

    fun onWebViewPageFirstFinish(
        pageUrl: String,
        costTime: Long,
        usedOffline: String,
        appName: String?,
        hasLocal: Boolean,
        localSwitch: Boolean,
        failReason: String,
        networkConnected: Boolean
    ) {
        // The arguments keep their declared order; swapping two of the Boolean or String arguments
        // would still compile and would mislabel the data without any error.
        actual?.onWebViewPageFirstFinish(
            pageUrl, costTime, usedOffline, appName, hasLocal, localSwitch, failReason, networkConnected
        )
    }

    fun onResourceLoadResult(
        url: String,
        interceptTime: Long,
        matchTime: Long,
        createFileTime: Long,
        returnResponseTime: Long,
        readStartTime: Long,
        loadFinishTime: Long
    ) {
        // The six timestamps are passed in their declared order; because all of them are Long, a
        // misordered argument would compile unnoticed.
        actual?.onResourceLoadResult(
            url, interceptTime, matchTime, createFileTime, returnResponseTime, readStartTime, loadFinishTime
        )
    }
}
