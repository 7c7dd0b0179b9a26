/*
 * Receives the page calls forwarded by JGJsApi, with raw bridge arguments except
 * routeWithClearBeforeActivity, which gets an already extracted url.
 */
package com.jg.bag.web

import com.lorsato.webview.dsbrige.CompletionHandler

interface JGJsInterface {

    fun logout(params: Any?)

    fun goSetting(params: Any?)

    fun test(params: Any?)

    fun gotoWxPay(params: Any?, handler: CompletionHandler<Boolean>?)

    fun routeWithClearBeforeActivity(url: String)

    fun previewImage(params: Any?)

}
