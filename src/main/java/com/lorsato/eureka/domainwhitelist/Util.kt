/*
 * Keeps a list of security domains in private shared preferences and reads it back. When nothing
 * is stored, it falls back to the domain.json file bundled in the app's assets. Saving an empty
 * list is skipped.
 */
package com.lorsato.eureka.domainwhitelist

import android.content.Context
import com.google.gson.Gson
import com.lorsato.eureka.domainwhitelist.http.PresetDomain
import java.io.InputStreamReader

object Util {

    private const val DOMAIN_FILE = "domain.json"
    private const val KEY_SECURITY_DOMAIN = "security.domain"

    private fun loadPresetDomain(context: Context): PresetDomain? {
        return try {
            InputStreamReader(context.applicationContext.assets.open(DOMAIN_FILE)).use {
                Gson().fromJson(it, PresetDomain::class.java)
            }
        } catch (e: Exception) {
            // Any failure opening or parsing the asset gives null, so the caller ends up with an
            // empty list.
            null
        }
    }

    fun loadSecurityDomain(context: Context): List<String> {
        // A missing or empty stored set counts as absent, so the bundled asset is tried next.
        return context.getSharedPreferences(
            context.packageName + "." + KEY_SECURITY_DOMAIN,
            Context.MODE_PRIVATE
        ).getStringSet(KEY_SECURITY_DOMAIN, emptySet())?.toList().takeUnless { it.isNullOrEmpty() }
            ?: loadPresetDomain(context)?.domains ?: emptyList()
    }

    fun saveSecurityDomain(context: Context, domain: List<String>) {
        // An empty list never overwrites or clears a set saved earlier.
        if (domain.isEmpty()) {
            return
        }
        // The list is stored as a set, so duplicates collapse and the original order is not kept.
        context.getSharedPreferences(
            context.packageName + "." + KEY_SECURITY_DOMAIN,
            Context.MODE_PRIVATE
        ).edit().putStringSet(KEY_SECURITY_DOMAIN, domain.toSet()).apply()
    }
}
