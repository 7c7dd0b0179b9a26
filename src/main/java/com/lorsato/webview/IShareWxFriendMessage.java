/*
 * Host callbacks for sharing text, an image, a web page or a video to a Wx friend;
 * JsApi.shareWxMessage dispatches its type codes 1 to 4 here, and each method takes a Boolean
 * CompletionHandler for the outcome.
 */
package com.lorsato.webview;

import com.lorsato.webview.dsbrige.CompletionHandler;

public interface IShareWxFriendMessage {

    void shareWxFriendContent(String content, String appId, CompletionHandler<Boolean> handler);

    void shareWxFriendImage(String sourceUrl, String appId, CompletionHandler<Boolean> handler);

    void shareWxFriendH5(
            String title, String content, String thumbOriginUrl, String sourceUrl, String appId, CompletionHandler<Boolean> handler);

    void shareWxFriendVideo(
            String title, String content, String thumbOriginUrl, String sourceUrl, String appId, CompletionHandler<Boolean> handler);
}
