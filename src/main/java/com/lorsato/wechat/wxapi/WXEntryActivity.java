/*
 * Receives WeChat SDK results for login and sharing and passes them to listeners held in static
 * fields. onCreate and onNewIntent hand the incoming intent to WxHelper.handleResponse with this
 * activity as the event handler. onReq forwards requests to WxHelper's request listener. onResp
 * maps the response error code onto the login and share listeners and then finishes. The static
 * setters must run before the WeChat result arrives, and onDestroy clears both listeners, so they
 * have to be set again before each new login or share.
 */
package com.lorsato.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.lorsato.wechat.WxHelper;
import com.lorsato.wechat.callback.WxLoginListener;
import com.lorsato.wechat.callback.WxShareListener;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private static WxLoginListener wxLoginListener;
    private static WxShareListener wxShareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleResponse returns false, the activity finishes at once; when it returns true,
        // the activity is left open for onReq or onResp to close.
        if (!WxHelper.getInstance().handleResponse(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is already running here, so the new intent is handed over the same way, but
        // the result is not checked and nothing finishes at this point.
        WxHelper.getInstance().handleResponse(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // The activity finishes only when a request listener is registered; with none, the request
        // is ignored and no finish happens in this method.
        if (WxHelper.getInstance().getWxReqBackListener() != null) {
            WxHelper.getInstance().getWxReqBackListener().onReqBack(baseReq);
            finish();
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each flag records whether its listener was registered when the response came in. All
        // three login flags are set together, so they always hold the same value.
        if (baseResp != null) {
            boolean isSucceed = false;
            boolean isFailed = false;
            boolean isCancel = false;
            if (wxLoginListener != null) {
                isSucceed = true;
                isFailed = true;
                isCancel = true;
            }
            boolean isShareSucceed = false;
            boolean isShareFailed = false;
            if (wxShareListener != null) {
                isShareSucceed = true;
                isShareFailed = true;
            }
            // Codes ERR_COMM, ERR_SENT_FAILED, ERR_UNSUPPORT and ERR_BAN reach only the login
            // listener. ERR_USER_CANCEL and ERR_AUTH_DENIED reach every registered listener: a
            // cancelled share with both listeners set calls login onFailed(ERR_USER_CANCEL) and
            // also onWxShareFailed(ERR_USER_CANCEL).
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK://成功
                    // Only a SendAuth.Resp carries the authorization code; the listener gets that
                    // code as it is.
                    if (baseResp instanceof SendAuth.Resp) {
                        String code = ((SendAuth.Resp) baseResp).code;
                        if (isSucceed) {
                            wxLoginListener.onSucceed(code);
                        }
                    } else if (isShareSucceed) {
                        // A success other than a login reports share success.
                        wxShareListener.onWxShareSucceed();
                    }
                    break;
                case BaseResp.ErrCode.ERR_COMM://一般错误
                    if (isFailed) {
                        wxLoginListener.onFailed(BaseResp.ErrCode.ERR_COMM);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://取消授权
                    if (isCancel) {
                        wxLoginListener.onFailed(BaseResp.ErrCode.ERR_USER_CANCEL);
                    }
                    if (isShareFailed) {
                        wxShareListener.onWxShareFailed(BaseResp.ErrCode.ERR_USER_CANCEL);
                    }
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    if (isFailed) {
                        wxLoginListener.onFailed(BaseResp.ErrCode.ERR_SENT_FAILED);
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (isFailed) {
                        wxLoginListener.onFailed(BaseResp.ErrCode.ERR_AUTH_DENIED);
                    }
                    if (isShareFailed) {
                        wxShareListener.onWxShareFailed(BaseResp.ErrCode.ERR_AUTH_DENIED);
                    }
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    if (isFailed) {
                        wxLoginListener.onFailed(BaseResp.ErrCode.ERR_UNSUPPORT);
                    }
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    if (isFailed) {
                        wxLoginListener.onFailed(BaseResp.ErrCode.ERR_BAN);
                    }
                    break;
                default:
                    break;
            }
            // Any response that is not null finishes the activity, including codes that fall
            // through to default. A null response leaves it open.
            finish();
        }
    }


    /**
     * onResp reads this field when the result arrives, so it must be set before the login starts.
     */
    public static void setWxLoginListener(WxLoginListener wxLoginListener) {
        WXEntryActivity.wxLoginListener = wxLoginListener;
    }

    public static void setWxShareListener(WxShareListener wxShareListener) {
        WXEntryActivity.wxShareListener = wxShareListener;
    }

    @Override
    protected void onDestroy() {
        // Clearing the static references stops a listener from outliving this activity and from
        // being called by a later response.
        wxLoginListener = null;
        wxShareListener = null;
        super.onDestroy();
    }
}
