/*
 * Lets the app receive a request WeChat sends into it; WXEntryActivity calls it, then finishes.
 */
package com.lorsato.wechat.callback;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface WxReqBackListener {
    void onReqBack(BaseReq req);
}
