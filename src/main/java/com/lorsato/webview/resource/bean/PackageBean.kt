package com.lorsato.webview.resource.bean

/**
 * 包对象
 */
data class PackageBean (
        var appName: String = "",
        var appId: String = "",
        var version: String = "",
        var md5: String = "",
        var cdnUrl: String = "",
        var pathRules: List<String> = emptyList(),
        var remoteUrls: List<String> = emptyList(),
        var size: Long = 0,
        var priority: Int = 0,
        var useLocal: Boolean = false
)
