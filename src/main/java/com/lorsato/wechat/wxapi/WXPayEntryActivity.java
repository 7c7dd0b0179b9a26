/*
 * Receives WeChat payment results and reports them to one listener held in a static field.
 * onCreate and onNewIntent pass the intent to WxHelper.handleResponse with this activity as the
 * handler. onResp treats the response as a PayResp and reports ERR_OK, ERR_USER_CANCEL or ERR_COMM
 * together with the order's extData. onDestroy clears the listener, so it has to be set before
 * each payment.
 */
package com.lorsato.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.lorsato.wechat.WxHelper;
import com.lorsato.wechat.callback.WxPayListener;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static WxPayListener wxPayListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the login entry, the return value is ignored, so this activity is closed by
        // onResp rather than at once.
        WxHelper.getInstance().handleResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WxHelper.getInstance().handleResponse(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            // Every response delivered here must be a PayResp; the cast checks nothing first.
            PayResp payResp = (PayResp) baseResp;
            boolean isSucceed = false;
            boolean isFailed = false;
            if (wxPayListener != null) {
                isSucceed = true;
                isFailed = true;
            }
            // Any other code, such as ERR_AUTH_DENIED, calls no listener, but the activity still
            // finishes.
            switch (payResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    if (isSucceed) {
                        wxPayListener.onSucceed(payResp.extData);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (isFailed) {
                        wxPayListener.onFailed(BaseResp.ErrCode.ERR_USER_CANCEL, payResp.extData);
                    }
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    if (isFailed) {
                        wxPayListener.onFailed(BaseResp.ErrCode.ERR_COMM, payResp.extData);
                    }
                    break;
                default:
                    break;
            }
        }
        // finish is outside the null check, so even a null response closes the activity.
        finish();
    }

    public static void setWxPayListener(WxPayListener wxPayListener) {
        WXPayEntryActivity.wxPayListener = wxPayListener;
    }

    @Override
    protected void onDestroy() {
        // The listener is dropped so that a later payment result cannot reach a stale callback.
        wxPayListener = null;
        super.onDestroy();
    }
}
