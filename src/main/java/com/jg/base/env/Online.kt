/*
 * Production config that JGApplication selects as the current one. It maps each EnvKey key to
 * HTTPS API host, gateway and H5 URLs under the name online. The privacy and service links differ
 * only in their hash route, and unknown keys give an empty string.
 */
package com.jg.base.env

import com.lorsato.debugkit.IConfig

//线上常量
class Online : IConfig {

    override fun getConfigName(): String {
        return "online"
    }

    private val hashMap = hashMapOf(
        EnvKey.EVN.key to "online",
        EnvKey.API_HOST.key to "https://app.mallapi.example",
        EnvKey.API_HOST_GATEWAY.key to "https://api.mallapi.example",
        EnvKey.HOME_H5.key to "https://cdn.storefront.example/activity/seller-shop/dist/index/index.html?hideBack=1&wvHideProgressBar=1#/",
        EnvKey.H5_PRIVACY.key to "https://cdn.storefront.example/activity/seller-shop/dist/login/index.html#/app-privacy",
        EnvKey.H5_SERVICE.key to "https://cdn.storefront.example/activity/seller-shop/dist/login/index.html#/app-service"
    )

    override fun getConfig(key: String): String {
        return if (hashMap.containsKey(key)) {
            hashMap[key] ?: ""
        } else {
            ""
        }
    }

}
