package com.lorsato.wechat.callback;

/**
 * Callback for a WeChat payment result, delivered by WXPayEntryActivity; only ERR_OK,
 * ERR_USER_CANCEL and ERR_COMM reach it, other codes are dropped.
 */
public interface WxPayListener {

    /**
     * 微信支付成功。
     * @param extData 额外数据。例如订单号。上传支付请求时设回，微信支付结果回调时原样返回
     */
    void onSucceed(String extData);

    /**
     * 微信支付失败或取消。
     * @param errCode 错误码。
     *                <ul>
     *                <li>{@link com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode#ERR_COMM}</li>
     *                <li>{@link com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode#ERR_USER_CANCEL}</li>
     *                </ul>
     * @param extData 额外数据。例如订单号。上传支付请求时设回，微信支付结果回调时原样返回。
     */
    void onFailed(int errCode, String extData);

}
