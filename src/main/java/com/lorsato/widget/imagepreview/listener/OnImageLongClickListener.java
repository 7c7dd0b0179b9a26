/*
 * Handlers receive the long-pressed view and its page position.
 */
package com.lorsato.widget.imagepreview.listener;

import android.view.View;

/**
 * 预览图片被长按
 */
public interface OnImageLongClickListener {

    void onLongClick(View view, int position);
}
