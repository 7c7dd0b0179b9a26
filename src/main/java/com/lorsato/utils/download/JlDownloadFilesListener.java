package com.lorsato.utils.download;

/**
 * 批量下载进度监听
 */
public interface JlDownloadFilesListener {

    /**
     * 每下载成功一个文件回调一次（主线程）
     *
     * @param total     需要下载的文件总数
     * @param completed 已下载成功的文件数
     */
    void updateDownloadCompletedCount(int total, int completed);
}
