/*
 * Turns a LorsatoModel into the Uri that Coil fetches, adding OSS processing parameters sized to
 * the request. map parses the string built by ossUrl, which reads the model's flags and the
 * requested size from Options. toPx turns each edge into pixels or a sentinel value, and the
 * companion constants supply every query fragment.
 */
package com.lorsato.jlcoil

import android.net.Uri
import coil.map.Mapper
import coil.request.Options
import coil.size.Dimension
import coil.size.isOriginal

/**
 * [LorsatoModel]转换成[Uri]，以便统一实现URL生成逻辑
 */
internal class LorsatoModelMapper : Mapper<LorsatoModel, Uri> {

    override fun map(data: LorsatoModel, options: Options): Uri {
        return Uri.parse(ossUrl(data, options))
    }

    /**
     * [OSS_VIDEO_SNAPSHOT]为截图模式，只追加宽高，其他格式参数不支持
     * 一般情况参数：/resize,w_400,limit_1/sharpen,100/format,jpg
     * 该方法可做缩放、锐化、调整图片格式
     */
    private fun ossUrl(model: LorsatoModel, options: Options): String {
        val url = model.url
        // 空URL、未开启OSS或原图尺寸时直接返回原URL
        if (url.isBlank() || !model.isLoadOss || options.size.isOriginal) return url
        // For a 400x300 request on a.jpg with SCALE, sharpen and WEBP, the result is
        // a.jpg?x-oss-process=image/resize,w_400,limit_1/sharpen,100/format,webp.
        val width = options.size.width.toPx()
        val height = options.size.height.toPx()
        // 视频截图URL只追加宽高
        if (url.contains(OSS_VIDEO_SNAPSHOT)) {
            // Snapshot URLs already carry a query, so the edges extend it instead of starting a
            // new x-oss-process.
            return "$url${OSS_VIDEO_SNAPSHOT_W}${width}${OSS_VIDEO_SNAPSHOT_H}${height}"
        }
        val maxSuffixIndex = url.lastIndexOf(OSS_MAX_SUFFIX)
        val smallSuffixIndex = url.lastIndexOf(OSS_SMALL_SUFFIX)
        // !max wins when both suffixes appear, and the suffix and everything after it are dropped
        // before the new query is added.
        val suffixIndex = if (maxSuffixIndex < 0) smallSuffixIndex else maxSuffixIndex
        return StringBuilder().apply {
            // 有!max/!small样式后缀时先去掉后缀再拼接
            if (suffixIndex < 0) append(url) else append(url.substring(0, suffixIndex))
            append(OSS_PROCESS_IMAGE)
            // Width takes priority, and height is sent only when width is not a pixel value.
            if (width > 0) {
                append(OSS_RESIZE_W)
                append(width)
            } else if (height > 0) {
                append(OSS_RESIZE_H)
                append(height)
            }
            // limit needs a resize step to attach to, so it is skipped when neither edge is a
            // pixel value.
            if (width > 0 || height > 0) {
                model.limit?.run {
                    append(OSS_LIMIT)
                    append(model.limit.value)
                }
            }
            // sharpenValue is appended only when isSharpen is set.
            if (model.isSharpen) {
                append(OSS_SHARPEN)
                append(model.sharpenValue)
            }
            model.format?.run {
                append(OSS_FORMAT)
                append(model.format.format)
            }
        }.toString()
    }

    companion object {
        // 截图的URL
        private const val OSS_VIDEO_SNAPSHOT = "?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast,ar_auto"
        private const val OSS_VIDEO_SNAPSHOT_W = ",w_"
        private const val OSS_VIDEO_SNAPSHOT_H = ",h_"
        // 最大值或最小值的URL
        private const val OSS_MAX_SUFFIX = "!max"
        private const val OSS_SMALL_SUFFIX = "!small"
        // 一般情况
        private const val OSS_PROCESS_IMAGE = "?x-oss-process=image"
        private const val OSS_RESIZE_W = "/resize,w_"
        private const val OSS_RESIZE_H = "/resize,h_"
        // 仅在有宽或高时拼接
        private const val OSS_LIMIT = ",limit_"
        private const val OSS_SHARPEN = "/sharpen,"
        private const val OSS_FORMAT = "/format,"
    }
}

/**
 * A non-pixel dimension becomes Int.MIN_VALUE, so the width > 0 and height > 0 checks skip it and
 * only a real pixel edge is sent.
 */
internal fun Dimension.toPx(): Int {
    return (this as? Dimension.Pixels)?.px ?: Int.MIN_VALUE
}
