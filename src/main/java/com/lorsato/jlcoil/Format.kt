/*
 * Image format names that the mapper appends after /format,.
 */
package com.lorsato.jlcoil

/**
 * 图片格式
 */
enum class Format(val format: String) {
    JPG("jpg"),
    PNG("png"),
    WEBP("webp"),
    BMP("bmp"),
    GIF("gif"),
    TIFF("tiff")
}
