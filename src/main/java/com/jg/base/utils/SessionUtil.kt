/*
 * Builds one session id per process on first request, from the current time in milliseconds, a
 * dash and the device id. Later calls return the same string.
 */
package com.jg.base.utils

import android.content.Context
import com.lorsato.utils.device.DeviceIdUtil

object SessionUtil {
    private var sessionId: String? = null

    fun getSessionId(context: Context): String {
        if (sessionId == null) {
            // The second null check inside the lock keeps two threads from each building a
            // different id.
            synchronized(this) {
                if (sessionId == null) {
                    sessionId = System.currentTimeMillis().toString() + "-" + DeviceIdUtil.getDeviceId(context)
                }
            }
        }
        return sessionId!!
    }
}
