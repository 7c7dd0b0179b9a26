// A stand-in replacing PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served
// by the package registries this project builds from. Written from this project's callers
// (LorsatoPersistentCookieJar, AbstractRetrofitHelper): only the types and members they use.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * A CookieJar whose cookies can be dropped.
 */
public interface ClearableCookieJar extends CookieJar {

    /**
     * Drops the cookies held only for this session (those not persisted), keeping the persisted ones.
     */
    void clearSession();

    /**
     * Drops every cookie, in memory and persisted.
     */
    void clear();
}
