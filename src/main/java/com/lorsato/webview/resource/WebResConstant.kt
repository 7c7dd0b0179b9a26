/*
 * Holds the log tag string shared by web-resource code.
 */
package com.lorsato.webview.resource

object WebResConstant {
    const val TAG = "web_res"
}
