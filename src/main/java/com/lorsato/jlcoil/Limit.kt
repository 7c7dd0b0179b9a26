/*
 * Stretch policy whose value the mapper appends as limit_.
 */
package com.lorsato.jlcoil

/**
 * 图片拉伸策略
 */
enum class Limit(val value: Int) {
    DEFAULT(0),
    SCALE(1)
}
