/*
 * Holds the WebSessions currently serving local package files, which WebSession adds in loadUrl
 * and removes in onViewDestroy; hasSession reports whether any remain, and each removal notifies
 * the one registered callback.
 */
package com.lorsato.webview.resource

import java.util.concurrent.CopyOnWriteArraySet

/**
 * 记录当前使用本地资源的WebSession
 */
object WebSessionResRecord {

    private var sessions = CopyOnWriteArraySet<WebSession>()
    private var callback: SessionCallback? = null

    /**
     * 判断当前是否有正在使用的WebSession
     */
    fun hasSession(): Boolean {
        return sessions.isNotEmpty()
    }

    fun addSession(session: WebSession) {
        sessions.add(session)
    }

    fun removeSession(session: WebSession) {
        sessions.remove(session)
        callback?.onSessionRemove(session)
    }

    fun addCallback(callback: SessionCallback?) {
        this.callback = callback
    }
}
