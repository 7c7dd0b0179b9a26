// A stand-in replacing PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served
// by the package registries this project builds from. Written from this project's callers
// (LorsatoPersistentCookieJar, AbstractRetrofitHelper): only the types and members they use.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Stores cookies across application runs.
 */
public interface CookiePersistor {

    List<Cookie> loadAll();

    /**
     * Stores the cookies; a cookie replaces a stored one with the same name, domain and path.
     */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
