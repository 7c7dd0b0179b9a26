/*
 * Exposes host features to JavaScript in a WebView: each @JavascriptInterface method takes the
 * page's argument as an org.json object, reads its named fields and forwards typed values to the
 * JsInterface given at construction, which holds the real behavior. Methods returning a value
 * answer synchronously, while those taking a CompletionHandler let the host reply later. Required
 * fields are read with getString, getInt or getBoolean, so a missing or mistyped one throws
 * JSONException out of the call. Optional colors default to 0, optional sizes come from optInt,
 * and absent callbacks become null.
 */
package com.lorsato.webview;

import android.webkit.JavascriptInterface;

import com.lorsato.webview.dsbrige.CompletionHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {


    /**
     * Every bridge method delegates here; it is fixed at construction and not null-checked.
     */
    private final JsInterface jsInterface;


    public JsApi(JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    /**
     * Echo test: the argument is concatenated with a marker and returned directly to the caller; a
     * null argument yields the text "null" plus the marker.
     */
    @JavascriptInterface
    public String testSyn(Object msg) {
        return msg + "［syn call］";
    }

    /**
     * Asynchronous counterpart of testSyn: the result goes back through handler.complete instead
     * of a return value.
     */
    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");
    }

    /**
     * 动态获取宿主状态栏高度
     */
    @JavascriptInterface
    public int getStatusBarHeight(Object data) {
        // The data argument is ignored; the host's value is returned synchronously as the call's
        // result.
        return this.jsInterface.getStatusBarHeight();
    }

    /**
     * 动态获取宿主导航条高度
     */
    @JavascriptInterface
    public int getNavBarHeight(Object data) {
        return this.jsInterface.getNavBarHeight();
    }

    /**
     * 设置状态栏样式
     */
    @JavascriptInterface
    public void setStatusBarStyle(Object data) throws JSONException {
        // The cast assumes the page passed a JSON object; anything else fails with
        // ClassCastException, and a missing or non-integer "type" throws JSONException before the
        // host is called.
        JSONObject object = (JSONObject) data;
        this.jsInterface.setStatusBarStyle(object.getInt("type"));
    }

    /**
     * 设置宿主导航返回按钮样式
     */
    @JavascriptInterface
    public void setWvNavBackIconStyle(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        this.jsInterface.setWvNavBackIconStyle(object.getInt("type"));
    }

    /**
     * 设置宿主导航关闭文本
     */
    @JavascriptInterface
    public void setNavigationBarCloseText(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String text = object.getString("text");
        int color = 0;
        try {
            // color is optional: when it is absent or not an integer, getInt throws, the exception
            // is printed and color stays 0.
            color = object.getInt("color");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String callback = null;
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // passes a null callback.
        if (!object.isNull("callback")) {
            callback = object.getString("callback");
        }
        this.jsInterface.setNavigationBarCloseText(text, color, callback);
    }

    /**
     * 设置宿主导航关闭文本显示与隐藏
     */
    @JavascriptInterface
    public void setNavigationBarCloseTextVisible(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        // getBoolean accepts a JSON boolean or the strings "true"/"false"; anything else throws
        // JSONException.
        this.jsInterface.setNavigationBarCloseTextVisible(object.getBoolean("show"));
    }

    /**
     * 设置宿主导航条背景颜色
     */
    @JavascriptInterface
    public void setNavigationBarBgColor(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        this.jsInterface.setNavigationBarBgColor(object.getInt("bgColor"));
    }

    /**
     * 设置宿主导航显示与隐藏
     */
    @JavascriptInterface
    public void setNavigationBarVisible(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        // The whole object is forwarded unparsed, leaving its fields to the JsInterface
        // implementation.
        this.jsInterface.setNavigationBarVisible(object);
    }

    /**
     * 设置宿主导航标题
     */
    @JavascriptInterface
    public void setNavigationBarTitle(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        int color = 0;
        try {
            color = object.getInt("color");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // title is required, while color falls back to 0 as in setNavigationBarCloseText.
        this.jsInterface.setNavigationBarTitle(object.getString("title"), color);
    }

    /**
     * 设置宿主导航条标题图片
     */
    @JavascriptInterface
    public void setNavigationBarImageTitle(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String url = object.getString("url");
        // optInt yields 0 for a missing or non-numeric size, so {"url":"x"} passes width 0 and
        // height 0.
        int width = object.optInt("width");
        int height = object.optInt("height");
        this.jsInterface.setNavigationBarImageTitle(url, width, height);
    }

    /**
     * 设置宿主导航条返回按钮隐藏与显示
     */
    @JavascriptInterface
    public void setNavigationBarBackBtnVisible(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        this.jsInterface.setNavigationBarBackBtnVisible(object.getBoolean("show"));
    }

    /**
     * 设置宿主导航条右侧按钮显示与隐藏
     */
    @JavascriptInterface
    public void setNavigationBarRightBtnVisible(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        this.jsInterface.setNavigationBarRightBtnVisible(object.getBoolean("show"));
    }

    /**
     * 设置宿主导航条右侧按钮
     */
    @JavascriptInterface
    public void setNavigationBarRightBtn(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        // Only iconUrl is required; width and height default to 0 and callback to null when
        // absent.
        String iconUrl = object.getString("iconUrl");
        int width = object.optInt("width");
        int height = object.optInt("height");
        String callback = null;
        if (!object.isNull("callback")) {
            callback = object.getString("callback");
        }
        this.jsInterface.setNavigationBarRightBtn(iconUrl, width, height, callback);
    }

    /**
     * 设置宿主导航条右侧文本按钮隐藏与显示
     */
    @JavascriptInterface
    public void setNavigationBarRightTextBtnVisible(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        this.jsInterface.setNavigationBarRightTextBtnVisible(object.getBoolean("show"));
    }

    /**
     * 设置宿主导航条右侧文本按钮
     */
    @JavascriptInterface
    public void setNavigationBarRightTextBtn(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String text = object.getString("text");
        // Unlike the other setters, callback and color are required here; omitting either throws
        // JSONException.
        String callback = object.getString("callback");
        int color = object.getInt("color");
        this.jsInterface.setNavigationBarRightTextBtn(text, color, callback);
    }

    /**
     * 设置宿主导航左侧按钮
     */
    @JavascriptInterface
    public void setNavigationBarLeftBtn(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String iconUrl = object.getString("iconUrl");
        int width = object.optInt("width");
        int height = object.optInt("height");
        String callback = null;
        if (!object.isNull("callback")) {
            callback = object.getString("callback");
        }
        this.jsInterface.setNavigationBarLeftBtn(iconUrl, width, height, callback);
    }


    /**
     * 调用剪切板复制功能
     */
    @JavascriptInterface
    public void copyText(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        this.jsInterface.copyText(object.getString("content"));
    }

    /**
     * 获取当前宿主版本
     */
    @JavascriptInterface
    public String getAppVersion(Object data) {
        return this.jsInterface.getAppVersion();
    }

    /**
     * 关闭当前Webview宿主容器
     */
    @JavascriptInterface
    public void closeBrowser(Object data) {
        this.jsInterface.closeBrowser();
    }

    /**
     * 刷新当前Web页面
     */
    @JavascriptInterface
    public void refresh(Object data) {
        this.jsInterface.refresh();
    }

    /**
     * 宿主后台页面，Webview仅后台不销毁
     */
    @JavascriptInterface
    public void navigateBack(Object data) {
        this.jsInterface.navigateBack();
    }

    /**
     * 获取当前宿主的Cookie
     */
    @JavascriptInterface
    public String getAppCookie(Object data) {
        return this.jsInterface.getAppCookie();
    }

    /**
     * 注册页面唤醒监听事件
     */
    @JavascriptInterface
    public void registerWindowReappearListener(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        // callback is required here, with no null fallback.
        String callback = object.getString("callback");
        this.jsInterface.registerWindowReappearListener(callback);
    }

    /**
     * 调用宿主登录方法
     */
    @JavascriptInterface
    public void login(Object data, CompletionHandler<String> handler) {
        // data is ignored; the login result reaches the page only when the host completes the
        // handler.
        this.jsInterface.login(handler);
    }


    /**
     * 打开新的Webview宿主页面
     */
    @JavascriptInterface
    public void openUrl(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String url = object.getString("url");
        // openType is a required integer passed through unchecked.
        int openType = object.getInt("openType");
        this.jsInterface.openUrl(url, openType);
    }

    /**
     * 重定向到新的宿主页面
     */
    @JavascriptInterface
    public void redirectTo(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String url = object.getString("url");
        this.jsInterface.redirectTo(url);
    }

    /**
     * 调用宿主图片预览功能
     */
    @JavascriptInterface
    public void previewImage(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        JSONArray array = object.getJSONArray("urls");
        // The urls JSON array is copied element by element into a String array of the same length,
        // so ["a","b"] becomes {"a","b"}; index is required and is not range-checked here.
        String[] urls = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            urls[i] = array.getString(i);
        }
        int index = object.getInt("index");
        this.jsInterface.previewImage(urls, index);
    }

    /**
     * h5页面图片保存相册
     */
    @JavascriptInterface
    public void saveUrlToAlbum(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        JSONArray urlsArr = object.getJSONArray("urls");
        // Each array element must be an object with a "url" string and an integer "type"; a
        // non-object element fails the cast with ClassCastException. For example,
        // [{"url":"u","type":1}] yields one AlbumStore with url "u" and type 1.
        ArrayList<AlbumStore> urls = new ArrayList<>(urlsArr.length());
        for (int i = 0; i < urlsArr.length(); i++) {
            AlbumStore albumStore = new AlbumStore();
            JSONObject urlObj = (JSONObject) urlsArr.get(i);
            albumStore.url = urlObj.getString("url");
            albumStore.type = urlObj.getInt("type");
            urls.add(albumStore);
        }
        this.jsInterface.saveUrlToAlbum(urls);
    }

    /**
     * h5页面图片保存相册 有回调
     */
    @JavascriptInterface
    public void saveUrlToAlbum(Object data, CompletionHandler<Boolean> handler) throws JSONException {
        // Parses the same way as the overload without a handler, then gives the handler to the
        // host to report the outcome.
        JSONObject object = (JSONObject) data;
        JSONArray urlsArr = object.getJSONArray("urls");
        ArrayList<AlbumStore> urls = new ArrayList<>(urlsArr.length());
        for (int i = 0; i < urlsArr.length(); i++) {
            AlbumStore albumStore = new AlbumStore();
            JSONObject urlObj = (JSONObject) urlsArr.get(i);
            albumStore.url = urlObj.getString("url");
            albumStore.type = urlObj.getInt("type");
            urls.add(albumStore);
        }
        this.jsInterface.saveUrlToAlbum(urls, handler);
    }

    /**
     * 播放指定url视频全屏
     */
    @JavascriptInterface
    public void playVideoFullScreen(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String url = object.getString("url");
        this.jsInterface.playVideoFullScreen(url);
    }

    /**
     * 新版微信H5支付
     */
    @JavascriptInterface
    public void wxH5Pay(Object data) throws JSONException {
        JSONObject object = (JSONObject) data;
        String url = object.getString("url");
        // Both url and referer are required.
        String referer = object.getString("referer");
        this.jsInterface.wxH5Pay(url, referer);
    }

    /**
     * 宿主缓存设置
     */
    @JavascriptInterface
    public void setCache(Object data, CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject object = (JSONObject) data;
        String key = object.getString("key");
        // The stored value comes from the "data" field and is saved under "key"; both fields are
        // required.
        String cache = object.getString("data");
        this.jsInterface.setCache(key, cache, handler);
    }

    /**
     * 获取宿主缓存数据
     */
    @JavascriptInterface
    public void getCache(Object data, CompletionHandler<String> handler) throws JSONException {
        JSONObject object = (JSONObject) data;
        String key = object.getString("key");
        this.jsInterface.getCache(key, handler);
    }

    /**
     * 删除宿主缓存
     */
    @JavascriptInterface
    public void deleteCache(Object data, CompletionHandler<Boolean> handler) throws JSONException {
        JSONObject object = (JSONObject) data;
        String key = object.getString("key");
        this.jsInterface.deleteCache(key, handler);
    }

    /**
     * 调起宿主上传文件
     */
    @JavascriptInterface
    public void uploadFile(Object data, CompletionHandler<String> handler) {
        // The raw argument is forwarded unparsed; the host decides its format and answers through
        // the handler.
        this.jsInterface.uploadFile(data, handler);
    }


    /**
     * 调起宿主选择图片
     */
    @JavascriptInterface
    public void chooseImage(Object data, CompletionHandler<String> handler) {
        this.jsInterface.chooseImage(data, handler);
    }

    /**
     * 调起宿主选择视频
     */
    @JavascriptInterface
    public void chooseVideo(Object data, CompletionHandler<String> handler) {
        this.jsInterface.chooseVideo(data, handler);
    }

    /**
     * 调起宿主分享
     */
    @JavascriptInterface
    public void shareMiniProgram(Object data, CompletionHandler<Boolean> handler) {
        this.jsInterface.shareMiniProgram(data, handler);
    }

    /**
     * h5页面分享到微信好友
     */
    @JavascriptInterface
    public void shareWxMessage(Object data, CompletionHandler<Boolean> handler) throws JSONException {
        // type and appId are required for every share, and type selects the payload: 1 text, 2 web
        // page, 3 image, 4 video. Any other type matches no case, so no share method runs and the
        // handler is not called here.
        JSONObject object = (JSONObject) data;
        int type = object.getInt("type");
        String appId = object.getString("appId");
        switch (type) {
            /* 文字分享 */
            case 1:
                String content = object.getString("content");
                this.jsInterface.shareWxFriendContent(content, appId, handler);
                break;
            /* 网页分享 */
            case 2:
                String title = object.getString("title");
                // content is reused from case 1 because all cases share the switch's scope; it is
                // assigned fresh here before use.
                content = object.getString("content");
                String thumbOriginUrl = object.getString("thumbOriginUrl");
                String sourceUrl = object.getString("sourceUrl");
                this.jsInterface.shareWxFriendH5(title, content, thumbOriginUrl, sourceUrl, appId, handler);
                break;
            /* 视频分享 */
            case 4:
                title = object.getString("title");
                content = object.getString("content");
                thumbOriginUrl = object.getString("thumbOriginUrl");
                sourceUrl = object.getString("sourceUrl");
                this.jsInterface.shareWxFriendVideo(title, content, thumbOriginUrl, sourceUrl, appId, handler);
                break;
            /* 图片分享 */
            case 3:
                // Image sharing needs only sourceUrl besides appId.
                sourceUrl = object.getString("sourceUrl");
                this.jsInterface.shareWxFriendImage(sourceUrl, appId, handler);
                break;
        }
    }

    @JavascriptInterface
    public String getSessionId(Object data) {
        // data is ignored; the host's session id is returned synchronously.
        return this.jsInterface.getSessionId();
    }

}
