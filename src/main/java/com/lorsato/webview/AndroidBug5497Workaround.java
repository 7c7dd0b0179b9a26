/*
 * Shrinks the activity's content view when the soft keyboard covers part of the window under a
 * transparent status bar. A global-layout listener on the first child of android.R.id.content sets
 * that child's height to the visible bottom edge or back to match parent whenever the edge moves.
 */
package com.lorsato.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式（透明状态栏）下adjustResize不生效：软键盘弹出时手动把内容布局的高度缩到可见区域。
 */
final class AndroidBug5497Workaround {

    private final View childOfContent;
    private int usableHeightPrevious;

    /**
     * Call after setContentView, because the constructor reads content's first child, which is
     * null before then.
     */
    static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // A gap over a quarter of the root height counts as the keyboard: with a 2400 px root and
        // visible bottom 1500, the 900 px gap exceeds 600, so the child becomes 1500 px tall.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 软键盘显示
            params.height = usableHeightSansKeyboard - heightDifference;
        } else {
            // 软键盘隐藏
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    /**
     * 状态栏透明时内容从屏幕顶部开始，所以可用高度取可见区域的bottom
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
