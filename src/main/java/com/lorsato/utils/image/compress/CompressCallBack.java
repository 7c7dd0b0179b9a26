package com.lorsato.utils.image.compress;

import java.io.File;

/**
 * 图片压缩结果回调
 */
public interface CompressCallBack {

    /**
     * @param file 压缩后的文件；未超过大小限制时为原文件，压缩失败时为 null
     */
    void onCompressFile(File file);
}
