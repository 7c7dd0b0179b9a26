/*
 * Holds a URL and four millisecond timestamps, each defaulting to the object's creation time.
 */
package com.lorsato.webview.resource

class HitResourceBean {
    var url: String? = null
    var interceptTime: Long = System.currentTimeMillis()
    var matchTime: Long = System.currentTimeMillis()
    var createFileTime: Long = System.currentTimeMillis()
    var returnResponseTime: Long = System.currentTimeMillis()
}
