/*
 * Returns a random UUID kept in private SharedPreferences named after the app package plus a
 * suffix. The first call, or any call that finds the stored value empty, generates and stores a
 * new one. Later calls return the stored value.
 */
package com.lorsato.utils.device

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object DeviceIdUtil {
    private const val SP_NAME = "device_id_cache"
    private const val KEY_DEVICE_ID = "device_id"
    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName + "_" + SP_NAME, Context.MODE_PRIVATE)
    }

    private fun putSpString(context: Context, key: String, value: String) {
        // apply() writes to disk asynchronously; the in-memory preferences show the new value at
        // once.
        getSharedPreferences(context).edit().apply {
            putString(key, value)
        }.apply()
    }

    private fun getSpString(context: Context, key: String): String? {
        // An empty string is the default, so a missing key and an empty stored value are both
        // treated as absent.
        return getSharedPreferences(context).getString(key, "")
    }

    @JvmStatic
    fun getDeviceId(context: Context): String {
        return getSpString(context, KEY_DEVICE_ID).run {
            // Both null and empty lead here, so an emptied entry gets replaced.
            if (isNullOrEmpty()) {
                val newDeviceId = UUID.randomUUID().toString()
                putSpString(context, KEY_DEVICE_ID, newDeviceId)
                newDeviceId
            } else {
                this
            }
        }
    }
}
