/*
 * A ViewPager adapter that builds one zoomable preview page per ImageInfo and reuses detached page
 * views from a pool. instantiateItem binds a fresh ItemViewHolder to each page and registers it in
 * itemViewCache under its position. It then hands the item to the configured loader together with
 * onImageLoadCallback. The callback later looks the holder up by position and switches the page
 * between thumbnail, GIF, subsampled original or error placeholder. destroyItem removes the
 * holder, cancels any pending thumbnail decode and returns the view to the pool, so results
 * arriving for a destroyed page find no holder and are dropped.
 */
package com.lorsato.widget.imagepreview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorsato.widget.imagepreview.IPreviewImageLoader;
import com.lorsato.widget.imagepreview.ImagePreviewConfig;
import com.lorsato.widget.imagepreview.R;
import com.lorsato.widget.imagepreview.bean.ImageInfo;
import com.lorsato.widget.imagepreview.bean.MaxImageLabelModel;
import com.lorsato.widget.imagepreview.listener.OnImageLoadCallback;
import com.lorsato.widget.imagepreview.utils.ImageUtil;
import com.lorsato.widget.imagepreview.utils.PhoneUtil;
import com.lorsato.widget.imagepreview.view.helper.ViewDragHelperLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImagePreviewAdapter extends PagerAdapter {
    /**
     * Holds page views detached in destroyItem; instantiateItem takes them from the head before
     * inflating new ones.
     */
    private final LinkedList<View> viewPool = new LinkedList<>();
    private final OnAdapterListener adapterListener;
    /**
     * Maps pager position to the holder of the page currently shown there; entries exist only
     * while a loader is configured and the page is alive.
     */
    private final HashMap<Integer, ItemViewHolder> itemViewCache = new HashMap<>();
    private final ImagePreviewConfig previewConfig;
    private final List<ImageInfo> imageInfoList;
    /**
     * Each method resolves its target page by position through itemViewCache and returns silently
     * when no holder is registered for it.
     */
    private OnImageLoadCallback onImageLoadCallback = new OnImageLoadCallback() {
        // Decodes the file on the io scheduler and applies the bitmap on the main thread, hiding
        // the progress overlay only when decoding produced a bitmap. The returned Disposable is
        // kept in the holder so destroyItem can cancel a decode for a page that left the pager.
        // Errors are only printed, leaving the progress overlay visible.
        private Disposable showThumbnail(final ImageView thumbnail,
                                         final View progressBarContainer, final String filePath) {
            // 在主线程读取尺寸，再到 io 线程解码
            final int width = thumbnail.getWidth();
            final int height = thumbnail.getHeight();
            return Observable
                    .create((ObservableOnSubscribe<Bitmap>) e -> {
                        e.onNext(ImageUtil.getImageBitmap(
                                filePath, width, height));
                        e.onComplete();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                        if (bitmap != null) {
                            thumbnail.setImageBitmap(bitmap);
                            progressBarContainer.setVisibility(View.GONE);
                        }
                    }, Throwable::printStackTrace);
        }

        @Override
        public void loadThumbImage(Bitmap bitmap, int posItem) {
            // No view is touched without a host listener, or once it reports dismissal or saved
            // instance state.
            if (adapterListener == null || adapterListener.isDismiss()
                    || adapterListener.isSaveInstanceState()) {
                return;
            }
            final ItemViewHolder holder = itemViewCache.get(posItem);

            if (holder == null) {
                return;
            }
            // Once an original has been shown the thumbnail is GONE, so a late thumbnail cannot
            // cover it.
            if (holder.ivThumbnail.getVisibility() == View.VISIBLE) {
                holder.ivThumbnail.setImageBitmap(bitmap);
                holder.progressBarContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void loadThumbImage(final File file, final int posItem) {
            if (adapterListener == null || adapterListener.isDismiss()
                    || adapterListener.isSaveInstanceState()) {
                return;
            }
            final ItemViewHolder holder = itemViewCache.get(posItem);
            if (holder == null) {
                return;
            }
            if (holder.ivThumbnail.getVisibility() == View.VISIBLE) {

                holder.disposableShowThumbnail = showThumbnail(holder.ivThumbnail,
                        holder.progressBarContainer,
                        file.getAbsolutePath());
            }
        }

        @Override
        public void loadOriginalImage(final File file, final int posItem) {
            try {
                // Unlike the thumbnail and failure paths, saved instance state does not stop the
                // original from being applied.
                if (adapterListener == null || adapterListener.isDismiss()) {
                    return;
                }
                final ItemViewHolder viewHolder = itemViewCache.get(posItem);
                if (viewHolder == null) {
                    return;
                }

                // GIFs go to the GifImageView; every other format goes to the subsampling view.
                boolean isGif = ImageUtil.isGifImageWithMime(file.getAbsolutePath());

                if (isGif) {
                    // An unreadable or invalid GIF file throws here and ends in loadFailed through
                    // the catch below.
                    GifDrawable gifDrawable = new GifDrawable(file);
                    viewHolder.gifImageView.setImageDrawable(gifDrawable);
                    viewHolder.gifImageView.setVisibility(View.VISIBLE);
                    viewHolder.progressBarContainer.setVisibility(View.GONE);
                    viewHolder.ivThumbnail.setVisibility(View.GONE);
                    viewHolder.ivThumbnail.setImageDrawable(null);
                } else {

                    // 正常加载图片时，这个变量应该开启
                    viewHolder.scaleImageView.setZoomEnabled(true);
                    // Scale limits are configured before setImage so they are in place when the
                    // image becomes ready.
                    setImageSpec(file.getAbsolutePath(), viewHolder.scaleImageView);

                    ImageSource imageSource = ImageSource.uri(file.getAbsolutePath());
                    if (ImageUtil.isBmpImageWithMime(file.getAbsolutePath())) {
                        // BMP sources are decoded without tiling.
                        imageSource.tilingDisabled();
                    }

                    // 添加图片加载事件监听
                    viewHolder.scaleImageView.setOnImageEventListener(
                            new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                                // The thumbnail and progress overlay stay on screen until the full
                                // image is ready, so the page never shows a blank frame while
                                // decoding.
                                @Override
                                public void onReady() {
                                    viewHolder.ivThumbnail.setVisibility(View.GONE);
                                    viewHolder.ivThumbnail.setImageDrawable(null);
                                    viewHolder.progressBarContainer.setVisibility(View.GONE);
                                }
                            });

                    viewHolder.scaleImageView.setImage(imageSource);

                    viewHolder.scaleImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception while applying the original replaces the page with the error
                // placeholder.
                loadFailed(posItem);
            }
        }

        @Override
        public void loadOriginalImageLabel(final File file, List<MaxImageLabelModel> labelList, final int posItem) {
            // The list entry is updated only when posItem is in range; the image is loaded into
            // the page either way.
            if(imageInfoList.size() > posItem){
                ImageInfo info = imageInfoList.get(posItem);
                info.setFilePath(file.getAbsolutePath());
                info.setLabelModel(labelList);
            }
            loadOriginalImage(file,posItem);
        }

        @Override
        public void loadFailed(final int posItem) {
            if (adapterListener == null || adapterListener.isDismiss()
                    || adapterListener.isSaveInstanceState()) {
                return;
            }
            final ItemViewHolder holder = itemViewCache.get(posItem);
            if (holder == null) {
                return;
            }
            // Clears any partly loaded image before showing the configured error resource centered
            // with zoom disabled.
            holder.scaleImageView.resetScaleAndCenter();
            holder.scaleImageView.recycle();
            holder.scaleImageView.setMinimumScaleType(
                    SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            holder.scaleImageView.setImage(ImageSource
                    .resource(getImagePreviewConfig().getErrorPlaceHolder()));
            holder.scaleImageView.setZoomEnabled(false);
            holder.scaleImageView.setVisibility(View.VISIBLE);
            holder.ivThumbnail.setVisibility(View.GONE);
            holder.ivThumbnail.setImageDrawable(null);
            holder.progressBarContainer.setVisibility(View.GONE);
        }

        @Override
        public void updateImageInfo(ImageInfo info, int posItem) {

            // Because getItemPosition returns POSITION_NONE, this notification makes the pager
            // destroy and re-instantiate every live page, which starts new loads for them.
            imageInfoList.set(posItem, info);
            notifyDataSetChanged();
        }
    };

    ImagePreviewAdapter(List<ImageInfo> imageInfoList,
                        ImagePreviewConfig previewConfig, OnAdapterListener imagePreviewFragment) {
        this.imageInfoList = imageInfoList;
        this.previewConfig = previewConfig;
        this.adapterListener = imagePreviewFragment;
    }

    private ImagePreviewConfig getImagePreviewConfig() {
        return previewConfig;
    }

    /**
     * Only the adapter's own reference is cleared; pages instantiated afterwards pass a null
     * callback to the loader.
     */
    void closePage() {
        onImageLoadCallback = null;
    }

    @Override
    public int getCount() {
        return imageInfoList == null ? 0 : imageInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 全部回收
        ItemViewHolder holder = itemViewCache.get(position);
        // Detaching the event listener keeps a pending onReady from altering the reused view of
        // the next page.
        if (holder != null) {
            holder.scaleImageView.setOnImageEventListener(null);
            if (holder.disposableShowThumbnail != null && !holder.disposableShowThumbnail.isDisposed()) {
                holder.disposableShowThumbnail.dispose();
                holder.disposableShowThumbnail = null;
            }
            // Removing the entry makes callbacks that arrive later for this position no-ops.
            itemViewCache.remove(position);
        }

        // 回收 view
        View view = (View) object;
        // The view is pooled rather than discarded so the next instantiateItem can skip inflation.
        viewPool.add(view);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;

        boolean isNewInflate;
        // Pooled views are reused first; inflation happens only when the pool is empty.
        if (viewPool.size() > 0) {
            view = viewPool.remove();
            isNewInflate = false;
        } else {
            view = View.inflate(container.getContext(), R.layout.jl_item_photoview, null);
            isNewInflate = true;
        }

        // A new holder is built even for pooled views, so no state from the previous page's holder
        // carries over.
        final ItemViewHolder holder = new ItemViewHolder();
        holder.progressBarContainer = view.findViewById(R.id.dip_progress_view);
        holder.ivThumbnail = view.findViewById(R.id.iv_thumbnail);
        holder.scaleImageView = view.findViewById(R.id.dip_image_view);
        holder.gifImageView = view.findViewById(R.id.gif_image_view);
        holder.viewDragHelperLayout = view.findViewById(R.id.fdh);

        // A custom progress layout is added only on fresh inflation, because a pooled view already
        // contains it; -1 keeps the layout's own progress view.
        if (isNewInflate) {
            int progressLayoutId = getImagePreviewConfig().getProgressLayoutId();
            if (progressLayoutId != -1) {
                holder.progressBarContainer.removeAllViews();
                View progressView =
                        View.inflate(container.getContext(), progressLayoutId, null);
                holder.progressBarContainer.addView(progressView);
            }
        }


        // init gif view
        holder.gifImageView.setImageDrawable(null);
        holder.gifImageView.setVisibility(View.GONE);

        holder.gifImageView.setOnClickListener(v -> setImageClick(v, position));
        holder.gifImageView.setOnLongClickListener(v -> {
            if (getImagePreviewConfig().getOnImageLongClickListener() != null) {
                getImagePreviewConfig().getOnImageLongClickListener()
                        .onLongClick(v, position);
            }
            // Returning false leaves the long click unconsumed.
            return false;
        });


        // init image view
        holder.scaleImageView.setVisibility(View.GONE);
        // Reset and recycle drop the scale and bitmap a pooled view may still hold from its
        // previous page.
        holder.scaleImageView.resetScaleAndCenter();
        holder.scaleImageView.recycle();
        holder.scaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        holder.scaleImageView.setMaxScale(getImagePreviewConfig().getMaxScale());

        holder.scaleImageView.setOnClickListener(v -> setImageClick(v, position));
        holder.scaleImageView.setOnLongClickListener(v -> {
            if (getImagePreviewConfig().getOnImageLongClickListener() != null) {
                getImagePreviewConfig().getOnImageLongClickListener()
                        .onLongClick(v, position);
            }
            return false;
        });

        // 设置拖拽布局的监听
        holder.viewDragHelperLayout.setOnAlphaChangeListener(offset -> {
            // Alpha fades with vertical drag distance: offset 300 on a 1500-pixel-high screen
            // gives 1 - 300/1500 = 0.8. An offset of -300 gives the same alpha, but isBg is false.
            float phoneHeight = PhoneUtil.getPhoneHeight(container.getContext());
            float alpha = 1 - (Math.abs(offset) / phoneHeight);

            if (adapterListener != null) {
                adapterListener.setAlpha(alpha, offset > 0);
            }

        });
        // The end of the drag layout's animation closes the preview through the host.
        holder.viewDragHelperLayout.setOnAnimationEndListener(() -> {
            if (adapterListener != null) {
                adapterListener.onClose();
            }
        });

        // 设置初始进度条
        holder.progressBarContainer.setVisibility(View.VISIBLE);

        // 设置初始缩略图
        holder.ivThumbnail.setImageDrawable(null);
        holder.ivThumbnail.setVisibility(View.VISIBLE);

        // 开始加载图片
        IPreviewImageLoader loader = getImagePreviewConfig().getPreviewImageLoader();
        // Without a loader the holder is never cached, so the page keeps its progress overlay and
        // every callback for it is ignored.
        if (loader != null) {
            itemViewCache.put(position, holder);
            loader.loadImage(container.getContext(), imageInfoList.get(position),
                    position, onImageLoadCallback);
        }
        container.addView(view);
        return view;
    }

    public OnImageLoadCallback getOnImageLoadCallback() {
        return onImageLoadCallback;
    }

    /**
     * Chooses scale behaviour from the image's pixel size: long images start from the top, wide
     * images fit inside the screen with a larger double-tap zoom, small images get custom minimum
     * and maximum scales, and the rest use the configured maximum and medium scales.
     */
    private void setImageSpec(String imagePath, SubsamplingScaleImageView scaleImageView) {
        // 判断图片规格，是长图还是宽图
        Context context = scaleImageView.getContext();
        int[] imageRect = ImageUtil.getWidthHeight(imagePath);
        boolean longImage = ImageUtil.isLongImage(context, imageRect[0], imageRect[1]);

        // Long images have both maximum and double-tap scale set to the long-image maximum for
        // their width.
        if (longImage) {
            // 长图把最小缩放类型换成从顶部开始显示
            scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
            scaleImageView.setMaxScale(ImageUtil.getLongImageMaxScale(context, imageRect[0]));
            scaleImageView.setDoubleTapZoomScale(ImageUtil.getLongImageMaxScale(context, imageRect[0]));

        } else {
            // Only checked when the image is not long, so a long image never takes the wide or
            // small branch.
            boolean wideImage = ImageUtil.isWideImage(context, imageRect[0], imageRect[1]);
            boolean smallImage = ImageUtil.isSmallImage(context, imageRect[0], imageRect[1]);
            if (wideImage) {
                // 调整最小缩放类型，初始时以适合的形式缩放至屏幕
                scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                // 最大缩放大小默认就可以了
                scaleImageView.setMaxScale(getImagePreviewConfig().getMaxScale());
                // 宽图再进行双击要放大至全屏高多一些
                scaleImageView.setDoubleTapZoomScale(ImageUtil.getWideImageDoubleScale(context, imageRect[1]));
            } else {
                if (smallImage) {
                    // 小图则调大最小缩放比例
                    scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                    scaleImageView.setMinScale(ImageUtil.getSmallImageMinScale(context, imagePath));
                    scaleImageView.setMaxScale(ImageUtil.getSmallImageMaxScale(context, imagePath));
                    // 小图双击后直接放大至正常的最大比例
                    scaleImageView.setDoubleTapZoomScale(ImageUtil.getSmallImageMaxScale(context, imageRect[0]));
                } else {
                    // 默认状态不做变动
                    scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                    scaleImageView.setMaxScale(getImagePreviewConfig().getMaxScale());
                    scaleImageView.setDoubleTapZoomScale(getImagePreviewConfig().getMediumScale());
                }
            }
        }
    }

    private void setImageClick(View v, int position) {
        // When click-to-close is enabled the host is closed, and any configured click listener
        // still receives the click afterwards.
        if (getImagePreviewConfig().isEnableClickClose()) {
            if (adapterListener != null) {
                adapterListener.onClose();
            }
        }
        if (getImagePreviewConfig().getImageClickListener() != null) {
            getImagePreviewConfig().getImageClickListener().onClick(v, position);
        }
    }

    // 所有缓存得 view 全部清空
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds
        // all pages instead of keeping stale ones.
        return POSITION_NONE;
    }

    /**
     * Per-page view references plus the pending thumbnail decode that destroyItem cancels; a new
     * instance is created for every instantiateItem call.
     */
    private static class ItemViewHolder {
        FrameLayout progressBarContainer;
        ImageView ivThumbnail;
        GifImageView gifImageView;
        SubsamplingScaleImageView scaleImageView;
        ViewDragHelperLayout viewDragHelperLayout;
        Disposable disposableShowThumbnail;
    }

    /**
     * Callbacks the adapter uses to reach its host; adapterListener may be null, and every use
     * checks for that.
     */
    public interface OnAdapterListener {

        /**
         * Receives the drag-derived alpha; isBg is true when the drag offset is positive.
         */
        void setAlpha(float alpha, boolean isBg);

        /**
         * A true result stops the callback from changing page views.
         */
        boolean isDismiss();

        void onClose();

        /**
         * A true result stops thumbnail and failure updates from touching the page.
         */
        boolean isSaveInstanceState();
    }

}
