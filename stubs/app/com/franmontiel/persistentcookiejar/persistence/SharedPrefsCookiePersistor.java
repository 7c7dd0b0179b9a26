// A stand-in replacing PersistentCookieJar (com.franmontiel:PersistentCookieJar), which is not served
// by the package registries this project builds from. Written from this project's callers
// (LorsatoPersistentCookieJar, AbstractRetrofitHelper): only the types and members they use.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * CookiePersistor backed by a SharedPreferences file: one entry per cookie, keyed by
 * name|domain|path, the value a JSON object of the cookie's fields.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {

    /**
     * Cookies go to a preferences file of this name, unlike the library's persistor, which uses a
     * file named CookiePersistence, so cookies the library saved are not read back here.
     */
    private static final String PREFS_NAME = "jl_cookie_persistence";

    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String EXPIRES_AT = "expiresAt";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";
    private static final String SECURE = "secure";
    private static final String HTTP_ONLY = "httpOnly";
    private static final String HOST_ONLY = "hostOnly";
    private static final String PERSISTENT = "persistent";

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            Object value = entry.getValue();
            Cookie cookie = value instanceof String ? decode((String) value) : null;
            // entries that cannot be read back are skipped
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), encode(cookie));
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    /**
     * The key leaves out the secure flag, so a secure and a non-secure cookie with the same name,
     * domain and path share one entry here, while the library's key begins with the http or https
     * scheme and keeps them apart.
     */
    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    private static String encode(Cookie cookie) {
        try {
            JSONObject json = new JSONObject();
            json.put(NAME, cookie.name());
            json.put(VALUE, cookie.value());
            json.put(EXPIRES_AT, cookie.expiresAt());
            json.put(DOMAIN, cookie.domain());
            json.put(PATH, cookie.path());
            json.put(SECURE, cookie.secure());
            json.put(HTTP_ONLY, cookie.httpOnly());
            json.put(HOST_ONLY, cookie.hostOnly());
            json.put(PERSISTENT, cookie.persistent());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString(NAME))
                    .value(json.getString(VALUE))
                    .path(json.getString(PATH));
            String domain = json.getString(DOMAIN);
            if (json.getBoolean(HOST_ONLY)) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            // A session cookie has no expiry of its own; setting one would make it persistent.
            if (json.getBoolean(PERSISTENT)) {
                builder.expiresAt(json.getLong(EXPIRES_AT));
            }
            if (json.getBoolean(SECURE)) {
                builder.secure();
            }
            if (json.getBoolean(HTTP_ONLY)) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
