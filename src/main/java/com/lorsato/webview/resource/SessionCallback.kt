/*
 * Lets an owner be told when a WebSession is removed.
 */
package com.lorsato.webview.resource

interface SessionCallback {
    fun onSessionRemove(session: WebSession)
}
