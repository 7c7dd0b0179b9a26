/*
 * Gray environment config that maps each EnvKey key to the gray API host, gateway and H5 page
 * URLs. Its config name is online, the same name Online reports. getConfig returns an empty string
 * for any key not in the map.
 */
package com.jg.base.env

import com.lorsato.debugkit.IConfig

//灰度常量
class Gray : IConfig {

    override fun getConfigName(): String {
        return "online"
    }

    private val hashMap = hashMapOf(
        EnvKey.EVN.key to "gray",
        EnvKey.API_HOST.key to "http://gray.mallapi.example",
        EnvKey.API_HOST_GATEWAY.key to "http://gw.gray.mallapi.example",
        EnvKey.HOME_H5.key to "https://cdn.storefront.example/activity/seller-shop_branch/gray/dist/index/index.html?hideBack=1&wvHideProgressBar=1#/",
        EnvKey.H5_PRIVACY.key to "https://cdn.storefront.example/activity/seller-shop_branch/gray/dist/login/index.html?#/app-privacy",
        EnvKey.H5_SERVICE.key to "https://cdn.storefront.example/activity/seller-shop_branch/gray/dist/login/index.html?#/app-service"
    )

    override fun getConfig(key: String): String {
        return if (hashMap.containsKey(key)) {
            hashMap[key] ?: ""
        } else {
            ""
        }
    }

}
