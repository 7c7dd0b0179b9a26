package com.lorsato.utils.download;

import android.os.Build;

/**
 * Jl文件下载{@link Exception}
 */
public class JlDownloadException extends Exception {

    /**
     * 错误相关url
     */
    private final String url;

    /**
     * 获取错误相关{@link String Url}
     *
     * @return return
     */
    public String getUrl() {
        return url;
    }

    /**
     * 创建对象
     *
     * @param url     url
     * @param cause   cause
     * @param enableSuppression enableSuppression
     * @param writableStackTrace writableStackTrace
     */
    JlDownloadException(final String url, final Throwable cause, final boolean enableSuppression,
                          final boolean writableStackTrace) {
        // The message is the cause's message, a newline, then the url; a null cause throws a
        // NullPointerException before the object exists.
        super(cause.getMessage() + "\n" + url, cause, enableSuppression, writableStackTrace);
        this.url = url;
    }

    /**
     * 创建对象
     *
     * @param url   url
     * @param cause cause
     */
    JlDownloadException(final String url, final Throwable cause) {
        // The cause goes only into the message text and is not set as getCause, so the original
        // stack trace is not attached.
        super(cause.getMessage() + "\n" + url);
        this.url = url;
    }

    /**
     * 构建{@link JlDownloadException}
     *
     * @param url  {@link String Url}
     * @param cause {@link Exception e}
     * @return {@link JlDownloadException e}
     */
    public static JlDownloadException build(final String url, final Throwable cause) {
        // On Android N and later, suppression and a writable stack trace are both turned off, so
        // building the exception is cheaper and it carries no stack of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new JlDownloadException(url, cause, false, false);
        } else {
            return new JlDownloadException(url, cause);
        }
    }

}
