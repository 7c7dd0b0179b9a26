/*
 * Receives the share's outcome: success, or failure with an integer code.
 */
package com.lorsato.webview.shareminiprogram;

public interface JLShareMiniProgramListener {

    void onSuccess();

    void onFailed(int code);
}
