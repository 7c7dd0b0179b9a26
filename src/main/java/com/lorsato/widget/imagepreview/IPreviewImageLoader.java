package com.lorsato.widget.imagepreview;

import android.content.Context;

import com.lorsato.widget.imagepreview.bean.ImageInfo;
import com.lorsato.widget.imagepreview.listener.OnImageLoadCallback;

/**
 * @Description: 外部加载大图资源
 */

public interface IPreviewImageLoader {
    /**
     * 加载图片，带图片序号，增加了详情界面时的时候
     *
     * @param context          上下文对象（一般为 Activity ）
     * @param imageInfo        ImageInfo 对象
     * @param position         图片序号
     * @param onImageLoadCallback 加载状态回调
     */
    default void loadImage(Context context, ImageInfo imageInfo, int position, OnImageLoadCallback onImageLoadCallback) {
        // Passes only the origin URL; a null imageInfo throws here before the URL overload is
        // reached.
        loadImage(context, imageInfo.getOriginUrl(), position, onImageLoadCallback);
    }

    /**
     * 加载图片
     *
     * @param context          上下文对象（一般为 Activity ）
     * @param url              图片路径
     * @param position         图片序号
     * @param onImageLoadCallback 加载状态回调
     */
    default void loadImage(Context context, String url, int position, OnImageLoadCallback onImageLoadCallback) {
    }

    /**
     * 下载图片
     *
     * @param context   上下文对象（一般为 Activity ）
     * @param imageInfo ImageInfo 对象
     */
    default void downloadImage(Context context, ImageInfo imageInfo) {
        // Same URL delegation as loadImage; an implementer overriding only the URL overload gets
        // both entry points.
        downloadImage(context, imageInfo.getOriginUrl());
    }

    /**
     * 下载图片
     *
     * @param context 上下文对象（一般为 Activity ）
     * @param url     图片路径
     */
    default void downloadImage(Context context, String url) {
    }

    /**
     * 分享图片
     *
     * @param context   上下文对象（一般为 Activity ）
     * @param imageInfo imageInfo 对象
     */
    default void shareImage(Context context, ImageInfo imageInfo) {
    }

    /**
     * 编辑图片
     *
     * @param context   上下文对象（一般为 Activity ）
     * @param imageInfo imageInfo 对象
     * @param position  图片序号
     */
    default void editImage(Context context, ImageInfo imageInfo, int position, OnImageLoadCallback onImageLoadCallback) {
    }

    /**
     * 涂鸦图片，参数同 editImage，默认不做任何事。
     */
    default void doodleImage(Context context, ImageInfo imageInfo, int position, OnImageLoadCallback onImageLoadCallback) {
    }

    /**
     * 预览图片关闭
     */
    void onDismiss();
}
