/*
 * Handlers receive the tapped view and its page position.
 */
package com.lorsato.widget.imagepreview.listener;

import android.view.View;

/**
 * 预览图片被点击
 */
public interface OnImageClickListener {

    void onClick(View view, int position);
}
