/*
 * Sends each level of X5 core log messages to the matching android.util.Log method, under the tag
 * it was given.
 */
package com.lorsato.webview;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.utils.TbsLogClient;

/**
 * 把X5内核的日志输出到Logcat（TbsLogClient的默认实现不输出）
 */
public class JLTbsLogClient extends TbsLogClient {

    public JLTbsLogClient(Context context) {
        super(context);
    }

    /**
     * The overrides forward without calling super, so Logcat is the only place these messages go.
     */
    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
