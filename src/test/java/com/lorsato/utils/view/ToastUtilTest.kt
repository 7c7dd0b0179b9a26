/*
 * Checks that ToastUtil, when called from a background thread, shows its toast on the main looper
 * with a centered custom TextView. It also checks that SafelyHandlerWrapper delivers a message to
 * the wrapped handler and absorbs the BadTokenException that handler throws.
 */
package com.lorsato.utils.view

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(AndroidJUnit4::class)
class ToastUtilTest {
    @Test
    fun showFromABackgroundThreadShowsTheCustomView() {
        // join has a timeout, so a thread that gets stuck cannot hang the test.
        thread { ToastUtil.show(ApplicationProvider.getApplicationContext(), "已保存") }.join(5000)
        assertEquals(0, ShadowToast.shownToastCount()) // a Toast needs a Looper thread: it goes to the main one
        // The toast only appears after the work queued on the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast()
        assertEquals("已保存", (toast.view as TextView).text.toString())
        assertEquals(Gravity.CENTER, toast.gravity)
    }

    @Test
    fun safelyHandlerWrapperSwallowsAFailingToastMessage() {
        val handled = mutableListOf<Int>()
        val toastHandler = Handler(Looper.getMainLooper()) { handled += it.what; throw WindowManager.BadTokenException() }
        SafelyHandlerWrapper(toastHandler).sendEmptyMessage(1)
        // If the exception escaped, running the looper would rethrow it here. Reaching the
        // assertion with 1 recorded shows the message was delivered once and the failure was
        // absorbed.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), handled)
    }
}
