package com.lorsato.webview.resource.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * One shared Gson. The fromJson functions return null for empty input and for JSON that does not
 * parse, so callers (WebResKV) can drop broken entries.
 */
object GsonUtil {

    val gson = Gson()

    /**
     * Despite the non-null type T, this returns null on a syntax error, so Kotlin callers must
     * treat the result as nullable. Other Gson exceptions propagate.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null as T
        }
    }

    /**
     * The TypeToken keeps generic arguments such as List<PackageBean>, which a Class cannot
     * express.
     */
    inline fun <reified T> fromJson(json: String): T? {
        return try {
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null src gives the text "null".
     */
    fun toJson(src: Any?): String? = gson.toJson(src)
}
