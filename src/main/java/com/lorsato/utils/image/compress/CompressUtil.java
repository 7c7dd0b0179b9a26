/*
 * Shrinks an image file below a byte limit by re-encoding it as JPEG at falling quality, writes
 * the result to a new file that onCreateImageFile names after the current time in a cache
 * directory, and reports it through a callback. A separate two-pass decode downsamples a bitmap so
 * its sides come near a pixel limit.
 */
package com.lorsato.utils.image.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressUtil {
    /**
     * 60 × 1024 = 61440 bytes.
     */
    public static final long FILE_MAX_SIZE = 60 * 1024;
    public static final long IMG_MAX = 180;

    /**
     * Runs on the calling thread and, when callBack is non-null, reports once: the original file
     * if it already fits, the new file on success, or null if decoding fails or writing throws.
     */
    public static void onCompressImg(Context context, File file, long mFileMaxSize, long mImgMax, CompressCallBack callBack) {
        File compressFile = null;
        if (file.length() <= mFileMaxSize) {
            if (callBack != null) {
                callBack.onCompressFile(file);
            }
            return;
        }
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (source != null) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                source.compress(Bitmap.CompressFormat.JPEG, 100, output);
                int quality = 100;
                // 250 KB against 60 KB gives 256000 / 61440 = 4 in integer division, which is
                // above 3, so quality drops to 80; the buffer still holds the quality-100 bytes,
                // so the first retry encodes at 75, while a 150 KB image (ratio 2) first retries
                // at 95.
                if (output.toByteArray().length > mFileMaxSize && output.toByteArray().length / mFileMaxSize > 3) {
                    quality = 80;
                }
                // Each pass clears the buffer and re-encodes 5 lower; if the pass at quality 0
                // still exceeds the limit, the loop stops and that output is written anyway.
                while (output.toByteArray().length > mFileMaxSize) {
                    if (quality > 0) {
                        output.reset();
                        quality -= 5;
                        source.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    } else {
                        break;
                    }
                }
                compressFile = new File(onCreateImageFile(context).getPath());
                try (FileOutputStream fileOutputStream = new FileOutputStream(compressFile)) {
                    fileOutputStream.write(output.toByteArray());
                    fileOutputStream.flush();
                }
            } catch (Exception e) {
                compressFile = null;
            } finally {
                // Recycles the decoded bitmap on every path out of the try, success or exception.
                if (!source.isRecycled()) {
                    source.recycle();
                }
            }
        }
        if (callBack != null) {
            callBack.onCompressFile(compressFile);
        }
    }

    /**
     * Uses the external cache directory when external storage is mounted, else the internal cache.
     * A failed create is only printed and the Uri is still returned; two calls in the same
     * millisecond yield the same file.
     */
    public static Uri onCreateImageFile(Context context) {
        File imgFile;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            imgFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".png");
        } else {
            imgFile = new File(context.getCacheDir(), System.currentTimeMillis() + ".png");
        }
        if (!imgFile.exists()) {
            try {
                imgFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(imgFile);
    }

    /**
     * The first pass only fills outWidth and outHeight without allocating pixels; the second
     * decodes downsampled in RGB_565, reusing the same options and scratch buffer.
     */
    public static Bitmap decodeSampledBitmapFromFilePath(String imgPath, long mImgMax) {
        if (imgPath == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inTempStorage = new byte[100 * 1024];
        //解析出图片的大小
        BitmapFactory.decodeFile(imgPath, options);
        //计算缩放比例
        options.inSampleSize = calculateInSampleSize(options, mImgMax);
        options.inJustDecodeBounds = false;
        //根据缩放比例读取文件，生成Bitmap
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Takes the smaller rounded side ratio: 1000 × 720 with imgMax 180 gives round(5.56) = 6 and
     * round(4.0) = 4, so 4. Returns 1 when both sides fit or options is null; a side under half of
     * imgMax rounds to 0, so the result can be 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, long imgMax) {
        if (options == null) {
            return 1;
        }
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > imgMax || width > imgMax) {
            final int heightRatio = Math.round((float) height / (float) imgMax);
            final int widthRatio = Math.round((float) width / (float) imgMax);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
