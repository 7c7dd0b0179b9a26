/*
 * Holds two integer sub-business type codes, HYK and ARK.
 */
package com.lorsato.webview.resource

object SubBizType {
    /**
     * 环球卡
     */
    const val HYK = 301

    /**
     * 方舟
     */
    const val ARK = 323
}
