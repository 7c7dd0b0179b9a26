/*
 * Holds the settings for one download or delete job and hands itself to DownloadManager to run it.
 * Those settings are the save folder, one URL or a URL list, the file name, the suffix, a
 * listener, a cache flag and a main-thread flag. Instances come from Builder, whose build() copies
 * every field across. JlDownload has no setters, so a built object changes only if its shared list
 * is mutated. Each download and delete method passes this object to DownloadManager.getInstance(),
 * or to getInstance(retrofit) in the Retrofit overloads, and returns that call's Disposable or
 * Observable; copy() goes the other way and seeds a Builder from an existing instance.
 */
package com.lorsato.utils.download;

import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import retrofit2.Retrofit;

/**
 * 下载文件封装类
 */
public class JlDownload {

    /**
     * 保存的文件夹
     */
    private String saveFilePath;
    /**
     * 文件地址
     */
    private String fileUrl;
    /**
     * 文件地址列表
     */
    private List<String> fileUrlList;
    /**
     * 保存的文件名称
     */
    private String saveFileName;
    /**
     * 文件后缀
     */
    private String fileSuffix;
    /**
     * 文件保存完成Listener
     */
    private JlDownloadFilesListener downloadFilesListener;
    /**
     * 下载的文件如果已存在，是否从保存的文件里面获取
     */
    private boolean isGetCacheFile;
    /**
     * 删除文件切换至主线程
     */
    private boolean isDeleteSwitchMainThread;

    /**
     * Public, but leaves every field null or false; a usable instance comes from Builder.build(),
     * which assigns the fields afterwards.
     */
    public JlDownload() {
    }

    public JlDownloadFilesListener getDownloadFilesListener() {
        return downloadFilesListener;
    }

    public boolean isDeleteSwitchMainThread() {
        return isDeleteSwitchMainThread;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public boolean isGetCacheFile() {
        return isGetCacheFile;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public List<String> getFileUrlList() {
        return fileUrlList;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    /**
     * 获取文件后缀名称
     *
     * @return 文件后缀
     */
    public String getFileSuffix() {
        return fileSuffix;
    }

    /**
     * Entry point for configuration: chain the setters on the returned Builder, then call build().
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns a Builder pre-filled with this object's eight values, so a variant (say, with a
     * different file name) can be built without changing this instance; the URL list itself is the
     * same object, not a new list.
     */
    Builder copy() {
        return new Builder(this);
    }


    /**
     * 批量下载文件
     *
     * @param onSuccessListener 下载成功后执行的回调
     * @param onFailListener    下载失败后执行的回调
     * @return {@link Disposable}
     */
    @SuppressWarnings("UnusedReturnValue")
    public Disposable downloadFiles(Consumer<List<File>> onSuccessListener, Consumer<Throwable> onFailListener) {
        // Batch download through the manager obtained without a Retrofit; files arrive as a
        // List<File> in onSuccessListener, errors in onFailListener, and the returned Disposable
        // can be disposed to stop receiving them.
        return DownloadManager.getInstance().downloadFiles(this, onSuccessListener, onFailListener);
    }

    /**
     * 下载单个文件
     *
     * @param onSuccessListener 下载成功后执行的回调
     * @param onFailListener    下载失败后执行的回调
     * @return {@link Disposable}
     */
    @SuppressWarnings("UnusedReturnValue")
    public Disposable downloadFile(Consumer<File> onSuccessListener, Consumer<Throwable> onFailListener) {
        return DownloadManager.getInstance().downloadFile(this, onSuccessListener, onFailListener);
    }

    /**
     * Unlike the callback overloads, this returns the Observable itself, so the caller decides
     * when and how to subscribe.
     */
    public Observable<File> downloadFile() {
        return DownloadManager.getInstance().downloadFile(this);
    }

    /**
     * Same as downloadFile(), except the manager comes from getInstance(retrofit); the
     * Retrofit-taking overloads below differ from their plain forms in this one way.
     */
    public Observable<File> downloadFile(Retrofit retrofit) {
        return DownloadManager.getInstance(retrofit).downloadFile(this);
    }

    /**
     * 下载单个文件
     *
     * @param onSuccessListener 下载成功后执行的回调
     * @param onFailListener    下载失败后执行的回调
     * @return {@link Disposable}
     */
    @SuppressWarnings("unused")
    public Disposable downloadFile(Retrofit retrofit, Consumer<File> onSuccessListener, Consumer<Throwable> onFailListener) {
        return DownloadManager.getInstance(retrofit).downloadFile(this, onSuccessListener, onFailListener);
    }

    /**
     * 批量下载文件
     *
     * @param onSuccessListener 下载成功后执行的回调
     * @param onFailListener    下载失败后执行的回调
     * @return {@link Disposable}
     */
    @SuppressWarnings("unused")
    public Disposable downloadFiles(Retrofit retrofit, Consumer<List<File>> onSuccessListener, Consumer<Throwable> onFailListener) {
        return DownloadManager.getInstance(retrofit).downloadFiles(this, onSuccessListener, onFailListener);
    }


    /**
     * 删除文件列表
     *
     * @param onSuccessListener 删除成功后执行的操作
     * @param onFailListener    删除失败后执行的操作
     * @return {@link Disposable}
     */
    @SuppressWarnings("unused")
    public Disposable deleteFileList(Consumer<SparseArray<Boolean>> onSuccessListener, Consumer<Throwable> onFailListener) {
        // Deletes the files described by this object; results come back as a SparseArray<Boolean>,
        // one boolean per int key.
        return DownloadManager.getInstance().deleteFileList(this, onSuccessListener, onFailListener);
    }

    /**
     * 删除单个文件
     *
     * @param onSuccessNext  删除成功后执行的操作
     * @param onFailListener 删除失败后执行的操作
     * @return {@link Disposable}
     */
    @SuppressWarnings("unused")
    public Disposable deleteFile(Consumer<Boolean> onSuccessNext, Consumer<Throwable> onFailListener) {
        // Single-file counterpart of deleteFileList, reporting one Boolean.
        return DownloadManager.getInstance().deleteFile(this, onSuccessNext, onFailListener);
    }


    /**
     * 构建工具
     */
    public static class Builder {
        /**
         * 保存的文件夹
         */
        private String saveFilePath;
        /**
         * 文件地址
         */
        private String fileUrl;
        /**
         * 文件地址列表
         */
        private List<String> fileUrlList;
        /**
         * 保存的文件名称
         */
        private String saveFileName;
        /**
         * 文件后缀
         */
        private String fileSuffix;
        /**
         * 文件保存完成listener
         */
        private JlDownloadFilesListener downloadFilesListener;
        /**
         * 下载的文件如果已存在，是否从保存的文件里面获取
         */
        private boolean isGetCacheFile;
        /**
         * 删除文件切换至主线程
         */
        private boolean isDeleteSwitchMainThread;

        public Builder() {
        }

        /**
         * Copy constructor used by copy(); like build(), it lists all eight fields, so a new field
         * must be added in both places or it will be lost on copy or on build.
         */
        private Builder(JlDownload builder) {
            this.fileSuffix = builder.fileSuffix;
            this.fileUrl = builder.fileUrl;
            this.fileUrlList = builder.fileUrlList;
            this.isGetCacheFile = builder.isGetCacheFile;
            this.saveFileName = builder.saveFileName;
            this.saveFilePath = builder.saveFilePath;
            this.downloadFilesListener = builder.downloadFilesListener;
            this.isDeleteSwitchMainThread = builder.isDeleteSwitchMainThread;
        }

        /**
         * 设置监听器
         * @param downloadFilesListener 下载所有文件完成后的回调
         * @return {@link Builder}
         */
        public Builder setDownloadFilesListener(JlDownloadFilesListener downloadFilesListener) {
            // Each setter stores its value and returns this Builder so calls can be chained; no
            // setter validates its argument, so null or empty values pass straight into the built
            // object.
            this.downloadFilesListener = downloadFilesListener;
            return this;
        }

        /**
         * 删除文件切换主线程
         * @param deleteSwitchMainThread 删除文件是否切换到主线程
         * @return {@link Builder}
         */
        public Builder setDeleteSwitchMainThread(boolean deleteSwitchMainThread) {
            // Only stored here; it is false unless set, because a boolean field defaults to false.
            isDeleteSwitchMainThread = deleteSwitchMainThread;
            return this;
        }

        /**
         * 保存的文件夹
         * @param saveFilePath 文件路径地址
         * @return {@link Builder}
         */
        public Builder setSaveFilePath(String saveFilePath) {
            this.saveFilePath = saveFilePath;
            return this;
        }

        /**
         * 是否从已保存的文件中获取
         * @param getCacheFile 是否从缓存中读取数据，默认false
         * @return {@link Builder}
         */
        public Builder setGetCacheFile(boolean getCacheFile) {
            // Defaults to false when never set, per the field default.
            isGetCacheFile = getCacheFile;
            return this;
        }


        /**
         * 文件地址
         * @param fileUrl 下载文件url
         * @return {@link Builder}
         */
        public Builder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        /**
         * 文件下载集合地址
         * @param fileUrlList 下载文件url集合
         * @return {@link Builder}
         */
        public Builder setFileUrlList(List<String> fileUrlList) {
            // Stores the caller's list reference; later changes to that list show up in every
            // JlDownload built from this Builder.
            this.fileUrlList = fileUrlList;
            return this;
        }


        /**
         * 设置文件保存名称
         * @param saveFileName 文件保存名称
         * @return {@link Builder}
         */
        public Builder setSaveFileName(String saveFileName) {
            this.saveFileName = saveFileName;
            return this;
        }

        /**
         * 设置文件后缀名称
         * @param fileSuffix 文件后缀名
         * @return {@link Builder}
         */
        public Builder setFileSuffix(String fileSuffix) {
            this.fileSuffix = fileSuffix;
            return this;
        }

        /**
         * Creates a fresh JlDownload on each call, so one Builder can produce several jobs; the
         * list reference is shared between them.
         */
        public JlDownload build() {
            JlDownload download = new JlDownload();
            download.fileSuffix = this.fileSuffix;
            download.fileUrl = this.fileUrl;
            download.fileUrlList = this.fileUrlList;
            download.isGetCacheFile = this.isGetCacheFile;
            download.saveFileName = this.saveFileName;
            download.saveFilePath = this.saveFilePath;
            download.downloadFilesListener = this.downloadFilesListener;
            download.isDeleteSwitchMainThread = this.isDeleteSwitchMainThread;
            return download;
        }
    }

}
