/*
 * Listens for connectivity broadcasts and reports each one to the stored callback as the previous
 * and current connected state. start registers the receiver at most once and seeds the cached
 * state first, so the first broadcast compares against a real value. release unregisters and
 * clears the context and callback.
 */
package com.lorsato.webview.resource.utils.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.lorsato.utils.net.NetworkUtil
import com.lorsato.webview.resource.utils.LogR
import java.util.concurrent.atomic.AtomicBoolean

class NetMonitor(var context: Context? = null) {

    /**
     * Guards registration so repeated start or stop calls register or unregister only once.
     */
    private val registered = AtomicBoolean(false)
    private var networkCallback: NetworkCallback? = null
    private var isNetConnected: Boolean = false

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogR.d(msg = "NetMonitor onReceive CONNECTIVITY_ACTION")
            // Captured before refreshing, so the callback gets both states; it may fire even when
            // they are equal.
            val preNetStatus = isNetConnected
            isNetConnected = NetworkUtil.isNetworkConnected(context)
            networkCallback?.onNetworkConnectionChange(preNetStatus, isNetConnected)
        }
    }

    fun start(networkCallback: NetworkCallback) {
        this.networkCallback = networkCallback
        LogR.d(msg = "NetMonitor start")
        if (registered.compareAndSet(false, true)) {
            isNetConnected = NetworkUtil.isNetworkConnected(context)
            LogR.d(msg = "registerReceiver CONNECTIVITY_ACTION")
            context?.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    private fun stop() {
        // Only unregister a receiver that was actually registered
        if (registered.compareAndSet(true, false)) {
            context?.unregisterReceiver(receiver)
        }
    }

    fun release() {
        stop()
        context = null
        networkCallback = null
    }
}
