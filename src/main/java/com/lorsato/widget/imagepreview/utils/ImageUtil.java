package com.lorsato.widget.imagepreview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decoding and size rules for the preview. Scales are SubsamplingScaleImageView scales, i.e.
 * screen pixels per image pixel; the image is compared with the screen from PhoneUtil.
 */
public class ImageUtil {

    /**
     * How far above the fit-width scale a long or small image may be zoomed.
     */
    private static final float MAX_SCALE_TIMES = 2f;

    /**
     * Decodes the file subsampled so that it is not smaller than width x height; a size of 0 or
     * less on a side does not limit that side. Returns null if the file cannot be decoded.
     */
    public static Bitmap getImageBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: 4000x3000 with 1000x1000 requested. A sample size of 2 gives 2000x1500; 4 would
        // give 1000x750, below 1000, so 2 is used. With both sides 0 the image is decoded at full
        // size.
        if (width > 0 || height > 0) {
            // Halves while the next halving still covers both requested sides.
            while ((width <= 0 || options.outWidth / (inSampleSize * 2) >= width)
                    && (height <= 0 || options.outHeight / (inSampleSize * 2) >= height)) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean isGifImageWithMime(String path) {
        return "image/gif".equalsIgnoreCase(getMimeType(path));
    }

    public static boolean isBmpImageWithMime(String path) {
        String mimeType = getMimeType(path);
        // Android reports "image/bmp"; some decoders report "image/x-ms-bmp".
        return mimeType != null && mimeType.toLowerCase().endsWith("bmp");
    }

    /**
     * Reads only the header; null when the file cannot be decoded.
     */
    private static String getMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    /**
     * Returns {width, height} as displayed, that is with the EXIF rotation applied the same way
     * the preview view applies it; {0, 0} if the file cannot be read.
     */
    public static int[] getWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth and outHeight are -1 when decoding fails; max turns that into 0.
        int width = Math.max(options.outWidth, 0);
        int height = Math.max(options.outHeight, 0);
        // Unreadable EXIF keeps the decoded size.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only these two orientations swap the sides here.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return new int[]{height, width};
            }
        } catch (IOException ignored) {
        }
        return new int[]{width, height};
    }

    /**
     * Long: taller in proportion than the screen, so fitting it inside would leave side bars.
     */
    public static boolean isLongImage(Context context, int width, int height) {
        // Zero or negative sides, as from an unreadable file, are never long, wide or small.
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Example: a 1000x3000 image has ratio 3.0 and is long against a getPhoneRatio of 2.0.
        return height / (float) width > PhoneUtil.getPhoneRatio(context);
    }

    /**
     * Wide: wider in proportion than the screen turned on its side.
     */
    public static boolean isWideImage(Context context, int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Uses the same getPhoneRatio as isLongImage; for example, 3000x1000 is wide against 2.0.
        return width / (float) height > PhoneUtil.getPhoneRatio(context);
    }

    /**
     * Small: narrower and lower than the screen.
     */
    public static boolean isSmallImage(Context context, int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Both sides must be strictly smaller, so an image exactly as wide as the screen is not
        // small.
        return width < PhoneUtil.getPhoneWidth(context) && height < PhoneUtil.getPhoneHeight(context);
    }

    /**
     * A long image starts at the fit-width scale (SCALE_TYPE_START); it may be zoomed to twice
     * that.
     */
    public static float getLongImageMaxScale(Context context, int imageWidth) {
        // Example: screen width 1080 and image width 540 give a fit-width scale of 2 and a maximum
        // of 4. Width 0 gives Infinity, as the division is in float.
        return PhoneUtil.getPhoneWidth(context) * MAX_SCALE_TIMES / imageWidth;
    }

    /**
     * The scale at which a wide image fills the screen height.
     */
    public static float getWideImageDoubleScale(Context context, int imageHeight) {
        // Example: screen height 2340 and image height 780 give scale 3.
        return PhoneUtil.getPhoneHeight(context) / (float) imageHeight;
    }

    /**
     * A small image is enlarged to fill the screen width; as it is not long, it then still fits
     * the screen height.
     */
    public static float getSmallImageMinScale(Context context, String path) {
        // Reads the file again for its displayed width; an unreadable file gives width 0 and so
        // Infinity.
        return PhoneUtil.getPhoneWidth(context) / (float) getWidthHeight(path)[0];
    }

    public static float getSmallImageMaxScale(Context context, String path) {
        return getSmallImageMaxScale(context, getWidthHeight(path)[0]);
    }

    /**
     * Twice the fit-width scale of getSmallImageMinScale.
     */
    public static float getSmallImageMaxScale(Context context, int imageWidth) {
        // Example: screen width 1080 and image width 360 give a minimum of 3 and a maximum of 6.
        return PhoneUtil.getPhoneWidth(context) * MAX_SCALE_TIMES / imageWidth;
    }
}
