/*
 * Receives connection changes as the previous and current connected state.
 */
package com.lorsato.webview.resource.utils.network

interface NetworkCallback {

    fun onNetworkConnectionChange(pre: Boolean, cur: Boolean)

}
