/*
 * Holds a server resource response: Android local-package switches, blacklists and offline package
 * entries, each nullable.
 */
package com.lorsato.webview.resource.bean

class ServerResBean {
    var fxjAndroidLocalPackageSwitch: Boolean? = null
    var hykAndroidLocalPackageSwitch: Boolean? = null

    /**
     * 黑名单
     */
    var hykAndroidBlacklist: List<String>? = null

    /**
     * 黑名单
     */
    var fxjAndroidBlacklist: List<String>? = null
    /**
     * Stays null unless the response sets it.
     */
    var packages: List<ServerPackageBean>? = null
}
