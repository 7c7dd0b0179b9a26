package com.lorsato.webview.resource

import com.lorsato.webview.resource.bean.PackageBean

/**
 * 匹配结果
 */
class MatchResultBean {
    /**
     * 匹配的包
     */
    var packageBean: PackageBean? = null

    /**
     * 是否有本地
     */
    var hasLocal: Boolean = false

    /**
     * 是否开启本地资源匹配
     */
    var localSwitch: Boolean = false

    /**
     * 匹配失败原因
     */
    var failReason: String = "未知"
}
