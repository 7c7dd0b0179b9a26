package com.lorsato.utils.download;

import java.io.File;
import java.util.Objects;

/**
 * 下载结果
 */
class JlDownloadResult {

    /**
     * 失败
     */
    private final Exception exception;
    /**
     * 成功
     */
    private final File file;

    /**
     * 创建成功结果
     *
     * @param file 成功时下载的文件
     * @return {@link JlDownloadResult}
     */
    public static JlDownloadResult success(final File file) {
        Objects.requireNonNull(file, "success file must not empty");
        return new JlDownloadResult(file, null);
    }

    /**
     * 创建失败结果
     *
     * @param throwable 失败时的异常
     * @return {@link JlDownloadResult}
     */
    public static JlDownloadResult failed(final Exception throwable) {
        Objects.requireNonNull(throwable, "failed throwable must not empty");
        return new JlDownloadResult(null, throwable);
    }

    /**
     * 创建对象
     *
     * @param file      file
     * @param exception exception
     */
    private JlDownloadResult(final File file, final Exception exception) {
        this.file = file;
        this.exception = exception;
    }

    /**
     * 错误结果
     *
     * @return exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * 文件结果
     *
     * @return File
     */
    public File getFile() {
        return file;
    }

    /**
     * 是否成功
     *
     * @return boolean
     */
    public boolean isSuccess() {
        // Success is decided only by the file being present, because a failure always has a null
        // file.
        return this.file != null;
    }
}
