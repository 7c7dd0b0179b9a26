package com.lorsato.wechat;

import android.content.Context;
import android.content.Intent;

import com.lorsato.wechat.bean.WechatPayBean;
import com.lorsato.wechat.callback.WxPayListener;
import com.lorsato.wechat.callback.WxReqBackListener;
import com.lorsato.wechat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the app's WeChat SDK handle. initData must run before any other call (the application
 * does it in onCreate).
 */
public class WxHelper {

    /**
     * The Holder class is initialised on the first getInstance, which creates the one instance.
     */
    public static WxHelper getInstance() {
        return Holder.wxHelper;
    }

    private static class Holder {
        private static final WxHelper wxHelper = new WxHelper();
    }

    private WxHelper() {
    }

    private Context context;
    private IWXAPI api;
    private WxReqBackListener wxReqBackListener;

    /**
     * Creates the SDK handle for appId and registers the app with WeChat.
     */
    public void initData(Context context, String appId) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The third argument turns on the SDK's app signature check.
        api = WXAPIFactory.createWXAPI(this.context, appId, true);
        api.registerApp(appId);
    }

    public boolean isWechatInstalled(String appId) {
        // Builds a new handle each time with the context from initData; before initData that
        // context is null.
        return WXAPIFactory.createWXAPI(context, appId, true).isWXAppInstalled();
    }

    /**
     * Sends a payment request to WeChat. The result arrives in WXPayEntryActivity, which passes it
     * to listener together with extData.
     */
    public void pay(WechatPayBean bean, String extData, WxPayListener listener) {
        // The listener is set before sending, so a result arriving in WXPayEntryActivity finds it.
        WXPayEntryActivity.setWxPayListener(listener);
        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.packageValue = bean.getPackages();
        req.sign = bean.getSign();
        req.extData = extData;
        // api is null until initData has run.
        api.sendReq(req);
    }

    /**
     * Parses a WeChat callback intent and calls handler's onReq or onResp; false when the intent
     * is not a WeChat message.
     */
    public boolean handleResponse(Intent intent, IWXAPIEventHandler handler) {
        // Like pay, needs initData to have run first.
        return api.handleIntent(intent, handler);
    }

    public WxReqBackListener getWxReqBackListener() {
        return wxReqBackListener;
    }

    public void setWxReqBackListener(WxReqBackListener wxReqBackListener) {
        this.wxReqBackListener = wxReqBackListener;
    }
}
