/*
 * A single call takes the share parameters and a listener for the result.
 */
package com.lorsato.webview.shareminiprogram;

/**
 * 微信小程序分享，由宿主实现
 */
public interface JLShareMiniProgram {

    void shareMiniProgram(ShareMiniProgramBean bean, JLShareMiniProgramListener listener);
}
