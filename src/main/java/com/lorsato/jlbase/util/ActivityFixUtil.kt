/*
 * Points a restored state Bundle, and the Bundles nested under one saved-state key, at the
 * context's class loader.
 */
package com.lorsato.jlbase.util

import android.content.Context
import android.os.Bundle

/**
 * 处理异常工具类
 */
object ActivityFixUtil {

    /**
     * 给恢复状态的Bundle及其中保存的子Bundle设置当前的ClassLoader
     */
    fun intercept(context: Context, bundle: Bundle?) {
        bundle?.run {
            classLoader = context.javaClass.classLoader
            getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")?.run {
                // Only direct Bundle values get the loader; deeper nesting is untouched.
                keySet().forEach { key ->
                    (get(key) as? Bundle)?.apply {
                        classLoader = context.javaClass.classLoader
                    }
                }
            }
        }
    }
}
