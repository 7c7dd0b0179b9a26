/*
 * Turns a throwable's printed stack trace into a string.
 */
package com.lorsato.utils.data;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具
 */
public class ThrowableUtil {

    /**
     * Static-only helper; constructing it, even by reflection, throws.
     */
    private ThrowableUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * 获取异常的完整堆栈信息（含 cause 与 suppressed）
     */
    public static String getThrowableStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        // The flush moves anything the PrintWriter still buffers into the StringWriter before
        // toString reads it.
        printWriter.flush();
        return stringWriter.toString();
    }
}
