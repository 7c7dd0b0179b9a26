package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * Stand-in that replaces Tencent MMKV, because MMKV's native library cannot load on the JVM.
 * Only the members the app calls are here, and the key-values are really stored: each MMKV id is
 * an Android SharedPreferences file of the same name. The context comes from initialize; rootDir
 * and the process mode are not used, since SharedPreferences decides where and how it stores.
 */
class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {

    companion object {
        const val MULTI_PROCESS_MODE = 2

        @Volatile
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context, rootDir: String) {
            // MMKV returns the root directory from initialize, but this stub returns nothing.
            this.context = context.applicationContext
        }

        /**
         * Like MMKV, this throws if initialize has not been called.
         */
        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV {
            val context = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
        }
    }

    fun allKeys(): Array<String>? = prefs.all.keys.toTypedArray()

    /**
     * Returns an editor that removes every key once it is committed.
     */
    fun clear(): SharedPreferences.Editor = prefs.edit().clear()
}
