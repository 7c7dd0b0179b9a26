package com.lorsato.webview.shareminiprogram;

/**
 * h5传入的小程序分享参数（由Gson解析）
 */
public class ShareMiniProgramBean {
}
