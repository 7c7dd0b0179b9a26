/*
 * Declares everything the host supplies to JsApi: bar metrics and styling, clipboard, page
 * navigation, cookies and session, login, caching, album saving, media picking and sharing. It
 * extends IShareWxFriendMessage, so one implementation also receives the friend-share calls that
 * JsApi dispatches by type. Methods with a return type answer JavaScript synchronously through
 * JsApi, while those taking a CompletionHandler reply later by completing it. Callback name
 * strings are passed on as received and may be null where JsApi treats the key as optional.
 */
package com.lorsato.webview;

import com.lorsato.webview.dsbrige.CompletionHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each parameter arrives already parsed by JsApi from the page's JSON, except the Object and
 * JSONObject ones, which are forwarded raw for the implementation to interpret.
 */
public interface JsInterface extends IShareWxFriendMessage {

    /**
     * 动态获取宿主状态栏高度
     */
    int getStatusBarHeight();

    /**
     * 动态获取宿主导航条高度
     */
    int getNavBarHeight();

    /**
     * 设置状态栏样式
     */
    void setStatusBarStyle(int type);

    /**
     * 设置宿主导航返回按钮样式
     */
    void setWvNavBackIconStyle(int type);

    /**
     * 设置宿主导航关闭文本
     */
    void setNavigationBarCloseText(String text, int color, String callback);

    /**
     * 设置宿主导航关闭文本显示与隐藏
     */
    void setNavigationBarCloseTextVisible(boolean show);

    /**
     * 设置宿主导航条背景颜色
     */
    void setNavigationBarBgColor(int color);

    /**
     * 设置宿主导航显示与隐藏
     */
    void setNavigationBarVisible(JSONObject data);

    /**
     * 设置宿主导航标题
     */
    void setNavigationBarTitle(String title, int color);

    /**
     * 设置宿主导航条标题图片
     */
    void setNavigationBarImageTitle(String url, int width, int height);

    /**
     * 设置宿主导航条返回按钮隐藏与显示
     */
    void setNavigationBarBackBtnVisible(boolean show);

    /**
     * 设置宿主导航条右侧按钮显示与隐藏
     */
    void setNavigationBarRightBtnVisible(boolean show);

    /**
     * 设置宿主导航条右侧按钮
     */
    void setNavigationBarRightBtn(String iconUrl, int width, int height, String callback);

    /**
     * 设置宿主导航条右侧文本按钮隐藏与显示
     */
    void setNavigationBarRightTextBtnVisible(boolean show);

    /**
     * 设置宿主导航条右侧文本按钮
     */
    void setNavigationBarRightTextBtn(String text, int color, String callback);

    /**
     * 设置宿主导航左侧按钮
     */
    void setNavigationBarLeftBtn(String iconUrl, int width, int height, String callback);

    /**
     * 调用剪切板复制功能
     */
    void copyText(String content);

    /**
     * 获取当前宿主版本
     */
    String getAppVersion();

    /**
     * 关闭当前Webview宿主容器
     */
    void closeBrowser();

    /**
     * 刷新当前Web页面
     */
    void refresh();

    /**
     * 宿主后台页面，Webview仅后台不销毁
     */
    void navigateBack();

    /**
     * 获取当前宿主的Cookie
     */
    String getAppCookie();

    /**
     * 注册页面唤醒监听事件
     */
    void registerWindowReappearListener(String callback);

    /**
     * 调用宿主登录方法
     */
    void login(CompletionHandler<String> handler);


    /**
     * 打开新的Webview宿主页面
     */
    void openUrl(String url, int openType);

    /**
     * 重定向到新的宿主页面
     */
    void redirectTo(String url);

    /**
     * 调用宿主图片预览功能
     */
    void previewImage(String[] urls, int index);

    /**
     * h5页面图片保存相册
     */
    void saveUrlToAlbum(ArrayList<AlbumStore> urls);

    /**
     * h5页面图片保存相册 有回调
     */
    void saveUrlToAlbum(ArrayList<AlbumStore> urls, CompletionHandler<Boolean> handler);

    /**
     * 播放指定url视频全屏
     */
    void playVideoFullScreen(String url);

    /**
     * 新版微信H5支付
     */
    void wxH5Pay(String url, String referer);

    /**
     * 宿主缓存设置
     */
    void setCache(String key, String data, CompletionHandler<Boolean> handler);

    /**
     * 获取宿主缓存数据
     */
    void getCache(String key, CompletionHandler<String> handler);


    /**
     * 删除宿主缓存
     */
    void deleteCache(String key, CompletionHandler<Boolean> handler);

    /**
     * 调起宿主上传文件
     */
    void uploadFile(Object data, CompletionHandler<String> handler);

    /**
     * 调起宿主选择图片
     */
    void chooseImage(Object data, CompletionHandler<String> handler);

    /**
     * 调起宿主选择视频
     */
    void chooseVideo(Object data, CompletionHandler<String> handler);

    /**
     * 微信小程序分享
     */
    void shareMiniProgram(Object data, CompletionHandler<Boolean> handler);

    /**
     * Takes no data argument; JsApi.getSessionId returns this value straight to the page.
     */
    String getSessionId();
}
