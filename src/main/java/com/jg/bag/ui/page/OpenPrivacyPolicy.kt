/*
 * Singleton callback that opens the privacy policy page in a WebActivity.
 */
package com.jg.bag.ui.page

import com.jg.bag.JGConfig
import com.jg.bag.WebActivity

internal object OpenPrivacyPolicy : () -> Unit {
    override fun invoke() {
        WebActivity.startActivity(JGConfig.H5_PRIVACY)
    }
}
