package com.lorsato.jlcoil

/**
 * 基于用户请求使用不同的加载参数，最后生成OSS图片参数，比较通用的以下参数：
 * [url] URL，不一定是OSS图片
 * [isLoadOss] 若希望显示OSS图片支持，则需要设置为TRUE
 * [isSharpen] 若需要采用OSS锐化功能，则需要设置为TRUE
 * [sharpenValue] 锐化值，仅在[isSharpen]为TRUE时拼接
 * [format] 转换图片格式，如：JPG转WEBP等
 * [limit] 为空时不拼接limit参数
 */
class LorsatoModel(
    val url: String, val isLoadOss: Boolean = false,
    val isSharpen: Boolean = false, val sharpenValue: Int = 100,
    val format: Format? = null, val limit: Limit? = null
)
