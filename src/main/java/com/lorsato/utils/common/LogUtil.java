/*
 * Wraps android.util.Log so that each level writes only when the global showLog switch is on, and
 * builds the tag from the calling class, method and line. Each public method checks the switch
 * first and only then walks the stack through generateTag, so a disabled logger skips that cost.
 */
package com.lorsato.utils.common;

import android.util.Log;

import java.util.Locale;

/**
 * 日志工具
 */
public class LogUtil {

    /**
     * Off by default, so nothing is logged until setShowLog(true) is called; the flag is static
     * and shared by all callers.
     */
    private static boolean showLog = false;

    public static void setShowLog(boolean showLog) {
        LogUtil.showLog = showLog;
    }

    private static String generateTag() {
        // Index 4 skips getStackTrace, generateTag, the LogUtil level method and Thread frames to
        // reach the caller; another wrapper layer would shift this to the wrong frame.
        StackTraceElement caller = Thread.currentThread()
                .getStackTrace()[4];
        final String className = caller.getClassName();
        // Keeps the simple class name after the last dot, so "com.a.b.Foo" becomes "Foo"; a nested
        // class stays "Foo$Bar".
        String callingClass = className.substring(className.lastIndexOf(".") + 1);
        // Produces a tag like "Foo.onCreate(42)"; Locale.CHINA only fixes how the line number's
        // digits are rendered.
        return String.format(Locale.CHINA, "%s.%s(%d)", callingClass, caller.getMethodName(), caller.getLineNumber());
    }

    public static void v(String msg) {
        if (showLog) {
            String tag = generateTag();
            Log.v(tag, msg);
        }
    }

    public static void v(String msg, Throwable tr) {
        if (showLog) {
            String tag = generateTag();
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String msg) {
        if (showLog) {
            String tag = generateTag();
            Log.d(tag, msg);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (showLog) {
            String tag = generateTag();
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (showLog) {
            String tag = generateTag();
            Log.i(tag, msg);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (showLog) {
            String tag = generateTag();
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (showLog) {
            String tag = generateTag();
            Log.w(tag, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (showLog) {
            String tag = generateTag();
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (showLog) {
            String tag = generateTag();
            Log.e(tag, msg);
        }
    }

    /**
     * Logs only the throwable with an empty message, for catch blocks that have nothing to add.
     */
    public static void e(Throwable e) {
        if (showLog) {
            String tag = generateTag();
            Log.e(tag, "", e);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (showLog) {
            String tag = generateTag();
            Log.e(tag, msg, tr);
        }
    }

    /**
     * wtf is gated by showLog like the other levels, so it stays silent unless logging has been
     * enabled.
     */
    public static void wtf(String msg) {
        if (showLog) {
            String tag = generateTag();
            Log.wtf(tag, msg);
        }
    }

    public static void wtf(String msg, Throwable tr) {
        if (showLog) {
            String tag = generateTag();
            Log.wtf(tag, msg, tr);
        }
    }
}
