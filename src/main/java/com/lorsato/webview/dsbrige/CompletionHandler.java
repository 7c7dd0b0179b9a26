/*
 * In DWebView the handler is a lambda, or null when the page gave no callback name.
 */
package com.lorsato.webview.dsbrige;

/**
 * 异步js方法的结果回调，complete的值会回传给页面
 */
public interface CompletionHandler<T> {

    void complete(T retValue);
}
