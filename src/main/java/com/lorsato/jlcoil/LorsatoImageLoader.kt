package com.lorsato.jlcoil

import android.content.Context
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader

/**
 * 配置WebuyImageLoader，用来处理WebuyModel不同参数下生成OSS格式URL
 */
object LorsatoImageLoader {

    fun init(context: Context) {
        // Registering the mapper for LorsatoModel lets any request with that model be rewritten
        // before fetching.
        val imageLoader = ImageLoader.Builder(context)
            .components(
                ComponentRegistry().newBuilder().add(LorsatoModelMapper(), LorsatoModel::class.java)
                    .build()
            )
            .build()
        // Replaces Coil's global loader, so call this before the first image request.
        Coil.setImageLoader(imageLoader)
    }
}
