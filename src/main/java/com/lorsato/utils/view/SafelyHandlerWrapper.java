package com.lorsato.utils.view;

import android.os.Handler;
import android.os.Message;

/**
 * 包装 Toast 内部的 Handler：消息仍交给原 Handler 处理，但吞掉处理时抛出的异常
 * （如 Android 7.1 上窗口 token 失效时的 WindowManager.BadTokenException），避免 Toast 导致崩溃
 */
public class SafelyHandlerWrapper extends Handler {

    private final Handler impl;

    public SafelyHandlerWrapper(Handler impl) {
        // Uses the wrapped handler's looper, so messages still run on the same thread.
        super(impl.getLooper());
        this.impl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            // Goes through impl's dispatchMessage, so its message callbacks run as before.
            impl.dispatchMessage(msg);
        } catch (Exception e) {
            // swallowed so a failing toast does not crash the app
        }
    }

    @Override
    public void handleMessage(Message msg) {
        impl.handleMessage(msg);
    }
}
