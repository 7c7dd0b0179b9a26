package com.lorsato.webview.resource

/**
 * 当前工作状况描述
 */
object WorkStatus {

    /**
     * 空闲
     */
    const val Idle = 1

    /**
     * 正在同步配置
     */
    const val ConfigSyncing = 2

    /**
     * 正在往本地添加文件
     */
    const val FileAdding = 3
}
