/*
 * Hands out SimpleDateFormat instances cached per pattern and per thread. The map holds one
 * ThreadLocal for each pattern string, and each thread lazily builds its own formatter inside it.
 */
package com.lorsato.utils.data

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object DateFormatUtils {
    /**
     * SimpleDateFormat keeps mutable parsing state, so formatters are held per thread rather than
     * shared.
     */
    private val dateFormatMap = ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>()

    @JvmStatic
    fun getDateFormat(pattern: String): SimpleDateFormat {
        var dateFormatThreadLocal = dateFormatMap[pattern]
        if (dateFormatThreadLocal == null) {
            dateFormatThreadLocal = ThreadLocal()
            dateFormatMap[pattern] = dateFormatThreadLocal
        }
        var dateFormat = dateFormatThreadLocal.get()
        if (dateFormat == null) {
            // Locale.Category needs API 24 (N); older devices fall back to the plain default
            // locale.
            dateFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SimpleDateFormat(pattern, Locale.getDefault(Locale.Category.FORMAT))
            } else {
                SimpleDateFormat(pattern, Locale.getDefault())
            }
            dateFormatThreadLocal.set(dateFormat)
        }
        dateFormat.applyPattern(pattern)
        return dateFormat
    }
}
