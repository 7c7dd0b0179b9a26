/*
 * Keeps cookies in an in-memory cache backed by a persistor: every received cookie goes to the
 * cache, only persistent ones go to storage, and expired ones are purged from both while building
 * a request's cookie list. Methods touching the cache are synchronized, so calls from several
 * threads run one at a time.
 */
package com.lorsato.jlbase.http;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class LorsatoPersistentCookieJar implements ClearableCookieJar {

    /**
     * When true, loadForRequest returns every unexpired cookie regardless of the request's domain
     * and path.
     */
    private boolean ignoreMatch =false;
    /**
     * The cookie cache for in-memory and to read in from persistence.
     */
    private CookieCache cache;

    /**
     * The persistor used to persist the cookies across application runs.
     */
    private CookiePersistor persistor;

    public LorsatoPersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;

        // Seeds the cache from storage so cookies from earlier runs are sent before any new
        // response arrives.
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        persistor.saveAll(filterPersistentCookies(cookies));
    }

    private static List<Cookie> filterPersistentCookies(List<Cookie> cookies) {
        List<Cookie> persistentCookies = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistentCookies.add(cookie);
            }
        }
        return persistentCookies;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expiredCookies = new ArrayList<>();
        List<Cookie> validCookies = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie currentCookie = it.next();
            if (isCookieExpired(currentCookie)) {
                expiredCookies.add(currentCookie);
                // Removing through the iterator drops the cookie from the cache without a
                // ConcurrentModificationException.
                it.remove();
            } else if (ignoreMatch||currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }

        persistor.removeAll(expiredCookies);

        return validCookies;
    }

    private static boolean isCookieExpired(Cookie cookie) {
        // A cookie with expiresAt 1000 is expired once the clock reads 1001 ms; at exactly 1000 it
        // still counts as valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    public void setIgnoreMatch(boolean ignoreMatch){
        this.ignoreMatch =ignoreMatch;
    }

    @Override
    public synchronized void clearSession() {
        // Rebuilding from storage discards session cookies while keeping persistent ones.
        cache.clear();
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
