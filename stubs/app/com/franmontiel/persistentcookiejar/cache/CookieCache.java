// A stand-in replacing PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served
// by the package registries this project builds from. Written from this project's callers
// (LorsatoPersistentCookieJar, AbstractRetrofitHelper): only the types and members they use.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * In-memory cookie store. Its iterator supports remove().
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies; a cookie replaces a held one with the same name, domain and path.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
