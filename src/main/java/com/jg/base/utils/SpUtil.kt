/*
 * Thin wrapper over a single private SharedPreferences file named "JG", obtained from the
 * application the first time SpUtil is used. Writes go through apply, so they are committed
 * asynchronously.
 */
package com.jg.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.jg.base.JGApplication

object SpUtil {

    /**
     * Created on first use of SpUtil, so the application must already exist.
     */
    private val mSharedPreferences: SharedPreferences = JGApplication.get().getSharedPreferences("JG",Context.MODE_PRIVATE)

    fun clear() {
        mSharedPreferences.edit().clear().apply()
    }

    /**
     * Only Int, String and Boolean values are stored. Any other type is silently ignored, and each
     * call opens its own editor.
     */
    fun save(name: String, data: Any) {
        when (data) {
            is Int -> mSharedPreferences.edit().putInt(name, data).apply()
            is String -> mSharedPreferences.edit().putString(name, data).apply()
            is Boolean -> mSharedPreferences.edit().putBoolean(name, data).apply()
        }
    }

    /**
     * Returns defaultValue, which is empty unless given, when the key is absent.
     */
    fun getString(name: String, defaultValue: String = ""): String? {
        return mSharedPreferences.getString(name, defaultValue)
    }
}
