/*
 * Bitmap and image-file helpers for Android: decoding with downsampling, shrinking by encoded
 * size, scaling, saving as JPEG, Base64 conversion both ways, tinting drawables, building
 * multipart upload parts and adding files to the gallery. getImage chains a bounds-only decode, a
 * sampled decode, then imageZoom, which calls zoomImage when the JPEG encoding exceeds 100 KB.
 * Failures are mostly printed and turned into null, false, a default value or a toast rather than
 * rethrown. The only shared state is the static suffix list that getUrlImageType scans.
 */
package com.lorsato.utils.image;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.graphics.drawable.DrawableCompat;

import com.lorsato.utils.device.DeviceUtil;
import com.lorsato.utils.view.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ImageUtil {
    /**
     * Scanned in order, and the first entry found anywhere in the URL wins, so a URL containing
     * ".jpeg2000" returns ".jpeg", which comes earlier.
     */
    private static List<String> fileTypes = new ArrayList<>();
    static {
        fileTypes.add(".jpg");
        fileTypes.add(".bmp");
        fileTypes.add(".gif");
        fileTypes.add(".jpeg");
        fileTypes.add(".jpeg2000");
        fileTypes.add(".tiff");
        fileTypes.add(".psd");
        fileTypes.add(".png");
        fileTypes.add(".swf");
        fileTypes.add(".svg");
        fileTypes.add(".pcx");
        fileTypes.add(".dxf");
        fileTypes.add(".wmf");
        fileTypes.add(".emf");
        fileTypes.add(".flc");
        fileTypes.add(".eps");
        fileTypes.add(".tga");
    }
    private ImageUtil(){
        throw new UnsupportedOperationException("you can't instantiate me.");
    }
    /**
     * 获取url中所包含的图片类型。
     * @param imgUrl 图片url
     * @return 图片后缀，未匹配时为null
     */
    public static String getUrlImageType(String imgUrl){
        // Trims and lower-cases the URL for each check, so "photo.PNG?x=1" matches ".png", and a
        // suffix can match anywhere in the URL, not only at its end.
        for (int i = 0; i < fileTypes.size(); i++) {
            if (imgUrl.trim().toLowerCase().contains(fileTypes.get(i))) {
                return fileTypes.get(i);
            }
        }
        return null;
    }

    public static Bitmap getImage(String srcPath,boolean smicon) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        // 此时返回bm为空
        BitmapFactory.decodeFile(srcPath, newOpts);
        // Reset before the second decode; otherwise it would again return only the bounds and no
        // pixels.
        newOpts.inJustDecodeBounds = false;
        int width = newOpts.outWidth;
        int height = newOpts.outHeight;
        // 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        float zoomH = 400f;// 这里设置高度为400f
        float zoomW = 400f;// 这里设置宽度为400f
        if(smicon){
            zoomH = 100f;// 这里设置高度为100f
            zoomW = 100f;// 这里设置宽度为100f
        }
        // 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int sampleSize = 1;// sampleSize=1表示不缩放
        // Only the longer side sets the factor, against a 400-pixel target or 100 with smicon; a
        // landscape image no wider than the target keeps sampleSize 1.
        if (width >= height && width > zoomW) {// 如果宽度大的话根据宽度固定大小缩放
            // Example: width 1000 and target 400 give sampleSize = 2, since the integer division floors
            // 2.5.
            sampleSize = (int) (newOpts.outWidth / zoomW);
        } else if (width < height && height > zoomH) {// 如果高度高的话根据高度固定大小缩放
            sampleSize = (int) (newOpts.outHeight / zoomH);
        }
        // Keeps the factor at least 1 whatever the branches produced.
        if (sampleSize <= 0)
            sampleSize = 1;
        newOpts.inSampleSize = sampleSize;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap bm = BitmapFactory.decodeFile(srcPath, newOpts);
        // A failed decode gives null here, which imageZoom passes straight back.
        return imageZoom(bm);
    }

    /***
     * 将图片压缩到允许的最大空间以内
     *
     * @param bitMap
     *            ：源图片资源
     * @return 压缩后的图片
     */
    private static Bitmap imageZoom(Bitmap bitMap) {
        // 图片允许最大空间 单位：KB
        double maxSize = 100.00;
        if(bitMap == null){
            return null;
        }
        // 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at quality 100 only to measure the size; the bytes are discarded, and the bitmap
        // returned is never this JPEG.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Example: 400 KB gives ratio 4 and square root 2, so width and height are halved and the
        // pixel count drops to a quarter, aiming at about 100 KB.
        byte[] b = baos.toByteArray();
        // 将字节换成KB
        double sizeKb = b.length / 1024.0;
        // 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
        if (sizeKb > maxSize) {
            // 获取bitmap大小 是允许最大大小的多少倍
            double ratio = sizeKb / maxSize;
            // 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            // （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(ratio),
                    bitMap.getHeight() / Math.sqrt(ratio));
        }
        return bitMap;
    }

    /**
     * Builds scale factors from the requested size over the full source, e.g. 1000x800 to 500x400
     * gives 0.5 on each axis; createBitmap then applies the matrix with filtering turned on.
     */
    public static Bitmap zoomImage(Bitmap bgImage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgImage.getWidth();
        float height = bgImage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgImage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * Writes bm as JPEG at quality 80; if the file cannot be opened it returns at once, and flush
     * and close errors are only printed, so the caller gets no signal of failure.
     */
    public static void saveFile(Bitmap bm, File file) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        if (bos != null)
            try {
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (bos != null)
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }



    // 将图片转换成Base64编码
    public static String imageToBase64(String path) {
        // Sizes the buffer from available() and fills it with one read, then encodes the whole
        // file; any IOException leaves the result null.
        String imgFile = path;// 待处理的图片
        FileInputStream in = null;
        byte[] data = null;
        String encodeString = null;
        try {
            in = new FileInputStream(imgFile);
            data = new byte[in.available()];
            in.read(data);
            encodeString = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return encodeString;// 返回Base64编码过的字节数组字符串
    }
    /**
     * Base64转图片
     *
     * @param base64Str Base64字符串
     * @param path 保存的文件路径
     * @return 是否保存成功
     */
    public static boolean base64ToFile(String base64Str, String path) {
        // Decodes with the same DEFAULT flags that imageToBase64 encodes with, so output of that
        // method decodes here.
        byte[] data = Base64.decode(base64Str, Base64.DEFAULT);
        for (int i = 0; i < data.length; i++) {
            if (data[i] < 0) {// 调整异常数据
                data[i] += 256;
            }
        }
        // Try-with-resources closes the stream on both paths; the result is true only after write
        // and flush succeed, and false after an IOException.
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(data);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // The tint is set on the wrapped drawable, so callers must use the returned object.
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
    // 定义上传文件的一部分
    public static MultipartBody.Part prepareFilePart(String partName, File file, String type) {
        // 创建一个RequestBody对象，给定type
        RequestBody requestBody = RequestBody.create(MediaType.parse(type), file);

        // 使用partName 和 requestBody的名字创建MultipartBody.Part，可以在后台接收
        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
    }


    /**
     * 保存图片到相册
     *
     * @param fileList 文件列表
     */
    public static void saveImage2Album(Context context, List<File> fileList) {
        // A null or empty list does nothing.
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        // With external storage mounted, each file is only announced to the media scanner;
        // otherwise each goes through saveImageAlbum, which also inserts it into MediaStore and
        // shows a toast.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 发送广播，通知刷新图库的显示
            for (File file : fileList) {
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile((file))));
            }
        } else {
            for (File file : fileList) {
                saveImageAlbum(context, file);
            }
        }
    }

    /**
     * Returns 2.0 when the path is empty or decoding yields null, including after a caught
     * OutOfMemoryError. Example: a 540-wide bitmap on a 1080-wide screen gives 2.0.
     */
    public static float getImageScale(Context context, String WebBackground) {
        if (TextUtils.isEmpty(WebBackground)) {
            return 2.0f;
        }
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(WebBackground);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return 2;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int screenWidth = DeviceUtil.getScreenWidth(context);
        int screenHeight = DeviceUtil.getScreenHeight(context);

        float scale = 1.0f;

        // Every branch computes screenWidth / bitmapWidth; scale stays 1.0 only when the width
        // equals the screen width with the height not above the screen's, or the width is below
        // with the height exactly equal.
        if (bitmapWidth > screenWidth
                && bitmapHeight > screenHeight) {
            //背景宽、高均超过屏幕
            scale = screenWidth * 1.0f / bitmapWidth;
        }else if(bitmapWidth < screenWidth
                && bitmapHeight < screenHeight){
            //背景宽、高均不足屏幕
            scale = screenWidth * 1.0f / bitmapWidth;
        }else if (bitmapWidth <= screenWidth
                && bitmapHeight > screenHeight) {
            //缩小
            scale = screenWidth * 1.0f / bitmapWidth;
        } else if (bitmapWidth > screenWidth
                && bitmapHeight <= screenHeight) {
            //缩小
            scale = screenWidth * 1.0f / bitmapWidth;
        }

        // The full bitmap was decoded only for its size, so it is recycled before returning.
        bitmap.recycle();
        return scale;
    }

    /**
     * 保存图片到相册，
     *
     * @param file 文件
     */
    public static void saveImage2Album(Context context, File file) {
        // Single-file form of the list overload, with the same mounted check.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 发送广播，通知刷新图库的显示
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else {
            saveImageAlbum(context, file);
        }
    }

    public static void saveImageAlbum(Context context,File file) {
        // The gallery title is the current time in milliseconds plus ".png", whatever the file's
        // real format.
        String time = System.currentTimeMillis() + ".png";
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), time, null);
            // 发送广播，通知刷新图库的显示
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile((file))));
            // Any exception from the insertion or the broadcast ends in the failure toast instead
            // of propagating.
            ToastUtil.show(context,"图片已保存到相册");
        } catch (Exception e) {
            ToastUtil.show(context,"图片保存到相册失败");
        }
    }

}
