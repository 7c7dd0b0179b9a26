/*
 * Immutable holder that pairs the files a batch download produced with the throwable from its
 * failures; both are stored as given.
 */
package com.lorsato.utils.download;

import java.io.File;
import java.util.List;

/**
 * 批量下载结果：成功的文件列表与合并后的失败异常，两者都可能为 null
 */
class JlDownloadFilesResult {

    /**
     * 下载成功的文件
     */
    public final List<File> files;
    /**
     * 失败的异常
     */
    public final Throwable throwable;

    JlDownloadFilesResult(List<File> files, Throwable throwable) {
        this.files = files;
        this.throwable = throwable;
    }
}
