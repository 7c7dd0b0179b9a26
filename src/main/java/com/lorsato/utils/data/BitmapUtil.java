/*
 * Crops bitmaps to squares and encodes them into byte arrays under a size limit, and decodes image
 * files into bitmaps.
 */
package com.lorsato.utils.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap工具
 */
public class BitmapUtil {

    private BitmapUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * Copies the top-left square whose side is the shorter dimension into an RGB_565 bitmap
     * without alpha, so 300x500 gives the top 300x300; when needRecycle is true the source is
     * recycled and must not be used afterwards.
     */
    public static byte[] bmp2ByteArray(Bitmap bitmap, boolean needRecycle) {
        int cropWidth;
        int cropHeight;
        // 截取
        if (bitmap.getHeight() > bitmap.getWidth()) {
            cropWidth = bitmap.getWidth();
            cropHeight = bitmap.getWidth();
        } else {
            cropWidth = bitmap.getHeight();
            cropHeight = bitmap.getHeight();
        }

        Bitmap target = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(target);
        Rect srcRect = new Rect(0, 0, cropWidth, cropHeight);
        Rect dstRect = new Rect(0, 0, cropWidth, cropHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        if (needRecycle) {
            bitmap.recycle();
        }
        return bitmap2Bytes(target, 32 * 1024);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Starts from lossless PNG; while the output is over size it retries as JPEG at quality
        // 100, 90 and down to 20, stopping once quality reaches 10, so the result can still exceed
        // size.
        while (baos.toByteArray().length > size && quality != 10) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        return baos.toByteArray();
    }

    /**
     * 文件转bitmap
     */
    public static Bitmap file2Bitmap(File file) {
        return file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
