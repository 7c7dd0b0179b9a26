/*
 * Application startup that runs the base initialisation, then sets two page addresses in the
 * shared configuration.
 */
package com.jg.shop

import com.jg.bag.JGApp
import com.jg.bag.JGConfig

class JGZXApp : JGApp() {

    override fun onCreate() {
        super.onCreate()

        JGConfig.H5_PRIVACY = "https://static.shopcdn.example/activity/seller-shop/dist/login/index.html#/app-privacy?type=4"
        JGConfig.H5_SERVICE = ""
    }

}
