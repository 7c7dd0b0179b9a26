/*
 * Reports a WeChat share result: success, or failure with the SDK error code.
 */
package com.lorsato.wechat.callback;

public interface WxShareListener {

    void onWxShareSucceed();

    void onWxShareFailed(int errCode);
}
