/*
 * Singleton callback that opens the configured service URL in a WebActivity.
 */
package com.jg.bag.ui.page

import com.jg.bag.WebActivity
import com.jg.base.env.AppConfig

internal object OpenServiceUrl : () -> Unit {
    override fun invoke() {
        WebActivity.startActivity(AppConfig.serviceUrl)
    }
}
