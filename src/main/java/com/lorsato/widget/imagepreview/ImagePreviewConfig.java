/*
 * Holds the settings for an image preview dialog and opens that dialog. Callers get an instance
 * from create() or the deprecated shared instance, chain setters that each return this, and then
 * call start(activity). start ignores repeat calls that come too soon and checks the image list,
 * the index and the loader. It then asks for storage write permission where the platform version
 * requires it, and shows ImagePreviewDialog with this config. The dialog is kept so that
 * updateCurrentImageInfo can forward to it, and reset puts only part of the settings back to their
 * defaults.
 */
package com.lorsato.widget.imagepreview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lorsato.permission.JlPermission;
import com.lorsato.permission.PermissionCallback;
import com.lorsato.permission.PermissionItem;
import com.lorsato.widget.imagepreview.bean.ImageInfo;
import com.lorsato.widget.imagepreview.listener.OnImageClickListener;
import com.lorsato.widget.imagepreview.listener.OnImageEditDataListener;
import com.lorsato.widget.imagepreview.listener.OnImageLongClickListener;
import com.lorsato.widget.imagepreview.listener.OnImagePageChangeListener;
import com.lorsato.widget.imagepreview.view.ImagePreviewDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 配置类
 */
@SuppressWarnings("all")
public class ImagePreviewConfig {

    /**
     * Debounce window in milliseconds. start returns silently if it is called within 1500 ms of
     * the last accepted open. For example, an open at t followed by a call at t+1000 is ignored,
     * while a call at t+1600 goes ahead.
     */
    private static final int MIN_DOUBLE_CLICK_TIME = 1500;
    /**
     * 指示器点
     */
    public static final int INDICATOR_TYPE_DOT = 10;
    /**
     * 指示器文字
     */
    public static final int INDICATOR_TYPE_TEXT = 11;
    /**
     * 显示的数据
     */
    private List<ImageInfo> imageInfoList;
    /**
     * 选中下标
     */
    private int index = 0;
    /**
     * 最小缩放比例，默认为 1.0
     */
    private float minScale = 1.0f;
    /**
     * 中等缩放比例，默认为 5.0
     */
    private float mediumScale = 5.0f;
    /**
     * 最大缩放比例，默认为 10.0
     */
    private float maxScale = 10.0f;
    /**
     * 是否启用点击退出功能
     */
    private boolean isEnableClickClose = true;
    /**
     * 加载出错的占位符SDK自带
     */
    private int errorPlaceHolder = R.drawable.jl_load_failed;
    /**
     * 预览图片
     */
    private ImagePreviewDialog previewDialog;
    /**
     * Set only when start accepts a call. Its starting value of 0 lets the first call pass the
     * debounce check.
     */
    private long lastClickTime = 0L;
    /**
     * 进度条自定义布局
     */
    private int progressLayoutId = -1;
    /**
     * 设置显示底部涂鸦控件
     */
    private boolean isShowDoodleButton = false;
    /**
     * 设置显示底部保存控件
     */
    private boolean isShowDownButton = true;
    /**
     * 设置显示底部编辑控件
     */
    private boolean isShowEditButton = false;
    /**
     * 设置显示底部分享控件
     */
    private boolean isShowShareButton = false;
    /**
     * 底部是否显示图片标注
     */
    private boolean isShowImageLabel = false;
    /**
     * 编辑图标
     */
    private int editIconResId = R.drawable.jl_icon_download_edit;

    /**
     * 涂鸦图标
     */
    private int doodleIconResId = R.drawable.jl_icon_doodle;
    /**
     * 下载图标
     */
    private int downIconResId = R.drawable.jl_icon_download_save;
    /**
     * 分享图标
     */
    private int shareIconResId = R.drawable.jl_icon_download_share;
    /**
     * 是否显示指示器
     */
    private boolean isShowIndicator = true;
    /**
     * 指示器样式
     */
    private int indicatorType = INDICATOR_TYPE_TEXT;
    /**
     * 列表状态图片被点击的事件
     */
    private OnImageClickListener imageClickListener;
    /**
     * 列表状态图片被长按的事件
     */
    private OnImageLongClickListener onImageLongClickListener;
    /**
     * 编辑点击事件
     */
    private OnImageEditDataListener onImageEditClickListener;
    /**
     * 图片翻页事件
     */
    private OnImagePageChangeListener imagePageChangeListener;
    /**
     * 外部图片加载器
     */
    private IPreviewImageLoader previewImageLoader;

    /**
     * The shared instance is created the first time getInstance touches Holder, through the JVM's
     * class initialization.
     */
    private static class Holder {
        private final static ImagePreviewConfig instance = new ImagePreviewConfig();
    }

    /**
     * Every caller gets the same object, so settings carry over between previews unless reset
     * clears them.
     */
    @Deprecated
    public static ImagePreviewConfig getInstance() {
        return Holder.instance;
    }

    /**
     * Returns a fresh config with the field defaults, so it shares no state with other previews.
     */
    public static ImagePreviewConfig create() {
        return new ImagePreviewConfig();
    }

    /**
     * 图片地址
     */
    public List<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    /**
     * Replaces any earlier list with a new one that wraps each URL in an ImageInfo holding only
     * the origin URL. An empty input leaves an empty list, which start then rejects.
     */
    public ImagePreviewConfig setImageUrlList(@NonNull List<String> urlList) {
        imageInfoList = new ArrayList<>();
        for (String url : urlList) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setOriginUrl(url);
            imageInfoList.add(imageInfo);
        }
        return this;
    }

    /**
     * Stores the caller's list object itself rather than a copy, so changes made to that list
     * later are seen by the preview.
     */
    public ImagePreviewConfig setImageLabelUrlList(@NonNull List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
        return this;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Nothing is checked here. start rejects an index at or beyond the list size but does not
     * check for a negative index.
     */
    public ImagePreviewConfig setIndex(int index) {
        this.index = index;
        return this;
    }

    public boolean isShowDoodleButton() {
        return isShowDoodleButton;
    }

    public ImagePreviewConfig setShowDoodleButton(boolean showDoodleButton) {
        isShowDoodleButton = showDoodleButton;
        return this;
    }

    public boolean isShowDownButton() {
        return isShowDownButton;
    }

    public ImagePreviewConfig setShowDownloadButton(boolean showDownButton) {
        isShowDownButton = showDownButton;
        return this;
    }

    public boolean isShowEditButton() {
        return isShowEditButton;
    }

    public ImagePreviewConfig setShowEditButton(boolean showEditButton) {
        isShowEditButton = showEditButton;
        return this;
    }

    public boolean isShowShareButton() {
        return isShowShareButton;
    }

    public ImagePreviewConfig setShowShareButton(boolean showShareButton) {
        isShowShareButton = showShareButton;
        return this;
    }

    public ImagePreviewConfig setShowImageLabel(boolean showImageLabel) {
        isShowImageLabel = showImageLabel;
        return this;
    }

    public boolean isShowImageLabel() {
        return isShowImageLabel;
    }

    public int getEditIconResId() {
        return editIconResId;
    }

    public ImagePreviewConfig setEditIconResId(int editIconResId) {
        this.editIconResId = editIconResId;
        return this;
    }

    public int getShareIconResId() {
        return shareIconResId;
    }

    public ImagePreviewConfig setShareIconResId(int shareIconResId) {
        this.shareIconResId = shareIconResId;
        return this;
    }

    public int getDoodleIconResId() {
        return doodleIconResId;
    }

    public int getDownIconResId() {
        return downIconResId;
    }

    public ImagePreviewConfig setDoodleIconResId(int doodleIconResId) {
        this.doodleIconResId = doodleIconResId;
        return this;
    }

    public ImagePreviewConfig setDownIconResId(int downIconResId) {
        this.downIconResId = downIconResId;
        return this;
    }

    public int getProgressLayoutId() {
        return progressLayoutId;
    }

    public ImagePreviewConfig setProgressLayoutId(int progressLayoutId) {
        this.progressLayoutId = progressLayoutId;
        return this;
    }

    public int getErrorPlaceHolder() {
        return errorPlaceHolder;
    }

    public ImagePreviewConfig setErrorPlaceHolder(int errorPlaceHolder) {
        this.errorPlaceHolder = errorPlaceHolder;
        return this;
    }

    public OnImageClickListener getImageClickListener() {
        return imageClickListener;
    }

    public ImagePreviewConfig setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
        return this;
    }

    public OnImageLongClickListener getOnImageLongClickListener() {
        return onImageLongClickListener;
    }

    public ImagePreviewConfig setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        this.onImageLongClickListener = onImageLongClickListener;
        return this;
    }

    public OnImageEditDataListener getImageEditClickListener() {
        return onImageEditClickListener;
    }

    public ImagePreviewConfig setImageEditClickListener(OnImageEditDataListener onImageEditClickListener) {
        this.onImageEditClickListener = onImageEditClickListener;
        return this;
    }

    public OnImagePageChangeListener getImagePageChangeListener() {
        return imagePageChangeListener;
    }

    public ImagePreviewConfig setImagePageChangeListener(OnImagePageChangeListener imagePageChangeListener) {
        this.imagePageChangeListener = imagePageChangeListener;
        return this;
    }

    public boolean isShowIndicator() {
        return isShowIndicator;
    }

    public ImagePreviewConfig setShowIndicator(boolean showIndicator) {
        isShowIndicator = showIndicator;
        return this;
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    /**
     * Meant to take INDICATOR_TYPE_DOT or INDICATOR_TYPE_TEXT; no other value is refused here.
     */
    public ImagePreviewConfig setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        return this;
    }

    /**
     * This class sets the three scales only in their initializers and in reset, so they stay at 1,
     * 5 and 10.
     */
    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public ImagePreviewConfig setPreviewImageLoader(final IPreviewImageLoader previewImageLoader) {
        this.previewImageLoader = previewImageLoader;
        return this;
    }

    /**
     * 是否启用点击关闭功能
     */
    public ImagePreviewConfig setEnableClickClose(boolean enableClickClose) {
        isEnableClickClose = enableClickClose;
        return this;
    }

    public boolean isEnableClickClose() {
        return isEnableClickClose;
    }

    /**
     * 底部自定义布局
     */
    private View bottomCustomView;

    public View getBottomCustomView() {
        return bottomCustomView;
    }

    public ImagePreviewConfig setBottomCustomView(View bottomCustomView) {
        this.bottomCustomView = bottomCustomView;
        return this;
    }

    public IPreviewImageLoader getPreviewImageLoader() {
        return previewImageLoader;
    }

    /**
     * getCurrentShowImageUrl reads this value, so it must be set before that call.
     */
    public void setCurrentShowImageInfo(ImageInfo currentImageInfo) {
        this.currentImageInfo = currentImageInfo;
    }

    private ImageInfo currentImageInfo;


    /**
     * 获得当前展示的图片信息
     */
    public ImageInfo getCurrentShowImageInfo() {
        return currentImageInfo;
    }

    /**
     * 获得当前展示的图片Url
     */
    public String getCurrentShowImageUrl() {
        // Throws NullPointerException if no current image has been set yet.
        return currentImageInfo.getOriginUrl();
    }

    /**
     * Restores the list, index, scales, click-close, error placeholder, doodle button, click and
     * page listeners, loader, bottom view and debounce stamp. The other buttons, icons, indicator
     * settings, long-click and edit listeners, progress layout, current image and dialog keep
     * their values.
     */
    public void reset() {
        this.imageInfoList = null;
        this.index = 0;
        this.minScale = 1.0f;
        this.mediumScale = 5.0f;
        this.maxScale = 10.0f;
        this.isEnableClickClose = true;
        this.errorPlaceHolder = R.drawable.jl_load_failed;
        this.isShowDoodleButton = false;
        this.imageClickListener = null;
        this.imagePageChangeListener = null;
        this.previewImageLoader = null;
        this.bottomCustomView = null;
        this.lastClickTime = 0L;
    }

    /**
     * The debounce check runs first, so a call inside the window returns quietly even when the
     * context is null. After that, a null context, an empty or missing list, an out-of-range index
     * or a missing loader each throw IllegalArgumentException.
     */
    public void start(final Activity context) {
        if ((System.currentTimeMillis() - lastClickTime) <= MIN_DOUBLE_CLICK_TIME) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("context can not be null!");
        }
        // A finishing or destroyed activity cannot host the dialog, so the config is reset and
        // nothing is shown, without any exception.
        if (context.isFinishing() || context.isDestroyed()) {
            reset();
        } else if (imageInfoList == null || imageInfoList.size() == 0) {
            throw new IllegalArgumentException("Do you forget to call 'setImageUrlList(@NonNull List<String> urlList)' ?");
        } else if (index >= imageInfoList.size()) {
            throw new IllegalArgumentException("index out of range!");
        } else if (previewImageLoader == null) {
            throw new IllegalArgumentException("You must call 'setPreviewImageLoader(JLPreviewImageLoader previewImageLoader)' first!");
        } else {
            // The stamp is set before the permission step, so after a denial a new start is still
            // ignored for 1500 ms.
            lastClickTime = System.currentTimeMillis();
            // Below API 23 the permission is granted at install time, and from API 33 an app
            // targeting 33 or later is never granted it, so the dialog opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU)) {
                // If the permission is already granted, the dialog opens at once. Otherwise
                // JlPermission asks for it, and the dialog opens only from onGuarantee.
                int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    showImagePreviewDialog(context);
                } else {
                    JlPermission.create(context).
                            addPermissions(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入存储", R.drawable.permission_ic_storage))
                            .checkPermission(new PermissionCallback() {
                                @Override
                                public void onGuarantee(String permission, int position) {
                                    showImagePreviewDialog(context);
                                }

                                @Override
                                public void onDeny(String permission, int position) {
                                    // On denial the only action is this log; no dialog opens and
                                    // the caller is not told.
                                    Log.e("ImagePreviewConfig", "permission deny");
                                }
                            });
                }
            } else {
                showImagePreviewDialog(context);
            }
        }
    }

    private void showImagePreviewDialog(Activity context) {
        // Uses the platform android.app fragment manager. The returned dialog is kept so that
        // updateCurrentImageInfo can reach it.
        previewDialog = ImagePreviewDialog.showDialog(context.getFragmentManager(), this);
    }


    public void updateCurrentImageInfo(ImageInfo currentImageInfo) {
        // Nothing happens before start has shown a dialog from this config.
        if(previewDialog != null) {
            previewDialog.updateCurrentImageInfo(currentImageInfo);
        }
    }
}
