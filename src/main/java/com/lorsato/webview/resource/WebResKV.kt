/*
 * Stores web resource settings in one MMKV store opened in multi-process mode: a global-use flag,
 * a black list of versions saved as JSON, and one JSON entry per package keyed by its app id.
 * Every public method reaches the store through getSharedPreferences, which starts MMKV on first
 * use, so callers need no setup step. A null context or an unavailable store makes reads return
 * false or an empty list and makes writes do nothing. loadAllList also deletes package entries
 * that no longer parse.
 */
package com.lorsato.webview.resource

import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV
import com.lorsato.webview.resource.bean.PackageBean
import com.lorsato.webview.resource.utils.GsonUtil

/**
 * webResource 的配置和安装包列表的存储
 */
object WebResKV {

    /**
     * Set after the first MMKV.initialize call so that later lookups skip it; the flag lives only
     * in memory for this process.
     */
    private var isInit = false

    /**
     * MMKV implements SharedPreferences, so loadAllList and clear can cast the result back to MMKV
     * to reach allKeys and clear.
     */
    private fun getSharedPreferences(context: Context): SharedPreferences? {
        return try {
            initIfNeed(context)
            // 初始化或打开失败时返回 null
            MMKV.mmkvWithID("sp_web_resource", MMKV.MULTI_PROCESS_MODE)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun initIfNeed(context: Context) {
        if (!isInit) {
            MMKV.initialize(context.applicationContext, context.applicationContext.filesDir.toString())
            isInit = true
        }
    }

    /**
     * 获取是否全局使用网页资源包
     */
    fun isGlobalUse(context: Context?): Boolean {
        if (context == null) return false
        return try {
            getSharedPreferences(context)?.getBoolean("key_globalUse_config", false) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    fun saveGlobalUse(context: Context?, use: Boolean) {
        if (context == null) return
        try {
            getSharedPreferences(context)?.edit()?.putBoolean("key_globalUse_config", use)?.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadAllList(context: Context?): List<PackageBean> {
        val list = mutableListOf<PackageBean>()
        if (context == null) return list
        val brokenPkgKeys = mutableListOf<String>()
        try {
            (getSharedPreferences(context) as? MMKV)?.apply {
                // Only keys with the same prefix that savePackages writes are read as packages, so
                // the global flag and black list keys are skipped.
                allKeys()?.filter { it.startsWith("key_package_") }?.forEach {
                    val json = getString(it, "") ?: ""
                    val bean = GsonUtil.fromJson(json, PackageBean::class.java)
                    if (bean != null) {
                        list.add(bean)
                    } else {
                        // Bad keys are gathered here and removed after the loop. For example,
                        // three package keys with one unreadable entry give a list of two and
                        // delete one key.
                        brokenPkgKeys.add(it)
                    }
                }
            }
            if (brokenPkgKeys.isNotEmpty()) {
                removeByKeys(context, brokenPkgKeys)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }


    private fun removeByKeys(context: Context?, keys: List<String>) {
        if (context == null) return
        try {
            getSharedPreferences(context)?.apply {
                // With nothing to remove, this returns before an editor is opened.
                if (keys.isEmpty()) return
                edit()?.run {
                    keys.forEach {
                        remove(it)
                    }
                    commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun savePackages(context: Context?, pkgs: List<PackageBean>) {
        if (pkgs.isEmpty()) return
        if (context == null) return
        getSharedPreferences(context)?.edit()?.run {
            pkgs.forEach {
                // The key depends only on appId, so saving an existing appId overwrites it, and
                // for duplicates within pkgs the last one wins.
                putString("key_package_${it.appId}", GsonUtil.toJson(it))
            }
            commit()
        }
    }

    /**
     * Wipes the whole store, which also resets the global flag and the black list, not only the
     * packages.
     */
    fun clear(context: Context?) {
        try {
            if (context == null) return
            (getSharedPreferences(context) as? MMKV)?.clear()?.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getBlackList(context: Context?): List<String> {
        if (context == null) return emptyList()
        return try {
            val blackListJson = getSharedPreferences(context)?.getString("key_blackVersions_config", "") ?: ""
            // A missing key or a failed parse gives an empty list.
            GsonUtil.fromJson<List<String>>(blackListJson) ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * 存储黑名单
     */
    fun saveBlackList(context: Context?, blackVersions: List<String>?) {
        if (context == null) return
        try {
            // A null list is saved as an empty JSON array, so getBlackList then returns an empty
            // list.
            val nonNullVersions = blackVersions?.filterNotNull() ?: emptyList()
            getSharedPreferences(context)?.edit()?.putString("key_blackVersions_config", GsonUtil.toJson(nonNullVersions))?.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
