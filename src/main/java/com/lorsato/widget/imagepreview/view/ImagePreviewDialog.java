/*
 * Shows a list of images as a full-screen, swipeable preview dialog driven entirely by an
 * ImagePreviewConfig handed to showDialog. onActivityCreated checks the config and list, then
 * wires the action buttons, the ViewPager with its dot or text indicator and label, and the
 * optional bottom custom view. The shared currentItem field follows the selected page, and the
 * button clicks, setAlpha and updateCurrentImageInfo all act on it. Button actions go to the
 * config's IPreviewImageLoader, while the adapter reports close and drag-fade events back through
 * the OnAdapterListener methods.
 */
package com.lorsato.widget.imagepreview.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorsato.widget.imagepreview.IPreviewImageLoader;
import com.lorsato.widget.imagepreview.ImagePreviewConfig;
import com.lorsato.widget.imagepreview.R;
import com.lorsato.widget.imagepreview.bean.ImageInfo;
import com.lorsato.widget.imagepreview.listener.OnImageEditDataListener;
import com.lorsato.widget.imagepreview.utils.PhoneUtil;

import java.util.List;
import java.util.Locale;

public class ImagePreviewDialog extends DialogFragment implements View.OnClickListener, ImagePreviewAdapter.OnAdapterListener {

    // 配置
    private ImagePreviewConfig previewConfig;
    /**
     * Taken from the config in onActivityCreated; every index lookup in this class assumes
     * currentItem lies inside this list.
     */
    private List<ImageInfo> imageInfoList ;
    /**
     * Index of the page now shown; starts at the config index and is updated in onPageSelected.
     */
    private int currentItem;
    private View contentView;
    private ImagePreviewAdapter imagePreviewAdapter;
    private ViewPagerIndicator indicator;
    private ImageView imgDownload;
    private ImageView imgDoodle;
    private ImageView imgShare;
    private ImageView imgEdit;
    private TextView dipIndicatorText;
    /**
     * True between onSaveInstanceState and the next onResume; while it is set, onClose will not
     * dismiss.
     */
    private boolean isSaveInstanceState;
    private View rootView;
    private TextView tvImageLabel;
    /**
     * Original URL of the shown image, refreshed on start and on each page change.
     */
    private String imageOriginUrl;

    /**
     * The config is stored in a field, not in fragment arguments, so a copy the system rebuilds
     * through the no-arg constructor has a null config and dismisses itself in onActivityCreated.
     */
    public static ImagePreviewDialog showDialog(FragmentManager fragmentManager, ImagePreviewConfig imagePreviewConfig) {
        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        imagePreviewDialog.previewConfig = imagePreviewConfig;
        imagePreviewDialog.show(fragmentManager,null);
        return imagePreviewDialog;
    }

    /**
     * Applies the library's transparent dialog theme before the dialog is created.
     */
    public ImagePreviewDialog() {
        setStyle(STYLE_NORMAL, R.style.dip_dialog_transparent_theme);
    }

    private ImagePreviewConfig getImagePreviewConfig(){
        return previewConfig;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.jl_activity_image_preview, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each early exit uses dismissAllowingStateLoss so that a missing config or an empty list
        // closes the dialog even if state was already saved.
        if(getImagePreviewConfig() == null){
            dismissAllowingStateLoss();
            return;
        }
        imageInfoList = getImagePreviewConfig().getImageInfoList();
        if(imageInfoList == null || imageInfoList.size() == 0){
            dismissAllowingStateLoss();
            return;
        }
        // The config index must be in range: get(currentItem) throws for an index outside the
        // list.
        currentItem = getImagePreviewConfig().getIndex();
        getImagePreviewConfig().setCurrentShowImageInfo(imageInfoList.get(currentItem));
        imageOriginUrl = imageInfoList.get(currentItem).getOriginUrl();
        // Buttons must be bound before initViewPager, whose page listener calls
        // updateBottomOperation on them.
        initDownloadBtn();
        initViewPager();
        initBottomLayout();
        // The pre-draw listener is added last because it reads tvImageLabel, which initViewPager
        // assigns.
        rootView  = contentView.findViewById(R.id.rootView);
        rootView
                .getViewTreeObserver()
                .addOnPreDrawListener(rootPreDrawListener);
    }

    private void initBottomLayout() {
        final FrameLayout flContainer = (FrameLayout) contentView.findViewById(R.id.fl_container);
        final View customView = getImagePreviewConfig().getBottomCustomView();
        if (customView != null) {
            // A custom view that already has a parent cannot be added a second time, so the whole
            // dialog is dismissed instead.
            if(customView.getParent() != null){
                dismissAllowingStateLoss();
                return;
            }
            flContainer.setVisibility(View.VISIBLE);
            flContainer.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else{
            flContainer.setVisibility(View.GONE);
        }

    }

    private void initViewPager() {

        FixViewPager viewPager = (FixViewPager) contentView.findViewById(R.id.dip_view_pager);
        imagePreviewAdapter = new ImagePreviewAdapter(imageInfoList, getImagePreviewConfig(), this);
        viewPager.setAdapter(imagePreviewAdapter);
        viewPager.setCurrentItem(currentItem);

        // Each callback first forwards to the config's page listener if one is set, then updates
        // this dialog's own state for the new page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (getImagePreviewConfig().getImagePageChangeListener() != null) {
                    getImagePreviewConfig().getImagePageChangeListener().onPageSelected(position);
                }
                currentItem = position;
                imageOriginUrl = imageInfoList.get(position).getOriginUrl();
                getImagePreviewConfig().setCurrentShowImageInfo(imageInfoList.get(position));
                // Buttons are recomputed per page because the doodle button depends on each
                // image's own doodle flag.
                Boolean doodleAble = imageInfoList.get(position).getDoodleAble();
                updateBottomOperation(doodleAble);

                if (getImagePreviewConfig().isShowIndicator() && getImagePreviewConfig().getIndicatorType() == ImagePreviewConfig.INDICATOR_TYPE_TEXT) {
                    changeIndicatorText();
                }
                changeImageLabel(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (getImagePreviewConfig().getImagePageChangeListener() != null) {
                    getImagePreviewConfig().getImagePageChangeListener().onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (getImagePreviewConfig().getImagePageChangeListener() != null) {
                    getImagePreviewConfig().getImagePageChangeListener().onPageScrollStateChanged(state);
                }
            }
        });

        indicator = (ViewPagerIndicator) contentView.findViewById(R.id.dip_indicator);
        // Dot and text indicators are exclusive: the type chosen in the config decides which is
        // visible, and both stay hidden when indicators are off.
        if (getImagePreviewConfig().isShowIndicator() && getImagePreviewConfig().getIndicatorType() == ImagePreviewConfig.INDICATOR_TYPE_DOT) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setUpWithViewPager(viewPager);
            indicator.setCurrentPosition(currentItem);
        } else {
            indicator.setVisibility(View.GONE);
        }

        dipIndicatorText = (TextView) contentView.findViewById(R.id.dip_indicator_text);
        if (getImagePreviewConfig().isShowIndicator() && getImagePreviewConfig().getIndicatorType() == ImagePreviewConfig.INDICATOR_TYPE_TEXT) {
            dipIndicatorText.setVisibility(View.VISIBLE);
            changeIndicatorText();
        } else {
            dipIndicatorText.setVisibility(View.GONE);
        }

        tvImageLabel = (TextView) contentView.findViewById(R.id.tv_image_label);
        changeImageLabel(currentItem);
    }

    /**
     * 设置标签
     * @param position
     */
    private void changeImageLabel(int position){
        // The label shows only when labels are enabled and the current image has a non-empty
        // label; otherwise it is hidden.
        if(getImagePreviewConfig().isShowImageLabel()){
            String label= getImageLabel(getImagePreviewConfig().getImageInfoList(),position);
            if(label != null && label.length() > 0){
                tvImageLabel.setVisibility(View.VISIBLE);
                tvImageLabel.setText(label == null ? "" : label);
            }else{
                tvImageLabel.setVisibility(View.GONE);
            }
        }else{
            tvImageLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string for a negative or too-large position, a null list or a null entry;
     * it can still return null when the entry's own label is null, which the caller treats as
     * empty.
     */
    private static String getImageLabel(List<ImageInfo> infoList, int position) {
        String label = "";
        if(position >= 0 && infoList != null && position < infoList.size()){
            ImageInfo imageInfo = infoList.get(position);
            if(imageInfo != null){
                label = imageInfo.getImageLabel();
            }
        }
        return label;
    }

    private void changeIndicatorText() {
        final List<?> infoList =  getImagePreviewConfig().getImageInfoList();
        if (infoList == null || infoList.size() == 0) {
            return;
        }
        // Shows a one-based position over the list size; for example, currentItem 0 of 5 images
        // gives "1/5".
        dipIndicatorText.setText( String.format(Locale.CHINA,"%d/%d", currentItem + 1, infoList.size()));
    }

    private void initDownloadBtn() {

        imgDoodle = (ImageView) contentView.findViewById(R.id.dip_img_doodle);
        imgDownload = (ImageView) contentView.findViewById(R.id.dip_img_download);
        imgEdit = (ImageView) contentView.findViewById(R.id.dip_img_edit);
        imgShare = (ImageView) contentView.findViewById(R.id.dip_img_share);

        // Guards the list access; the doodle flag of the starting image decides the first button
        // layout.
        if(currentItem < imageInfoList.size()){
            Boolean doodleAble = imageInfoList.get(currentItem).getDoodleAble();
            updateBottomOperation(doodleAble);
        }
    }

    /**
     * doodleAble is unboxed in the checks below, so it must not be null.
     */
    private void updateBottomOperation(Boolean doodleAble) {
        final ImagePreviewConfig previewConfig = getImagePreviewConfig();
        boolean showDoodleButton = previewConfig.isShowDoodleButton() && doodleAble;
        showButton(imgDoodle, showDoodleButton, previewConfig.getDoodleIconResId());
        showButton(imgDownload, previewConfig.isShowDownButton(), previewConfig.getDownIconResId());
        showButton(imgEdit, previewConfig.isShowEditButton(), previewConfig.getEditIconResId());
        showButton(imgShare, previewConfig.isShowShareButton(), previewConfig.getShareIconResId());

        // Counts visible buttons with the same conditions used for showButton above; for example,
        // doodle, download and edit enabled with share off gives 3.
        int count = 0;
        if (previewConfig.isShowDoodleButton() && doodleAble) {
            count = count + 1;
        }
        if (previewConfig.isShowDownButton()) {
            count = count + 1;
        }
        if (previewConfig.isShowEditButton()) {
            count = count + 1;
        }
        if (previewConfig.isShowShareButton()) {
            count = count + 1;
        }

        Context context = contentView.getContext();
        // With three or four visible buttons, each one gets equal weight and a 6dp margin on both
        // sides so they share the row evenly.
        if(count > 2 && context != null){
            int margin = dp2px(context, 6);
            setImageViewWeight(margin, imgDoodle);
            setImageViewWeight(margin, imgDownload);
            setImageViewWeight(margin, imgEdit);
            setImageViewWeight(margin, imgShare);
        }

    }
    /**
     * Changes the existing LinearLayout params in place; a cast failure or a null view is caught
     * and only printed.
     */
    private void setImageViewWeight(int margin, ImageView imgView) {
        try {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imgView.getLayoutParams();
            param.weight = 1;
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.setMarginStart(margin);
            param.setMarginEnd(margin);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Converts density-independent pixels to pixels by the screen density; 6dp at density 3.0
     * gives 18px.
     */
    public int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
    /**
     * A shown button also gets this dialog as its click listener and its icon from the config; a
     * hidden one is only set to GONE.
     */
    private void showButton(ImageView imageView, boolean isShow, int iconResId) {
        if (isShow) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
            imageView.setImageResource(iconResId);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {

        // Every action uses currentItem, so it acts on the page that is selected at the moment of
        // the click; with no image loader set, a click does nothing.
        int vId = v.getId();
        if (vId == R.id.dip_img_download) {
            IPreviewImageLoader previewImageLoader = getImagePreviewConfig().getPreviewImageLoader();
            if (previewImageLoader != null) {
                previewImageLoader.downloadImage(v.getContext(), imageInfoList.get(currentItem));
            }
        } else if (vId == R.id.dip_img_edit) {
            IPreviewImageLoader previewImageLoader = getImagePreviewConfig().getPreviewImageLoader();
            if (previewImageLoader != null) {
                ImageInfo imageInfo = imageInfoList.get(currentItem);
                // Edit and doodle also pass the page index and the adapter's load callback, so the
                // loader can report a changed image back to that page.
                previewImageLoader.editImage(v.getContext(), imageInfo, currentItem, imagePreviewAdapter.getOnImageLoadCallback());
            }
        } else if (vId == R.id.dip_img_share) {
            IPreviewImageLoader previewImageLoader = getImagePreviewConfig().getPreviewImageLoader();
            if (previewImageLoader != null) {
                previewImageLoader.shareImage(v.getContext(), imageInfoList.get(currentItem));
            }
        }

        if (vId == R.id.dip_img_doodle) {
            IPreviewImageLoader previewImageLoader = getImagePreviewConfig().getPreviewImageLoader();
            if (previewImageLoader != null) {
                ImageInfo imageInfo = imageInfoList.get(currentItem);
                previewImageLoader.doodleImage(v.getContext(), imageInfo, currentItem, imagePreviewAdapter.getOnImageLoadCallback());
            }
        }
    }

    @Override
    public void onDetach() {
        // On detach the loader is told of the dismissal first, then the config is reset, and only
        // then is the edit listener read and given the current image list.
        final ImagePreviewConfig previewConfig = getImagePreviewConfig();
        if(previewConfig != null){
            IPreviewImageLoader previewImageLoader = previewConfig.getPreviewImageLoader();
            if (previewImageLoader != null) {
                previewImageLoader.onDismiss();
            }
            previewConfig.reset();
            final OnImageEditDataListener imageEditClickListener = previewConfig.getImageEditClickListener();
            if(imageEditClickListener != null){
                imageEditClickListener.onEditResult(imageInfoList);
            }
        }
        // The adapter is null when onActivityCreated exited before initViewPager, so the check is
        // needed.
        if(imagePreviewAdapter != null){
            imagePreviewAdapter.closePage();
        }
        super.onDetach();
    }

    @Override
    public void onClose() {
        // Dismissing after the state has been saved is not allowed by the fragment manager, so a
        // close request in that window is ignored.
        if (!isSaveInstanceState) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isSaveInstanceState = true;
    }

    /**
     * Called by the adapter to check whether the dialog is still showing.
     */
    @Override
    public boolean isDismiss() {
        // The adapter treats a fragment no longer added (removed or detached) as dismissed.
        return !isAdded();
    }

    @Override
    public boolean isSaveInstanceState() {
        return isSaveInstanceState;
    }

    /**
     * Called by the adapter to fade the view; alpha is a fraction from 0 to 1, and isBg decides
     * whether the black background follows it.
     */
    @Override
    public void setAlpha(float alpha, boolean isBg) {

        if (isBg) {
            int alphaColor = convertPercentToBlackAlphaColor(alpha);
            rootView.setBackgroundColor(alphaColor);
        }

        // At full opacity, each control returns only if the config enables it, the same conditions
        // as at setup; any lower value hides all indicators and buttons, while the image label and
        // the bottom container are left as they are.
        if(alpha >= 1){
            if (getImagePreviewConfig().isShowIndicator() && getImagePreviewConfig().getIndicatorType() == ImagePreviewConfig.INDICATOR_TYPE_DOT) {
                indicator.setVisibility(View.VISIBLE);
            }
            if (getImagePreviewConfig().isShowIndicator() && getImagePreviewConfig().getIndicatorType() == ImagePreviewConfig.INDICATOR_TYPE_TEXT) {
                dipIndicatorText.setVisibility(View.VISIBLE);
            }
            // Uses the current page's doodle flag, so the doodle button comes back only for images
            // that allow it.
            if (getImagePreviewConfig().isShowDoodleButton() && imageInfoList.get(currentItem).getDoodleAble()) {
                imgDoodle.setVisibility(View.VISIBLE);
            }
            if (getImagePreviewConfig().isShowDownButton()) {
                imgDownload.setVisibility(View.VISIBLE);
            }
            if (getImagePreviewConfig().isShowEditButton()) {
                imgEdit.setVisibility(View.VISIBLE);
            }
            if (getImagePreviewConfig().isShowShareButton()) {
                imgShare.setVisibility(View.VISIBLE);
            }
        }else{
            indicator.setVisibility(View.GONE);
            imgDoodle.setVisibility(View.GONE);
            imgDownload.setVisibility(View.GONE);
            imgEdit.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
            dipIndicatorText.setVisibility(View.GONE);
        }

    }

    /**
     * Runs once at first layout to place the image label from the root view's measured size.
     */
    ViewTreeObserver.OnPreDrawListener rootPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removed right away, so later redraws do not move the label again.
            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            ViewGroup.LayoutParams layoutParams = tvImageLabel.getLayoutParams();
            if(layoutParams instanceof FrameLayout.LayoutParams){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                // In portrait, the label sits below a centered square area: for width 1080 and
                // height 1920, offset is 840, a twentieth of the width is 54, and bottomMargin is
                // 420 + 54 = 474.
                if(height > width){
                    int offset = height - width;
                    int widthTwentieth = width / 20;
                    int bottomMargin =  (offset / 2) + widthTwentieth;
                    if(bottomMargin > 0){
                        params.bottomMargin  = bottomMargin;
                    }
                }else{
                    // In landscape or square, a fixed 18dp margin is used instead.
                    Context context = getActivity();
                    params.bottomMargin = PhoneUtil.dp2px(context, 18);
                }
                tvImageLabel.setLayoutParams(params);
            }

            // Returning true lets the current draw go ahead.
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Clears the saved-state flag so onClose can dismiss again, and re-applies the full-screen
        // window size.
        isSaveInstanceState = false;
        setStyle();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from showing is dropped, so showDialog still returns the instance even if
        // it never appears.
        try {
            super.show(manager, tag);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        // Any exception from dismissing is dropped here as well.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    private void setStyle() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();

                // Makes the dialog window fill the screen in both directions; the window defaults
                // do not do so.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Clamps factor to 0..1 and builds an ARGB hex string for black with that alpha: 0.5 gives
     * 127, hex "7f", "#7f000000"; 0.02 gives 5, hex "5", padded to "#05000000".
     */
    private int convertPercentToBlackAlphaColor(float factor) {
        factor = Math.min(1, Math.max(0, factor));
        int alpha = (int) (factor * 255.0f);
        String hex = Integer.toHexString(alpha);
        hex = hex.toLowerCase();
        StringBuilder sb = new StringBuilder("#").append(hex.length() < 2 ? "0" : "").append(hex).append("000000");
        return Color.parseColor(sb.toString());
    }

    /**
     * Forwards a changed image to the adapter for the current page; it needs the adapter, so it
     * works only after onActivityCreated has built the pager.
     */
    public void updateCurrentImageInfo(ImageInfo imageInfo){
        imagePreviewAdapter.getOnImageLoadCallback().updateImageInfo(imageInfo, currentItem);
    }
}
