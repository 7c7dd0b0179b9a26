/*
 * Key-value string store in the private preferences file jlwv_cache.
 */
package com.lorsato.webview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 供h5使用的宿主缓存，保存在SharedPreferences中
 */
final class CacheUtils {

    private static final String SP_NAME = "jlwv_cache";

    private CacheUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    static boolean setCache(Context context, String key, String value) {
        // commit writes synchronously on the calling thread and returns whether the write reached
        // storage, which is the boolean passed back.
        return sp(context).edit().putString(key, value).commit();
    }

    static String getCache(Context context, String key) {
        // A missing key gives null.
        return sp(context).getString(key, null);
    }

    static boolean deleteCache(Context context, String key) {
        return sp(context).edit().remove(key).commit();
    }
}
