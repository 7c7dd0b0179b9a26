/*
 * Daily environment config that maps each EnvKey key to the daily API host, gateway and H5 page
 * URLs, reported under the config name daily. getConfig returns an empty string for any key not in
 * the map, and its parameter also accepts null, which likewise yields an empty string.
 */
package com.jg.base.env

import com.lorsato.debugkit.IConfig

//Daily常量
class Daily : IConfig {

    override fun getConfigName(): String {
        return "daily"
    }

    private val hashMap = hashMapOf(
        EnvKey.EVN.key to "daily",
        EnvKey.API_HOST.key to "http://daily.mallapi.example",
        EnvKey.API_HOST_GATEWAY.key to "http://gw.daily.mallapi.example",
        EnvKey.HOME_H5.key to "https://cdn.storefront.example/activity/seller-shop_branch/daily/dist/index/index.html?hideBack=1&wvHideProgressBar=1#/",
        EnvKey.H5_PRIVACY.key to "https://cdn.storefront.example/activity/seller-shop_branch/daily/dist/login/index.html?#/app-privacy",
        EnvKey.H5_SERVICE.key to "https://cdn.storefront.example/activity/seller-shop_branch/daily/dist/login/index.html?#/app-service"
    )

    override fun getConfig(key: String?): String {
        return if (hashMap.containsKey(key)) {
            hashMap[key] ?: ""
        } else {
            ""
        }
    }

}
