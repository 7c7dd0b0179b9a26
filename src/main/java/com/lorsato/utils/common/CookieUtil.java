/*
 * Copies OkHttp cookies into the WebView's shared CookieManager so that pages loaded there send
 * the same cookies. Each cookie becomes one "name=value;expires=..." string set under the cookie's
 * domain; the compat variant also sets it under a fixed extra domain.
 */
package com.lorsato.utils.common;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

/**
 * Cookie 工具
 */
public class CookieUtil {

    private CookieUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    public static void syncCookies(List<Cookie> cookies) {
        CookieManager manager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            StringBuilder stringBuilder = new StringBuilder();
            String domain = cookie.domain();
            String name = cookie.name();
            String value = cookie.value();
            // When the name or value is empty, the pair is left out and only the expires part is
            // written for that cookie.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                stringBuilder.append(name).append("=").append(value).append(";");
            }
            // expiresAt is in epoch milliseconds, so it maps straight onto Date before
            // HttpDateUtil formats it.
            stringBuilder.append("expires=").append(HttpDateUtil.format(new Date(cookie.expiresAt())));

            String cookieValue = stringBuilder.toString();
            // The pair and its expires attribute are set together, in one setCookie call.
            manager.setCookie(domain, cookieValue);
        }
    }

    /**
     * Builds the same string as syncCookies, so the two loops must change together if the cookie
     * format changes.
     */
    public static void syncCookiesWithCompatHost(List<Cookie> cookies) {
        CookieManager manager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            StringBuilder stringBuilder = new StringBuilder();
            String domain = cookie.domain();
            String name = cookie.name();
            String value = cookie.value();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                stringBuilder.append(name).append("=").append(value).append(";");
            }
            stringBuilder.append("expires=").append(HttpDateUtil.format(new Date(cookie.expiresAt())));

            String cookieValue = stringBuilder.toString();
            manager.setCookie(domain, cookieValue);
            // The cookie is written a second time under the fixed shared domain as well as the
            // cookie's own domain.
            manager.setCookie(".shop.example", cookieValue);
        }
    }
}
