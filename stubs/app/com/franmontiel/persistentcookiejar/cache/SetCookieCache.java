// A stand-in replacing PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served
// by the package registries this project builds from. Written from this project's callers
// (LorsatoPersistentCookieJar, AbstractRetrofitHelper): only the types and members they use.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * CookieCache holding at most one cookie per (name, domain, path), in insertion order.
 * Not synchronized: the cookie jar that owns it serialises access.
 */
public class SetCookieCache implements CookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SetCookieCache() {
    }

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = key(cookie);
            // remove first so a replaced cookie moves to the end, like a fresh insert
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    private static String key(Cookie cookie) {
        // The library also tells cookies apart by secure and host-only, but this key does not.
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }
}
