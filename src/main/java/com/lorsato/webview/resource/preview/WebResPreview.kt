package com.lorsato.webview.resource.preview

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the configured preview page with an ACTION_VIEW intent, as BaseWebViewFragment opens
 * external links.
 */
object WebResPreview {

    /**
     * Does nothing for a null activity or an empty URL; startActivity throws when no app handles
     * the intent.
     */
    fun preview(activity: Activity?, previewUrl: String?) {
        if (activity == null || previewUrl.isNullOrEmpty()) {
            return
        }
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(previewUrl)))
    }
}
