package com.lorsato.webview.resource.bean

/**
 * 接口返回的离线包对象
 */
data class ServerPackageBean(
        val appId: String? = null,
        val version: String? = null,
        val appName: String? = null,
        val cdnUrl: String? = null,
        val environment: String? = null,
        val fxjAndroidUseLocalPackageSwitch: Boolean? = null,
        val fxjIosUseLocalPackageSwitch: Boolean? = null,
        val hykAndroidUseLocalPackageSwitch: Boolean? = null,
        val hykIosUseLocalPackageSwitch: Boolean? = null,
        val md5: String? = null,
        val pathRules: List<String>? = null,
        val priority: Int? = null,
        val remoteUrls: List<String>? = null,
        val size: Long? = null
)
