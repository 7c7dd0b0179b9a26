/*
 * Exposes methods to web page JavaScript through the bridge and forwards each call to the injected
 * JGJsInterface. Every call except routeWithClearBeforeActivity passes its raw argument through
 * unchanged; that one first pulls a url string out.
 */
package com.jg.bag.web

import android.webkit.JavascriptInterface
import com.lorsato.webview.dsbrige.CompletionHandler
import org.json.JSONObject

/**
 *
 * 其中每个公开的方法均需要标记  @JavascriptInterface 注解
 *
 * 方法的入参最多只能有两个，其中第一个为 Object 类型，第二个为 CompletionHandler 类型
 */
open class JGJsApi(private val jsInterface: JGJsInterface) {

    @JavascriptInterface
    open fun gotoWxPay(param: Any, handler: CompletionHandler<Boolean>?) {
        // The handler may be null; it is passed on so the implementation decides whether to answer
        // the page.
        jsInterface.gotoWxPay(param, handler)
    }

    @JavascriptInterface
    open fun previewImage(params: Any) {
        jsInterface.previewImage(params)
    }

    /**
     * 仅测试使用
     */
    @JavascriptInterface
    open fun test(params: Any?) {
        jsInterface.test(params)
    }

    /**
     * 登出
     */
    @JavascriptInterface
    open fun logout(param: Any?) {
        jsInterface.logout(param)
    }

    @JavascriptInterface
    open fun goSetting(params: Any?) {
        jsInterface.goSetting(params)
    }

    @JavascriptInterface
    open fun routeWithClearBeforeActivity(params: Any?) {
        try {
            // A non-JSONObject argument or a missing url throws here, and the catch drops the call
            // with no reply to the page.
            val paramsJson = params as JSONObject
            val url = paramsJson.getString("url")
            jsInterface.routeWithClearBeforeActivity(url)
        } catch (e: Exception) {
            // 参数不合法时忽略
        }

    }
}
