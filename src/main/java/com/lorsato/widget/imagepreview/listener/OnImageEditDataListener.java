package com.lorsato.widget.imagepreview.listener;

import com.lorsato.widget.imagepreview.bean.ImageInfo;

import java.util.List;

/**
 * 图片操作监听
 *
 */

public interface OnImageEditDataListener {
    /**
     * 图片返回数据结果
     *
     * @param infos List<ImageInfo>
     */
    void onEditResult(List<ImageInfo> infos);

}
