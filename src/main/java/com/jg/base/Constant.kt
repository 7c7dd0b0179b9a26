/*
 * Compile-time constants for the image URL prefix and the WeChat app id.
 */
package com.jg.base

object Constant {
    const val IMAGE_URL_PREFIX = "https://img.storefront-cdn.example/"//图片域名

    const val WX_APP_ID = "YOUR_WX_APP_ID"//微信Appid

}
