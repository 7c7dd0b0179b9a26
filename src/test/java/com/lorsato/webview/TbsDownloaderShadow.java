package com.lorsato.webview;

import android.content.Context;

import com.tencent.smtt.sdk.TbsDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The X5 SDK keeps its core-download thread and config in statics that outlive each test's app; a
 * SharedPreferences write of that thread left queued when a test ended (Robolectric resets QueuedWork)
 * kept the config's lock for ever and the next app start waited on it. Tests run without a core
 * download: the check (the other two overloads hand on to this one) answers that none is needed.
 */
@Implements(value = TbsDownloader.class, isInAndroidSdk = false)
public class TbsDownloaderShadow {
    /**
     * Returning false means no core download starts, so no background thread writes the config.
     */
    @Implementation
    protected static boolean needDownload(Context context, boolean isUpdate, boolean isQuery, boolean isCheck,
            TbsDownloader.TbsDownloaderCallback callback) {
        return false;
    }
}
