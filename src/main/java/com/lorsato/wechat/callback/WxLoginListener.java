package com.lorsato.wechat.callback;

/**
 * Callback for a WeChat login started through the SDK; WXEntryActivity holds one instance
 * statically and clears it in onDestroy.
 */
public interface WxLoginListener {

    /**
     * 微信登录成功
     * @param code 正常登录获取到的code
     */
    void onSucceed(final String code);

    /**
     * 微信登录失败或取消
     * @param errCode
     * <ul>
     *   <li><code>-4 (BaseResp.ErrCode.ERR_AUTH_DENIED)</code></li>
     *   <li><code>-2 (BaseResp.ErrCode.ERR_USER_CANCEL)</code></li>
     * </ul>
     */
    void onFailed(final int errCode);

    /**
     * 微信未安装
     */
    default void onAppNotInstalled() {
    }
}
