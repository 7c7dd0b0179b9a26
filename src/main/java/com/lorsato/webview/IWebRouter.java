package com.lorsato.webview;

/**
 * 路由：处理页面打开的url（非http链接、openUrl、redirectTo）
 */
public interface IWebRouter {

    /**
     * @return true 表示已处理该url
     */
    boolean routeUri(String uri);
}
