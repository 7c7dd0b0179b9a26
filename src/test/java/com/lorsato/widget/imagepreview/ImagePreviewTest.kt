/*
 * Tests the image preview dialog that a web page opens through previewImage, with images served by
 * a local ImageServer. It checks paging, the indicator, failed and corrupt images, drag-to-dismiss
 * and a cancelled download, plus ImageUtil's size rules. preview opens a web fragment and asks its
 * JS API to show server paths from an index. Tests then wait for previewDialog and step frames
 * with drawFrame until the shown image view is ready. Touches go to the dialog window's decor
 * view, so gestures pass through normal dispatch.
 */
package com.lorsato.widget.imagepreview

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jg.bag.web.JGJsApi
import com.jg.base.ext.toSavePath
import com.lorsato.ImageServer
import com.lorsato.app
import com.lorsato.drawFrame
import com.lorsato.image
import com.lorsato.openWebFragment
import com.lorsato.previewDialog
import com.lorsato.waitUntil
import com.lorsato.widget.imagepreview.utils.ImageUtil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class ImagePreviewTest {

    @Before
    fun setUp() {
        // Clears state that the shared ImagePreviewConfig instance may hold from an earlier test.
        ImagePreviewConfig.getInstance().reset() // a shared instance: no dialog left over from another test
        // Storage permission is granted by default; one test denies it again.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
    }

    private fun preview(server: ImageServer, paths: List<String>, index: Int) = openWebFragment().also {
        // Paths become full server URLs. urls and index are the fields previewImage reads.
        JGJsApi(it).previewImage(JSONObject().put("urls", JSONArray(paths.map(server::url))).put("index", index))
    }.requireActivity()

    @Test
    fun pagePreviewLoadsImagesSwipesAndClosesOnDragDown() {
        // slow.png is held back until release is counted down, so its download stays pending. The
        // preview opens at index 2, b.png, and missing.png fails because the server lacks it.
        ImageServer(mapOf("a.png" to image(40, 30), "b.png" to image(60, 50), "slow.png" to image(50, 50)), held = "slow.png").use { server ->
            val activity = preview(server, listOf("a.png", "missing.png", "b.png", "slow.png"), 2)
            waitUntil("preview") { previewDialog(activity) != null }
            val dialog = previewDialog(activity)!!
            val pager = dialog.view!!.findViewById<ViewPager>(R.id.dip_view_pager)!!
            val indicator = dialog.view!!.findViewById<TextView>(R.id.dip_indicator_text)!!
            // The page whose left edge equals the pager's scroll offset is the one on screen. The
            // function returns that page's image view, or null.
            fun shown(): SubsamplingScaleImageView? = (0 until pager.childCount).map(pager::getChildAt)
                .firstOrNull { it.left == pager.scrollX }?.findViewById(R.id.dip_image_view)
            val frame = { drawFrame(dialog) }

            // Also waits for slow.png to be requested once: ViewPager keeps one page on each side
            // by default, so index 3 starts loading.
            waitUntil("image b", frame) { shown()?.isReady == true && server.hits("slow.png") == 1 }
            assertEquals(2, pager.currentItem)
            // The indicator is 1-based, so item 2 of 4 reads 3/4.
            assertEquals("3/4", indicator.text.toString())
            assertEquals(60 to 50, shown()!!.sWidth to shown()!!.sHeight)

            // swipe right: the previous page, whose download failed, shows jl_load_failed (96x96) without zoom
            pager.beginFakeDrag()
            // Ten drags of 30 px, idling after each so the pager lays out. 300 px to the right
            // settles on the previous page.
            repeat(10) { pager.fakeDragBy(30f); shadowOf(Looper.getMainLooper()).idle() }
            pager.endFakeDrag()
            waitUntil("failed page", frame) { shown()?.isReady == true && shown()!!.sWidth == 96 }
            assertEquals("2/4", indicator.text.toString())
            assertFalse(shown()!!.isZoomEnabled)

            // drag the image down past a sixth of the height: the dialog closes
            val decor = dialog.dialog!!.window!!.decorView
            val down = SystemClock.uptimeMillis()
            // All events share one down time and x = 160; only y changes.
            fun touch(action: Int, y: Float) =
                decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 160f, y, 0))
            touch(MotionEvent.ACTION_DOWN, 100f)
            // The drag goes from y 100 to 300, which is 200 px. On the 470 px screen a sixth is
            // about 78 px, so this passes it. The indicator hides while dragging.
            for (y in 110..300 step 10) touch(MotionEvent.ACTION_MOVE, y.toFloat())
            assertEquals(View.GONE, indicator.visibility)
            touch(MotionEvent.ACTION_UP, 300f)
            waitUntil("dismiss", frame) { previewDialog(activity) == null }

            // the download still pending at dismissal was cancelled: nothing is saved once the server answers
            server.release.countDown()
            // After the server lets slow.png go, the test idles for about half a second and checks
            // on every round that no temp file appears.
            val slow = File("JG".toSavePath(), "slow.png.temp")
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); assertFalse(slow.exists()) }
        }
    }

    @Test
    fun indexIsClampedToTheList() {
        ImageServer(mapOf("a.png" to image(40, 30))).use { server ->
            for ((index, text) in listOf(5 to "2/2", -3 to "1/2")) {
                // Index 5 lies past the end and clamps to the last item (2/2); -3 clamps to the
                // first (1/2).
                val activity = preview(server, listOf("a.png", "a.png"), index)
                waitUntil("preview") { previewDialog(activity) != null }
                val dialog = previewDialog(activity)!!
                assertEquals(text, dialog.view!!.findViewById<TextView>(R.id.dip_indicator_text)!!.text.toString())
                dialog.dismiss()
                waitUntil("dismiss") { previewDialog(activity) == null }
            }
        }
    }

    @Test
    fun opensWithoutStoragePermissionWhereTheAppTargetNeverGetsIt() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE) // API 35, target 34: always denied
        ImageServer(mapOf("a.png" to image(40, 30))).use { server ->
            val activity = preview(server, listOf("a.png"), 0)
            waitUntil("preview") { previewDialog(activity) != null }
        }
    }

    @Test
    fun corruptGifShowsTheErrorImageAndASpringBackShowsOnlyTheTextIndicator() {
        // A GIF header followed by bytes the decoder rejects, as the error image expected below
        // shows.
        val gif = "GIF89a".toByteArray() + byteArrayOf(10, 0, 10, 0, 0, 0, 0) + ByteArray(20) { 0x55 }
        ImageServer(mapOf("bad.gif" to gif)).use { server ->
            val activity = preview(server, listOf("bad.gif"), 0)
            waitUntil("preview") { previewDialog(activity) != null }
            val dialog = previewDialog(activity)!!
            val page = dialog.view!!.findViewById<ViewPager>(R.id.dip_view_pager)!!.getChildAt(0)
            val image = page.findViewById<SubsamplingScaleImageView>(R.id.dip_image_view)!!
            // The error image is 96 px wide, the same placeholder that a failed download shows.
            waitUntil("error image", { drawFrame(dialog) }) { image.isReady && image.sWidth == 96 }
            assertEquals(View.GONE, page.findViewById<View>(R.id.dip_progress_view)!!.visibility)

            // a short drag springs back to alpha 1: the dot indicator stays hidden (text type)
            val decor = dialog.dialog!!.window!!.decorView
            val text = dialog.view!!.findViewById<View>(R.id.dip_indicator_text)!!
            val down = SystemClock.uptimeMillis()
            // A 40 px drag, well under a sixth of 470, then release.
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f))
                decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 160f, y, 0))
            waitUntil("spring back", { drawFrame(dialog) }) { text.visibility == View.VISIBLE }
            assertEquals(View.GONE, dialog.view!!.findViewById<View>(R.id.dip_indicator)!!.visibility)
        }
    }

    @Test
    fun longWideAndSmallImageRulesOnThe320x470Screen() {
        // On the 320x470 screen, a 1:2 image counts as long and 1:1.4 does not. The same ratios
        // turned sideways decide wide.
        assertTrue(ImageUtil.isLongImage(app, 100, 200))
        assertFalse(ImageUtil.isLongImage(app, 100, 140))
        assertTrue(ImageUtil.isWideImage(app, 200, 100))
        assertFalse(ImageUtil.isWideImage(app, 140, 100))
        // 100x100 is small, but an image whose width reaches 320 or whose height reaches 470 is
        // not.
        assertTrue(ImageUtil.isSmallImage(app, 100, 100))
        assertFalse(ImageUtil.isSmallImage(app, 320, 100))
        assertFalse(ImageUtil.isSmallImage(app, 100, 470))
        // A zero side is never long, wide or small.
        assertFalse(ImageUtil.isLongImage(app, 0, 100) || ImageUtil.isWideImage(app, 100, 0) || ImageUtil.isSmallImage(app, 0, 0))

        // The fit-width scale for width 100 is 320 / 100 = 3.2, doubled to 6.4.
        assertEquals(6.4f, ImageUtil.getLongImageMaxScale(app, 100), 1e-4f) // twice the fit-width scale
        // 470 / 100 = 4.7, the scale at which a 100 px high image fills the screen height.
        assertEquals(4.7f, ImageUtil.getWideImageDoubleScale(app, 100), 1e-4f) // fills the height
        val file = File(app.cacheDir, "small.png").apply { writeBytes(image(40, 30)) }
        assertArrayEquals(intArrayOf(40, 30), ImageUtil.getWidthHeight(file.path))
        // For the 40x30 file, 320 / 40 = 8 fills the width, and the maximum is twice that, 16.
        assertEquals(8f, ImageUtil.getSmallImageMinScale(app, file.path), 1e-4f)
        assertEquals(16f, ImageUtil.getSmallImageMaxScale(app, file.path), 1e-4f)
    }
}
