package com.lorsato.webview.resource.utils

import android.util.Log
import com.lorsato.webview.resource.WebResConstant

/**
 * Debug log of the web resource code; prints only while debug is on (WebResManager sets it from
 * the config).
 */
object LogR {

    var debug = false

    /**
     * With debug off, the caller still builds the message, but it is not printed.
     */
    fun d(tag: String = WebResConstant.TAG, msg: String) {
        if (debug) {
            Log.d(tag, msg)
        }
    }
}
