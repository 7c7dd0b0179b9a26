/*
 * Lets the host receive load results for each image position: a thumbnail as a File or Bitmap, the
 * original file, updated ImageInfo, or a failure.
 */
package com.lorsato.widget.imagepreview.listener;

import android.graphics.Bitmap;

import com.lorsato.widget.imagepreview.bean.ImageInfo;
import com.lorsato.widget.imagepreview.bean.MaxImageLabelModel;

import java.io.File;
import java.util.List;

/**
 * 在这里，您可以自定义图片的加载方式。
 */

public interface OnImageLoadCallback {

    void loadThumbImage(File thumbFile, int position);

    void loadOriginalImage(File originFile, int position);

    void updateImageInfo(ImageInfo info, int position);

    void loadFailed(int position);

    void loadThumbImage(Bitmap thumbBitmap, int position);

    /**
     * Has an empty default body, so implementers override it only when they use labels.
     */
    default void loadOriginalImageLabel(File originFile, List<MaxImageLabelModel> imgLabels, int position) {
    }

}
