/*
 * Settings for the web resource manager; previewUrl, debug and track have defaults, while the
 * other fields must be supplied.
 */
package com.lorsato.webview.resource

import com.lorsato.webview.resource.track.IWebResTrack
import retrofit2.Retrofit

data class WebResManagerConfig(
    var subBizType: Int ,
    var configUrl: String,
    var previewUrl: String = "",
    var retrofit: Retrofit,
    var debug: Boolean = false,
    var track: IWebResTrack? = null
)
