/*
 * Holds the mutable web addresses of the privacy and service agreement pages.
 */
package com.jg.bag

object JGConfig {
    var H5_PRIVACY = "https://cdn.shop.example/activity/seller-shop/dist/login/index.html#/app-privacy"
    var H5_SERVICE ="https://cdn.shop.example/activity/seller-shop/dist/login/index.html#/app-service"
}
