/*
 * Checks image helpers on test images written as files into the app cache: compressing to a size
 * limit, decoding with sampling, and saving a bitmap to a path whose folder does not exist.
 */
package com.lorsato.utils.image

import android.graphics.Bitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorsato.app
import com.lorsato.image
import com.lorsato.utils.image.compress.CompressUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

@RunWith(AndroidJUnit4::class)
class ImageTest {
    private fun file(name: String, w: Int, h: Int) = File(app.cacheDir, name).apply { writeBytes(image(w, h)) }

    @Test
    fun compressWritesTheLowestQualityJpegWhenEvenThatIsOverTheLimit() {
        var out: File? = null
        // The callback runs before onCompressImg returns, since out is read right after. A 300x300
        // image cannot get under 100 bytes, so the file written is still larger than the limit.
        CompressUtil.onCompressImg(app, file("big.png", 300, 300), 100, CompressUtil.IMG_MAX) { out = it }
        assertTrue(out!!.length() > 100)
    }

    @Test
    fun aSquareImageIsDecodedSampledDown() {
        // With the sampling flag set, a 1000x1000 image decodes to width 100, one tenth on each
        // side.
        assertEquals(100, ImageUtil.getImage(file("square.png", 1000, 1000).path, true).width)
    }

    @Test
    fun savingIntoAMissingFolderDoesNotCrash() {
        val target = File(app.cacheDir, "missing/a.jpg")
        ImageUtil.saveFile(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), target)
        // The missing parent folder is not created: saveFile neither throws nor leaves a file
        // behind.
        assertFalse(target.exists())
    }
}
