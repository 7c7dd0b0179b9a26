/*
 * Reads environment values from DebugKitManager's current config, looked up by EnvKey. Each
 * property is a getter, so its value follows a config switch at once. A missing key yields an
 * empty string.
 */
package com.jg.base.env

import com.lorsato.debugkit.DebugKitManager

object AppConfig {

    private fun getConfig(key: String): String {
        return DebugKitManager.getInstance().currentConfig.getConfig(key) ?: ""
    }

    val evn: String get() = getConfig(EnvKey.EVN.key)
    val apiHost: String get() = getConfig(EnvKey.API_HOST.key)
    val apiHostGateway: String get() = getConfig(EnvKey.API_HOST_GATEWAY.key)
    val homeUrl: String get() = getConfig(EnvKey.HOME_H5.key)
    val privacyUrl: String get() = getConfig(EnvKey.H5_PRIVACY.key)
    val serviceUrl: String get() = getConfig(EnvKey.H5_SERVICE.key)

}
