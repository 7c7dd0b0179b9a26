/*
 * A View whose measured height always equals the status bar height from StatusBarUtil, whatever
 * height its parent requests, so it can reserve that space in a layout.
 */
package com.lorsato.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lorsato.utils.device.StatusBarUtil;

public class FitView extends View {

    public FitView(Context context) {
        super(context);
    }

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {

    }

    /**
     * super.onMeasure runs first, then setMeasuredDimension replaces its height with the status
     * bar height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int realHeight = StatusBarUtil.getStatusBarHeight(getContext());
        this.setMeasuredDimension(widthMeasureSpec, realHeight);
    }

}
