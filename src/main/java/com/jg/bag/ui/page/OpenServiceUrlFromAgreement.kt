/*
 * Singleton callback that opens the configured service URL, the same as OpenServiceUrl.
 */
package com.jg.bag.ui.page

import com.jg.bag.WebActivity
import com.jg.base.env.AppConfig

internal object OpenServiceUrlFromAgreement : () -> Unit {
    override fun invoke() {
        WebActivity.startActivity(AppConfig.serviceUrl)
    }
}
