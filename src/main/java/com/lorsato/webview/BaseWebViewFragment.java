/*
 * Hosts a web page inside a fragment with a native navigation bar, a status-bar area, a progress
 * bar and an error page, and exposes native features to the page's JavaScript through a bridge.
 * Setup runs in onActivityCreated: views are looked up, a router is created, then parseUrl reads
 * the URL and flags from the arguments, configures the WebView, applies style overrides from the
 * URL's query string and starts the load through a WebSession. The inner WebViewClient and
 * WebChromeClient feed page events into shared fields such as url, navigationBarTitleFlag and
 * showProgressBar, which the JavaScript-facing methods also read and change. Most bridge methods
 * that change views post their work to the UI thread, and most of those check isAdded first. A
 * proxy built in onAddJsObject checks a few sensitive calls against a domain whitelist. Subclasses
 * supply the app name and image loading, and may override hooks for routing, SSL errors and load
 * events.
 */
package com.lorsato.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lorsato.eureka.domainwhitelist.DomainWhitelistManager;
import com.lorsato.utils.device.DimensionUtil;
import com.lorsato.utils.device.StatusBarUtil;
import com.lorsato.utils.pm.PackageUtil;
import com.lorsato.webview.dsbrige.CompletionHandler;
import com.lorsato.webview.dsbrige.DWebView;
import com.lorsato.webview.resource.WebSession;
import com.lorsato.webview.resource.track.WebResTrack;
import com.lorsato.webview.shareminiprogram.JLShareMiniProgram;
import com.lorsato.webview.shareminiprogram.JLShareMiniProgramListener;
import com.lorsato.webview.shareminiprogram.ShareMiniProgramBean;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both JsInterface and JLShareMiniProgram; the fragment is the target that the proxy in
 * onAddJsObject forwards calls to, so its JsInterface methods are what page script reaches through
 * JsApi.
 */
public abstract class BaseWebViewFragment extends Fragment implements JsInterface, JLShareMiniProgram {

    /**
     * One shared Gson instance, used only to turn the share payload in shareMiniProgram into a
     * ShareMiniProgramBean.
     */
    private static final Gson GSON = new Gson();

    /**
     * 是否拦截返回键
     * bundle的key
     * Boolean value
     */
    public static final String PARAM_JSON_KEY_INTERCEPT_BACK_KEY = "intercept_back_key";

    /**
     * Boolean  是否开启WebView调试
     */
    public static final String PARAM_JSON_KEY_DEBUG_MODE = "debug_mode";

    /**
     * 页面url
     * bundle的key
     * String value
     */
    public static final String PARAM_JSON_KEY_URL = "url";

    /**
     * 通用参数，用此参数获取其他key
     * bundle的key
     * String value
     */
    public static final String PARAM_JSON_UNIVERSAL = "params";

    /**
     * 当前应用名称
     * bundle的key
     */
    @Deprecated
    public static final String PARAM_JSON_KEY_APP_NAME = "app_name";


    // 文件选择结果的回调
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Request code that onShowFileChooser passes to startActivityForResult; onActivityResult acts
     * only on results that carry this code.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 100;

    // 用于临时存储系统相机的原图片的url
    private String cameraFilePath;

    /**
     * Inflated once in onCreateView and kept across view recreation; the view lookups in
     * onActivityCreated and parseUrl search it, so it must exist before they run.
     */
    private View view;
    //webview实例
    private DWebView webView;
    //标题栏下方的进度条
    private ProgressBar progressbar;
    //导航栏关闭文字
    private TextView tvClose;
    //导航栏标题文字
    private TextView tvTitle;
    //导航栏标题图
    private ImageView ivTitle;
    //返回按钮图标
    private ImageView ivBack;
    //导航栏布局
    private RelativeLayout navigationBar;
    //状态栏占位
    private FitView statusBar;
    //状态栏内容占位
    private View statusBarTransparent;

    //页面错误布局
    private LinearLayout llBadNetwork;
    /**
     * Container whose background is set by the wvBgColor query parameter in parsePageStyle.
     */
    private ConstraintLayout clContainer;
    //错误页图标
    private ImageView ivErrorPage;
    //错误标题
    private TextView tvPageErrorTitle;
    //错误文字描述
    private TextView tvPageErrorSubTitle;
    //错误信息
    private TextView tvErrorMessage;
    //当前页面的url
    private String url;
    //路由
    private IWebRouter webRouter;
    //页面重新显示时回调的js方法名
    private String windowReappearListener = null;
    //首次显示
    private boolean firstShow = true;
    //默认的标题颜色
    private int titleDefaultColor = Color.BLACK;
    //H5是否自定义了标题
    private boolean navigationBarTitleFlag = false;
    //用来判断当前fragment的状态 避免发生状态丢失的crash
    private boolean isSaveInstanceState = false;
    //是否显示进度条
    private boolean showProgressBar = true;
    //是否拦截返回键
    private boolean interceptBackKey;
    //web合包加载统计
    private WebSession webSession = null;
    //统计持续时间
    long hostAttachTime = System.currentTimeMillis();

    /**
     * 只生成不带通用参数Bundle，用以以url方式启动
     *
     * @param isDebug          是否开启WebView调试
     */
    public static Bundle getBundle(String url, boolean interceptBackKey, boolean isDebug) {
        // Builds arguments with plain keys only; with no params entry, parseUrl's JSON step fails
        // and its fallback reads exactly these keys.
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_JSON_KEY_URL, url);
        bundle.putBoolean(PARAM_JSON_KEY_DEBUG_MODE, isDebug);
        bundle.putBoolean(PARAM_JSON_KEY_INTERCEPT_BACK_KEY, interceptBackKey);
        return bundle;
    }

    /**
     * 获取通用参数Bundle
     */
    public Bundle getBundle(String universalParams) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_JSON_UNIVERSAL, universalParams);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resets the timestamp at attach, so the value handed to WebSession.create in parseUrl
        // marks the attach moment and not object construction; the field initializer only covers
        // the time before attach.
        hostAttachTime = System.currentTimeMillis();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reports host page creation to WebResTrack on every call, including when the cached view
        // is returned.
        WebResTrack.INSTANCE.onCreateWebHostPage();
        // The inflated view is kept in the field, so a later onCreateView returns the same
        // hierarchy, WebView included, instead of inflating a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.jlwv_fragment_web_view, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Setup waits for the host activity because the status-bar helpers need it; the view lookups
     * must come before parseUrl, which styles and loads the page through these fields.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // Status-bar setup and AndroidBug5497Workaround are applied to the activity only when
            // one is present.
            StatusBarUtil.setStatusBarTransparent(getActivity()); //沉浸式状态栏
            StatusBarUtil.setStatusBarColorBlack(getActivity()); //初始状态栏为黑色字体
            AndroidBug5497Workaround.assistActivity(getActivity());
        }
        statusBar = view.findViewById(R.id.status_bar);
        statusBarTransparent = view.findViewById(R.id.status_bar_transparent);
        // The fallback spacer starts hidden; setNavigationBarVisible shows it only when switching
        // the status bar to black text fails.
        statusBarTransparent.setVisibility(View.GONE);
        navigationBar = view.findViewById(R.id.rl_navigation);
        progressbar = view.findViewById(R.id.progressbar);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        ivTitle = view.findViewById(R.id.iv_title);
        tvClose = view.findViewById(R.id.tv_close);
        RelativeLayout rlLeft = navigationBar.findViewById(R.id.rl_back);
        // The default back-area click goes through goBack, which walks web history before
        // finishing the activity; setNavigationBarLeftBtn can later replace this listener.
        rlLeft.setOnClickListener(v -> BaseWebViewFragment.this.goBack());

        clContainer = view.findViewById(R.id.cl_container);
        llBadNetwork = view.findViewById(R.id.ll_bad_network);
        ivErrorPage = view.findViewById(R.id.iv_page_error);
        tvPageErrorTitle = view.findViewById(R.id.tv_page_error_title);
        tvPageErrorSubTitle = view.findViewById(R.id.tv_page_error_subtitle);
        tvErrorMessage = view.findViewById(R.id.tv_page_error_message);
        Button button = view.findViewById(R.id.btn_refresh);
        button.setOnClickListener(v -> refreshPage());
        // The router must exist before parseUrl starts loading, because shouldOverrideUrlLoading
        // may consult it as soon as navigation begins.
        webRouter = createWebRouter();
        parseUrl();
    }

    /**
     * Resolves the url, the debug mode and back-key interception, then wires up the WebView and
     * starts the load. Without arguments nothing is read: interceptBackKey stays false, status-bar
     * visibility and the debug setting are left untouched, and no page is loaded.
     */
    private void parseUrl() {
        String url = null;
        boolean debugMode = false;
        if (getArguments() != null) {
            try {
                // If the params entry is missing or is not a JSON object, either the parse or
                // getAsJsonObject throws, and the catch below reads the three plain bundle keys
                // instead.
                JsonElement universalElement = new JsonParser().parse(getArguments().getString(PARAM_JSON_UNIVERSAL, ""));
                JsonObject jsonObject = universalElement.getAsJsonObject();
                if (jsonObject != null) {
                    // Each key falls back on its own: a params JSON holding only url still takes
                    // debug_mode and intercept_back_key from the bundle, defaulting to false.
                    JsonElement urlElement = jsonObject.get(PARAM_JSON_KEY_URL);
                    if (urlElement != null) {
                        url = urlElement.getAsString();
                    } else {
                        url = getArguments().getString(PARAM_JSON_KEY_URL);
                    }

                    JsonElement isDebug = jsonObject.get(PARAM_JSON_KEY_DEBUG_MODE);
                    if (isDebug != null) {
                        // An object or array value here throws, which sends all three values to
                        // the catch fallback and discards any already read from the JSON.
                        debugMode = isDebug.getAsBoolean();
                    } else {
                        debugMode = getArguments().getBoolean(PARAM_JSON_KEY_DEBUG_MODE, false);
                    }

                    JsonElement interceptBackKeyElement = jsonObject.get(PARAM_JSON_KEY_INTERCEPT_BACK_KEY);
                    if (interceptBackKeyElement != null) {
                        interceptBackKey = interceptBackKeyElement.getAsBoolean();
                    } else {
                        interceptBackKey = getArguments().getBoolean(PARAM_JSON_KEY_INTERCEPT_BACK_KEY, false);
                    }

                } else {
                    url = getArguments().getString(PARAM_JSON_KEY_URL);
                    debugMode = getArguments().getBoolean(PARAM_JSON_KEY_DEBUG_MODE, false);
                    interceptBackKey = getArguments().getBoolean(PARAM_JSON_KEY_INTERCEPT_BACK_KEY, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback reads every value from the plain keys, so a malformed params string
                // behaves like a bundle from the static getBundle.
                url = getArguments().getString(PARAM_JSON_KEY_URL);
                debugMode = getArguments().getBoolean(PARAM_JSON_KEY_DEBUG_MODE, false);
                interceptBackKey = getArguments().getBoolean(PARAM_JSON_KEY_INTERCEPT_BACK_KEY, false);
            }
            // showStatusBar is consulted only here, and only when arguments exist; the URL's
            // wvHideStatusBar parameter, applied later in parsePageStyle, can still override it.
            if (showStatusBar()) {
                statusBar.setVisibility(View.VISIBLE);
            } else {
                statusBar.setVisibility(View.GONE);
            }

            // Called as a static method, so the setting is not tied to this fragment's WebView
            // instance.
            DWebView.setWebContentsDebuggingEnabled(debugMode);
        }
        // The WebView is looked up only now, so initWebView, onInterceptBackKey and the load below
        // see it set; the views that parsePageStyle uses were found earlier in onActivityCreated.
        webView = view.findViewById(R.id.web_view);
        initWebView();
        // Must follow the argument parsing above, because it returns at once unless
        // interceptBackKey was set there.
        onInterceptBackKey(webView);
        if (!TextUtils.isEmpty(url)) {
            try {
                // Normalizing and style parsing share one try: if parsePageStyle throws, the url
                // field stays unset, but the local url (normalized if that step finished) is still
                // loaded below, and onPageStarted fills the field later.
                url = handleUnusualUrl(url);
                parsePageStyle(url);
                this.url = url;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // WebSession runs the load and is also consulted by the WebViewClient for request
            // interception, window info and finish events; destroyWebView shuts it down.
            webSession = WebSession.Companion.create(webView, url, hostAttachTime);
            webSession.loadUrl();
        }
    }

    /**
     * 为以http:、https:开头但缺少//的url补全//
     */
    public static String handleUnusualUrl(String url) {
        String lowerCaseUrl = url.toLowerCase();
        if (lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://")) {
            return url;
        } else if (lowerCaseUrl.startsWith("http:")) {
            return lowerCaseUrl.substring(0, 5) + "//" + url.substring(5);
        } else if (lowerCaseUrl.startsWith("https:")) {
            return lowerCaseUrl.substring(0, 6) + "//" + url.substring(6);
        } else {
            // Other schemes and relative strings pass through unchanged.
            return url;
        }
    }

    /**
     * 根据url参数设置页面样式
     */
    private void parsePageStyle(String url) {
        // Each flag accepts only "1" or "0"; a missing parameter or any other value leaves that
        // part of the page as it was. Example: ?wvHideNavBar=1&wvNavBackIconStyle=1 hides the
        // navigation bar and switches to the white back icon with white title text.
        Uri uri = Uri.parse(url);
        String wvHideNavBar = uri.getQueryParameter("wvHideNavBar");
        String wvHideStatusBar = uri.getQueryParameter("wvHideStatusBar");
        String wvStatusBarStyle = uri.getQueryParameter("wvStatusBarStyle");
        String wvNavBarBgColor = uri.getQueryParameter("wvNavBarBgColor");
        String wvNavBackIconStyle = uri.getQueryParameter("wvNavBackIconStyle");
        String wvHideProgressBar = uri.getQueryParameter("wvHideProgressBar");

        String wvBgColor = uri.getQueryParameter("wvBgColor");
        String wvProgressColor = uri.getQueryParameter("wvProgressColor");

        if ("1".equals(wvHideNavBar)) {
            navigationBar.setVisibility(View.GONE);
        } else if ("0".equals(wvHideNavBar)) {
            navigationBar.setVisibility(View.VISIBLE);
        }

        if ("1".equals(wvHideStatusBar)) {
            statusBar.setVisibility(View.GONE);
        } else if ("0".equals(wvHideStatusBar)) {
            statusBar.setVisibility(View.VISIBLE);
        }

        // The status-bar text style needs the activity; without one the parameter is ignored.
        if (getActivity() != null) {
            if ("1".equals(wvStatusBarStyle)) {
                StatusBarUtil.setStatusBarColorWhite(getActivity());
            } else if ("0".equals(wvStatusBarStyle)) {
                StatusBarUtil.setStatusBarColorBlack(getActivity());
            }
        }

        // Values without '#' are prefixed first, so wvNavBarBgColor=1E90FF parses as #1E90FF; an
        // unparsable value throws IllegalArgumentException, which is ignored and leaves both
        // colors unchanged. Since an unescaped '#' in a URL starts the fragment, query values
        // usually arrive without it.
        try {
            if (!TextUtils.isEmpty(wvNavBarBgColor)) {
                int color = Color.parseColor(toSafeColorString(wvNavBarBgColor));
                navigationBar.setBackgroundColor(color);
                statusBar.setBackgroundColor(color);
            }
        } catch (IllegalArgumentException e) {

        }

        if ("1".equals(wvNavBackIconStyle)) {
            ivBack.setImageResource(R.drawable.jlwv_white);
            tvTitle.setTextColor(Color.WHITE);
        } else if ("0".equals(wvNavBackIconStyle)) {
            ivBack.setImageResource(R.drawable.jlwv_back);
            tvTitle.setTextColor(Color.BLACK);
        }

        // Only stores the choice; onPageStarted reads showProgressBar on every load to decide
        // whether to show the bar.
        if ("1".equals(wvHideProgressBar)) {
            showProgressBar = false;
        } else if ("0".equals(wvHideProgressBar)) {
            showProgressBar = true;
        }

        try {
            if (!TextUtils.isEmpty(wvBgColor)) {
                int color = Color.parseColor(toSafeColorString(wvBgColor));
                clContainer.setBackgroundColor(color);
            }
        } catch (IllegalArgumentException e) {

        }

        try {
            if (!TextUtils.isEmpty(wvProgressColor)) {
                int color = Color.parseColor(toSafeColorString(wvProgressColor));
                // Sets the progress bar's background, not the colour of its progress fill.
                progressbar.setBackgroundColor(color);
            }
        } catch (IllegalArgumentException e) {

        }
    }

    @NonNull
    private String toSafeColorString(String colorString) {
        // Looks for '#' anywhere instead of only as the first character, so "ff0000" becomes
        // "#ff0000" and "#ff0000" is returned as is; Color.parseColor in the callers rejects
        // anything still malformed.
        if (!colorString.contains("#")) {
            //缺少#前缀时补上
            colorString = "#" + colorString;
        }
        return colorString;
    }

    /**
     * Returns null by default; the proxy built in onAddJsObject also blocks this call when the
     * current page url is empty or not on the whitelist.
     */
    @Override
    public String getAppCookie() {
        return null;

    }

    /**
     * 获取应用的名称
     */
    protected abstract String getAppName();

    /**
     * Shows the close text and binds its click to the page's JavaScript handler named by callback,
     * passing one string argument; with a null callback the text is shown but clicking does
     * nothing. Posting keeps the view changes on the UI thread whichever thread the bridge call
     * arrives on.
     */
    @Override
    public void setNavigationBarCloseText(String text, int textColor, final String callback) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                tvClose.setVisibility(View.VISIBLE);
                tvClose.setOnClickListener(
                        view -> {
                            if (callback != null) {
                                webView.callHandler(callback, new Object[]{"NavigationBar Close Clicked"});
                            }
                        });
                tvClose.setText(text);
                try {
                    tvClose.setTextColor(textColor);
                } catch (IllegalArgumentException e) {

                }
            });
        }
    }

    /**
     * Only changes visibility; the text and click handler set by setNavigationBarCloseText stay in
     * place.
     */
    @Override
    public void setNavigationBarCloseTextVisible(boolean visible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> tvClose.setVisibility(visible ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * 捕获back键
     */
    protected void onInterceptBackKey(WebView web) {
        // Does nothing unless parseUrl set interceptBackKey, so parseUrl must run first.
        if (!interceptBackKey) {
            return;
        }
        if (web != null) {
            // The WebView needs focus to receive key events, so it is made focusable and focused
            // before the listener is attached.
            web.setFocusableInTouchMode(true);
            web.requestFocus();
            web.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on key-up only and consumes the back key there, routing it to
                    // onBackPressed; key-down and other keys return false and follow default
                    // handling.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Null until parseUrl runs during onActivityCreated.
     */
    public DWebView getWebView() {
        return webView;
    }

    public void setTitleDefaultColor(int color) {
        this.titleDefaultColor = color;
    }

    /**
     * Keeps the WebView's callback until onActivityResult, launches the chooser that
     * CreateChooserIntentUtils builds for the accepted types, and records any camera output path
     * the helper reports through the lambda. Returning true tells the WebView that the fragment
     * will answer the callback, which pathCallBack does when the result arrives.
     */
    protected boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        Intent intent = new CreateChooserIntentUtils().createDefaultChooserIntent(
                webView.getContext(),
                fileChooserParams.getAcceptTypes(),
                filePath -> this.cameraFilePath = filePath
        );
        startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        return true;
    }

    /**
     * 点击了左侧返回图标也调用此方法
     */
    protected void goBack() {
        // Steps back in web history and hides the error page so the previous page is visible
        // again; with no history it finishes the activity directly, whereas onBackPressed hands
        // the key to the activity.
        if (webView.canGoBack()) {
            webView.goBack();
            llBadNetwork.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    //初始化WebView相关信息
    private void initWebView() {
        // Third-party cookies are accepted for this WebView before anything loads.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        setWebViewSetting(webView.getSettings());
        // Both clients are fields of this fragment, so their callbacks read and update its shared
        // state such as url and navigationBarTitleFlag.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Downloads are not handled in the WebView: the URL goes to the system as ACTION_VIEW, and
        // a missing handler is only logged.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        //在initWebView的最后执行addJsObject()是因为子类需要重写这个方法，但是使用的参数webView是父类的
        // 如果在父类中先执行此方法，再初始化子类webView，那么在js回调时webView还为空，所以在父类中加载js对象前先初始化webView
        onAddJsObject();
    }

    /**
     * 提供添加js交互方法对象，子类重写该方法注入拓展的方法对象
     *
     * <p>webView.addJavascriptObject(new JsApi(), "custom");</p>
     */
    protected void onAddJsObject() {
        // Wraps the fragment in a dynamic JsInterface proxy so that every bridge call passes
        // through one handler before reaching the fragment; JsApi gets the proxy, not the
        // fragment. A subclass override that skips super leaves the default bridge unregistered.
        JsInterface jsInterface = (JsInterface) Proxy.newProxyInstance(
                JsInterface.class.getClassLoader(),
                new Class<?>[]{JsInterface.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    // Only these three method names are checked against the whitelist; every other
                    // method is forwarded without a check.
                    if (TextUtils.equals(name, "getAppCookie") ||
                            TextUtils.equals(name, "wxH5Pay") ||
                            TextUtils.equals(name, "getUserId")) {
                        // Checks the url field, which onPageStarted updates to the page being
                        // loaded, so the check follows navigation instead of the first URL.
                        // Blocked calls notify onNotInWhitelist and return null to the bridge.
                        if (TextUtils.isEmpty(url)) {
                            onNotInWhitelist(url);
                            return null;
                        }

                        if (!DomainWhitelistManager.inWhitelist(url)) {
                            onNotInWhitelist(url);
                            return null;
                        }
                    }

                    // Here this is the fragment, because a lambda does not rebind it;
                    // Method.invoke wraps any exception the target throws in
                    // InvocationTargetException.
                    return method.invoke(this, args);
                }
        );

        // Registered with a null namespace; addJsObject lets subclasses add further objects under
        // their own namespaces.
        webView.addJavascriptObject(new JsApi(jsInterface), null);
    }

    /**
     * 添加js交互方法对象
     */
    public void addJsObject(Object object, String namespace) {
        // Only usable after onActivityCreated, because webView is null until parseUrl has run.
        webView.addJavascriptObject(object, namespace);
    }

    /**
     * 这是webView的一些细节配置
     *
     * @param webSettings 默认使用的设置，为了不与内部逻辑冲突，不能覆盖，只能补充
     */
    public void setWebViewSetting(WebSettings webSettings) {
        //允许混合内容加载（兼容模式）
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //不阻止网络图片加载
        webSettings.setBlockNetworkImage(false);
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        //把图片调整到适合WebView大小，需与setLoadWithOverviewMode()方法一起使用
        webSettings.setUseWideViewPort(true);
        //设置WebView是否使用预览模式加载界面
        //该模式先将页面缩小显示，然后双击页面可以放大显示, 该模式下必须设置 setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //使用内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //隐藏页面上的缩放按钮
        webSettings.setDisplayZoomControls(false);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否自动加载图片，默认是true
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认的字符编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //禁止访问文件
        webSettings.setAllowFileAccess(false);
        //禁止file url访问所有源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //禁止file url访问其他file url
        webSettings.setAllowFileAccessFromFileURLs(false);
        //禁止访问content
        webSettings.setAllowContentAccess(false);
        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        //默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许媒体自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //设置字体缩放倍数为100，不再缩放
        webSettings.setTextZoom(100);
        //获取默认的useragent，并在前面附加App/[appName]/[versionName];声明宿主的内容
        webSettings.setUserAgentString("App/" + getAppName() + "/" + getVersionName() + ";" + webSettings.getUserAgentString());
    }

    //销毁WebView实例
    private void destroyWebView() {
        if (webView != null) {
            try {
                // The session is shut down and cleared first, so no interception or page events
                // reach it while the WebView is torn down.
                if (webSession != null) {
                    webSession.onViewDestroy();
                    webSession = null;
                }

                // The WebView is detached from its parent before it is destroyed; any failure
                // during teardown is only logged.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                //禁用JavaScript
                webView.getSettings().setJavaScriptEnabled(false);
                //清除历史记录
                webView.clearHistory();
                //移除views中的所有视图
                webView.removeAllViews();
                //销毁WebView
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks saved state so onBackPressed ignores back presses until the next onResume clears
        // the flag.
        isSaveInstanceState = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isSaveInstanceState = false;
        // Tells the page it is visible again through the handler stored by
        // registerWindowReappearListener, but not on the first resume: firstShow stays true until
        // the first onPause.
        if (webView != null && !firstShow && !TextUtils.isEmpty(windowReappearListener)) {
            webView.callHandler(windowReappearListener, new Object[0]);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After the first pause, every later resume counts as a reappearance.
        firstShow = false;
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the fragment's own destroy work runs.
        destroyWebView();
        super.onDestroy();
    }

    /**
     * 基类代替Activity实现onBackPressed()方法
     */
    public void onBackPressed() {
        // Back presses are ignored after state is saved, so the activity's back handling is not
        // triggered in that window.
        if (isSaveInstanceState) {
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            llBadNetwork.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else if (getActivity() != null) {
            // Without web history, the press goes to the host activity's own back handling instead
            // of finishing it directly as goBack does.
            getActivity().onBackPressed();
        }
    }

    /**
     * Delivers the chooser result to the stored WebView callback. A cancelled or failed result
     * sends null; with no stored callback there is nothing to answer and the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (filePathCallback == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                pathCallBack(null);
                return;
            }
            // 大部分不会为null，拍照流程为null，将拍照的filePath转换为Uri返回
            Uri[] result = null;
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Sources are tried in order: ClipData for multi-select (three picked images give
                // an array of three URIs), then the single data string, then the camera file
                // recorded in onShowFileChooser.
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        result[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                } else if (cameraFilePath != null) {
                    result = new Uri[]{getFileUri()};
                }
            } else if (cameraFilePath != null) {
                // A result with no intent at all is treated as a camera capture when a camera path
                // was recorded.
                result = new Uri[]{getFileUri()};
            }
            // null is delivered when no source matched.
            pathCallBack(result);
            // The camera path is cleared after a successful result so that a later chooser does
            // not reuse it.
            cameraFilePath = null;
        }
    }

    /**
     * From API 24 (N) on, when an activity is present, a content URI is built through
     * WebViewFileProvider with the authority <package>.wvFileProvider, e.g.
     * com.example.app.wvFileProvider, which has to match the provider's declared authority. Older
     * versions, or a detached fragment, get a plain file URI.
     */
    private Uri getFileUri() {
        File file = new File(cameraFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null) {
            return WebViewFileProvider.getUriForFile(
                    getActivity(),
                    getActivity().getPackageName() + ".wvFileProvider",
                    file
            );
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Precondition: filePathCallback is non-null, which onActivityResult checks. Nulling it
     * afterwards means each chooser is answered once.
     */
    private void pathCallBack(Uri[] uris) {
        filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }

    /**
     * A single client instance, created with the fragment, serves every page load; initWebView
     * installs it.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // The request overload defers to the string overload, so both paths apply the same
            // scheme rules.
            return this.shouldOverrideUrlLoading(webView, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Anything beginning with "http" returns false and the WebView loads it. Other schemes
            // are handled natively: pay links and tel: links open through ACTION_VIEW, the rest go
            // to the router, and without a router the WebView is left to handle them.
            if (!url.startsWith("http")) {
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        weChatPayCatch(e);
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    // A tel: link is handed to the system as ACTION_VIEW; failures go to
                    // callTelCatch and the link is still consumed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        callTelCatch(e);
                    }
                    return true;
                } else if (webRouter != null) {
                    // The router's answer decides what happens next: true consumes the URL, false
                    // lets the WebView try it.
                    return webRouter.routeUri(url);
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // This field is what the whitelist proxy checks, so it follows the page now loading;
            // an empty url leaves the field unchanged and calls the onPageStartedUrlEmpty hook.
            if (!TextUtils.isEmpty(url)) {
                BaseWebViewFragment.this.url = url;
            } else {
                onPageStartedUrlEmpty();
            }
            // 将本地信息挂载到页面的window上
            if (webSession != null) {
                // Repeated on every page start, since each newly loaded document has its own
                // window object.
                webSession.mountLocalInfoOnWindow(webView);
            }
            onLoadPageStart(url);
            // Clears any title that script set for the previous page and lets automatic titles
            // apply again; the right-side buttons from the previous page are hidden too.
            resetNavigationTitle();
            setNavigationBarRightBtnVisible(false);
            setNavigationBarRightTextBtnVisible(false);
            // showProgressBar may have been turned off by wvHideProgressBar in parsePageStyle.
            if (showProgressBar) {
                progressbar.setVisibility(View.VISIBLE);
            } else {
                progressbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // WebSession learns of the finish before the subclass hook runs.
            if (webSession != null) {
                webSession.onPageFinished(webView, url);
            }
            onLoadPageFinished(url);
            progressbar.setVisibility(View.GONE);
            // The document title is used only when script has not set one through
            // setNavigationBarTitle or setNavigationBarImageTitle since the last page start.
            if (!navigationBarTitleFlag) {
                if (url != null && webView.getTitle() != null && !url.contains(webView.getTitle())) {
                    setNavigationTitle(webView.getTitle(), 0);
                }
            }
        }

        @Override
        public void onPageCommitVisible(WebView webView, String url) {
            super.onPageCommitVisible(webView, url);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        /**
         * 优先使用WebSession拦截返回的资源
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebSession gets the first chance to answer each request; when it returns null the
            // default handling applies.
            if (webSession != null) {
                WebResourceResponse response = webSession.intercept(view, request);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extraData) {
            // The overload with extra data is routed to the request overload using the fragment's
            // own WebView, so WebSession interception applies here as well.
            return shouldInterceptRequest(BaseWebViewFragment.this.webView, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Main-frame failures pick one of two error pages: bad or unsupported URLs show the
            // generic page-error variant, unknown errors change nothing, and every other code,
            // such as host lookup or timeout failures, shows the bad-network variant.
            switch (errorCode) {
                // -12: 错误的url，-10: 不支持的scheme
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME: {
                    showErrorPage(false, description);
                    break;
                }
                // -1: 未知错误
                case WebViewClient.ERROR_UNKNOWN: {
                    break;
                }
                default: {
                    showErrorPage(true, description);
                }
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // Subresource failures are ignored; only a failed main document replaces the page with
            // the error view.
            if (request.isForMainFrame()) {
                onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // The decision is left to receivedSslErrorReport, which cancels by default so the load
            // fails.
            receivedSslErrorReport(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientAuthRequest) {
            super.onReceivedClientCertRequest(webView, clientAuthRequest);
        }
    };

    /**
     * Forwards file chooser, progress and title events to the fragment.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            return BaseWebViewFragment.this.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Progress is set even while the bar is hidden; onPageFinished hides it at the end of
            // the load.
            progressbar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Same rule as onPageFinished: titles set by script win, and titles contained in the
            // current url are skipped; a null WebView url also skips.
            if (!navigationBarTitleFlag) {
                if (webView.getUrl() != null && !webView.getUrl().contains(title)) {
                    setNavigationTitle(title, 0);
                }
            }
        }
    };

    protected void weChatPayCatch(Exception e) {

    }

    /**
     * Hook for a failure to open a tel: link; the default ignores it.
     */
    protected void callTelCatch(Exception e) {

    }

    /**
     * The default cancels every SSL error, so pages with certificate problems do not load; a
     * subclass override decides whether to cancel or proceed.
     */
    protected void receivedSslErrorReport(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();
    }

    /**
     * Read once in parseUrl to set the starting visibility of the status-bar area.
     */
    protected Boolean showStatusBar() {
        return true;
    }

    /**
     * Without a router, non-http links are left to the WebView, and openUrl or redirectTo calls
     * that reach the routing step do nothing.
     */
    protected IWebRouter createWebRouter() {
        return null;
    }

    /**
     * 页面错误显示
     */
    private void showErrorPage(boolean isBadNetwork, String errorMsg) {
        // isBadNetwork picks between the network-failure image and texts and the generic error
        // image and texts.
        if (isBadNetwork) {
            if (getContext() != null) {
                ivErrorPage.setImageDrawable(getContext().getDrawable(R.drawable.jlwv_bad_network));
            }
            tvPageErrorTitle.setText(R.string.jlwv_error_page_title);
            tvPageErrorSubTitle.setText(R.string.jlwv_error_page_slave);
        } else {
            if (getContext() != null) {
                ivErrorPage.setImageDrawable(getContext().getDrawable(R.drawable.jlwv_page_error));
            }
            tvPageErrorTitle.setText(R.string.jlwv_unknown_error_main);
            tvPageErrorSubTitle.setText(R.string.jlwv_unknown_error_slave);
        }
        // The order matters: the title is set while the WebView is still visible, because
        // setNavigationTitle returns early once it is hidden, so a second error while the error
        // page is up keeps the current title.
        setNavigationTitle(getString(R.string.jlwv_page_error_title), 0);
        setNavigationBarRightBtnVisible(false);
        setNavigationBarRightTextBtnVisible(false);
        //加载错误，添加错误信息
        tvErrorMessage.setText(errorMsg);
        llBadNetwork.setVisibility(View.VISIBLE);
        // The hidden WebView is also what the title setters and resetNavigationTitle check, so
        // they leave the error title alone until goBack, onBackPressed or refreshPage shows the
        // WebView again.
        webView.setVisibility(View.GONE);
    }

    /**
     * 导航头-设置标题图片
     *
     * @param titleUrl  标题图片地址
     * @param titleW    标题宽度  dp
     * @param titleH    标题高度  dp
     */
    private void setNavigationImageTitle(String titleUrl, int titleW, int titleH) {
        //如果加载错误，或者titleUrl为空
        if (webView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(titleUrl)) {
            // Skipped while the error page is up or when there is no image URL, so the error title
            // stays in place.
            return;
        }
        tvTitle.setVisibility(View.GONE);
        ivTitle.setVisibility(View.VISIBLE);
        // A custom size applies only when both values are positive and is converted from dp;
        // otherwise the layout's existing size is kept. Example: 120 by 30 gives layout params of
        // dp2px(120) by dp2px(30).
        if (titleW > 0 && titleH > 0) {
            ViewGroup.LayoutParams layoutParams = ivTitle.getLayoutParams();
            layoutParams.width = DimensionUtil.dp2px(ivTitle.getContext(), titleW);
            layoutParams.height = DimensionUtil.dp2px(ivTitle.getContext(), titleH);
            ivTitle.setLayoutParams(layoutParams);
        }
        loadImage(titleUrl, ivTitle);
    }

    /**
     * Subclasses load the image at url into the given view; used for the title image and both
     * navigation buttons.
     */
    protected abstract void loadImage(String url, ImageView imageView);

    /**
     * 导航头-设置标题
     *
     * @param title 标题
     * @param color 文字颜色
     */
    private void setNavigationTitle(String title, int color) {
        //如果加载错误，或者title为空
        if (webView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(title)) {
            // Returns while the error page hides the WebView or when the title is empty.
            return;
        }
        // Switching to a text title hides any title image set earlier.
        tvTitle.setVisibility(View.VISIBLE);
        ivTitle.setVisibility(View.GONE);
        tvTitle.setText(title);
        // A color of 0 means keep the current text color, so fully transparent (0x00000000) cannot
        // be chosen here; automatic titles always pass 0.
        if (color != 0) {
            tvTitle.setTextColor(color);
        }
    }

    /**
     * 导航栏-重置标题
     */
    private void resetNavigationTitle() {
        // Nothing is reset while the error page is shown, so the error title survives page starts.
        if (webView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Clearing the flag allows onReceivedTitle and onPageFinished to set the next page's
        // title.
        navigationBarTitleFlag = false;
        TextView titleText = navigationBar.findViewById(R.id.tv_title);
        titleText.setText("");
    }

    /**
     * 刷新页面
     */
    private void refreshPage() {
        // Reloads the current entry and shows the WebView again; if the load fails again,
        // onReceivedError brings the error page back.
        webView.reload();
        llBadNetwork.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 导航栏-设置标题文字
     *
     * @param title 标题
     * @param color 文字颜色
     */
    @Override
    public void setNavigationBarTitle(final String title, final int color) {
        if (getActivity() == null) {
            return;
        }
        // Posted to the UI thread and guarded by isAdded, because the fragment may have been
        // removed before the runnable runs.
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                // The flag keeps automatic document titles from overwriting this one until the
                // next page start resets it; it is set even when setNavigationTitle then returns
                // early.
                navigationBarTitleFlag = true;
                setNavigationTitle(title, color);
            }
        });
    }

    /**
     * 导航栏-设置标题图片
     *
     * @param imageUrl 标题图片地址
     * @param width    标题icon宽度，单位dp（宽度和高度同时有值时才启用自定义大小，否则按原图大小显示）
     * @param height   标题icon高度，单位dp（宽度和高度同时有值时才启用自定义大小，否则按原图大小显示）
     */
    @Override
    public void setNavigationBarImageTitle(final String imageUrl, final int width, final int height) {
        // Same flow as setNavigationBarTitle, but shows an image title whose width and height are
        // in dp.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                navigationBarTitleFlag = true;
                setNavigationImageTitle(imageUrl, width, height);
            }
        });
    }

    /**
     * 导航栏背景颜色
     *
     * @param color 颜色
     */
    @Override
    public void setNavigationBarBgColor(final int color) {
        // The status-bar area gets the same color, so the two change together.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                navigationBar.setBackgroundColor(color);
                statusBar.setBackgroundColor(color);
            }
        });
    }

    /**
     * 导航栏显示与隐藏
     *
     * @param jsonObject 可含show、statusBarShow、statusBarFontBlack
     */
    @Override
    public void setNavigationBarVisible(final JSONObject jsonObject) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                // Each key is optional; a missing or non-boolean value leaves that part unchanged.
                // Example: {"show":false,"statusBarFontBlack":true} hides the navigation bar,
                // leaves the status-bar area as it is and switches to black text.
                Boolean isShow = getObjectBoolean(jsonObject, "show");
                Boolean isStatusBarShow = getObjectBoolean(jsonObject, "statusBarShow");
                Boolean isStatusBarFontBlack = getObjectBoolean(jsonObject, "statusBarFontBlack");
                if (isShow != null) {
                    navigationBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
                if (isStatusBarShow != null) {
                    statusBar.setVisibility(isStatusBarShow ? View.VISIBLE : View.GONE);
                }
                if (isStatusBarFontBlack != null) {
                    if (isStatusBarFontBlack) {
                        // When black text cannot be applied, the statusBarTransparent spacer is
                        // shown instead; choosing white text always hides it.
                        boolean setSuccess = StatusBarUtil.setStatusBarColorBlack(getActivity());
                        //设置黑色字体失败时显示状态栏占位
                        statusBarTransparent.setVisibility(setSuccess ? View.GONE : View.VISIBLE);
                    } else {
                        statusBarTransparent.setVisibility(View.GONE);
                        StatusBarUtil.setStatusBarColorWhite(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Variant for native callers; null leaves visibility unchanged.
     */
    public void setNavigationBarVisible(final Boolean show) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                if (show != null) {
                    navigationBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Maps a JSONException (key missing or not convertible) to null; org.json also accepts the
     * strings "true" and "false" here.
     */
    private Boolean getObjectBoolean(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 导航栏左侧按钮显示与隐藏
     *
     * @param show true显示，false隐藏
     */
    @Override
    public void setNavigationBarBackBtnVisible(boolean show) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                RelativeLayout rlLeft = navigationBar.findViewById(R.id.rl_back);
                // Uses INVISIBLE rather than GONE, so the hidden back area still takes its space
                // in the layout.
                rlLeft.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void setStatusBarStyle(int style) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                // 0 applies the black status-bar text style and 1 the white one; other values do
                // nothing.
                switch (style) {
                    case 0:
                        if (StatusBarUtil.setStatusBarColorBlack(getActivity())) {
                            StatusBarUtil.setStatusBarColorBlack(getActivity());
                        }
                        break;
                    case 1:
                        StatusBarUtil.setStatusBarColorWhite(getActivity());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same mapping as the wvNavBackIconStyle query parameter: 0 gives the dark back icon and a
     * black title, 1 a white icon and title.
     */
    @Override
    public void setWvNavBackIconStyle(int style) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                switch (style) {
                    case 0:
                        ivBack.setImageResource(R.drawable.jlwv_back);
                        tvTitle.setTextColor(Color.BLACK);
                        break;
                    case 1:
                        ivBack.setImageResource(R.drawable.jlwv_white);
                        tvTitle.setTextColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts goBack, so script steps back in history or closes the page when no history is left.
     */
    @Override
    public void navigateBack() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                goBack();
            }
        });
    }

    /**
     * Stores the JavaScript handler name to call on later resumes; a null or empty id turns the
     * callback off.
     */
    @Override
    public void registerWindowReappearListener(String id) {
        this.windowReappearListener = id;
    }

    @Override
    public void openUrl(String url, int type) {
        if (url.startsWith(URL_CMD_WECHAT_LAUNCH)) {
            launchWechat();
            return;
        }
        if (url.startsWith("http") && type == 1) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return;
        }
        if (webRouter != null) {
            webRouter.routeUri(url);
        }
    }

    @Override
    public void redirectTo(String url) {
        if (url.startsWith(URL_CMD_WECHAT_LAUNCH)) {
            launchWechat();
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        if (webRouter != null) {
            webRouter.routeUri(url);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void setCache(String key, String value, CompletionHandler<Boolean> callback) {
        // Cache calls run synchronously on the calling thread; with no activity, the callback is
        // never completed and the script gets no answer.
        if (getActivity() == null) {
            return;
        }
        boolean result = CacheUtils.setCache(getActivity(), key, value);
        callback.complete(result);
    }

    /**
     * Completes with whatever CacheUtils returns for the key.
     */
    @Override
    public void getCache(String key, CompletionHandler<String> callback) {
        if (getActivity() == null) {
            return;
        }
        String result = CacheUtils.getCache(getActivity(), key);
        callback.complete(result);
    }

    @Override
    public void deleteCache(String key, CompletionHandler<Boolean> callback) {
        if (getActivity() == null) {
            return;
        }
        boolean result = CacheUtils.deleteCache(getActivity(), key);
        callback.complete(result);
    }

    /**
     * 携带Referer请求头加载微信H5支付url
     */
    @Override
    public void wxH5Pay(String url, String referrer) {
        // Reached only through the whitelist check in the proxy from onAddJsObject; the Referer
        // header carries the referrer that the script passes.
        Map<String, String> headerMap = new HashMap<>(2);
        headerMap.put("Referer", referrer);
        // The load is posted to the WebView's thread, since WebView methods must run on the UI
        // thread while bridge calls may arrive on another one.
        webView.post(() -> webView.loadUrl(url, headerMap));
    }

    /**
     * Prefix that openUrl and redirectTo treat as a request to open WeChat.
     */
    private static final String URL_CMD_WECHAT_LAUNCH = "wechat://";

    private void launchWechat() {
        if (getContext() == null) {
            return;
        }
        // Does nothing when the com.tencent.mm package is not installed.
        boolean wechatInstalled = PackageUtil.isApkInstalled(getContext(), "com.tencent.mm");
        if (wechatInstalled) {
            try {
                Intent intent = new Intent();
                // Starts the launcher activity of that package explicitly, as a new task; any
                // failure is only logged.
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void shareMiniProgram(Object json, final CompletionHandler<Boolean> callback) {
        // Every path completes the callback with true or false, once for each listener event, and
        // a null callback is allowed.
        if (json == null) {
            if (callback != null) {
                callback.complete(false);
            }
            return;
        }
        try {
            // The payload is turned into a string and parsed into a ShareMiniProgramBean, then
            // handed to the bean overload with a listener that maps success and failure to true
            // and false.
            ShareMiniProgramBean bean = GSON.fromJson(json.toString(), ShareMiniProgramBean.class);
            shareMiniProgram(bean, new JLShareMiniProgramListener() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.complete(true);
                    }
                }

                @Override
                public void onFailed(final int code) {
                    // The failure code is not passed on; the script only sees false.
                    if (callback != null) {
                        callback.complete(false);
                    }
                }
            });
        } catch (Exception e) {
            // A parse error, or an exception thrown while starting the share, also answers false.
            e.printStackTrace();
            if (callback != null) {
                callback.complete(false);
            }
        }
    }

    /**
     * 针对子类实现getVersionName提供
     */
    protected String getVersionName() {
        // Used in the user agent built by setWebViewSetting and returned to script by
        // getAppVersion; an empty string when the fragment is detached.
        if (getContext() == null) {
            return "";
        } else {
            return PackageUtil.getVersionName(getContext());
        }
    }

    @Override
    public String getAppVersion() {
        return getVersionName();
    }

    @Override
    public int getStatusBarHeight() {
        if (getContext() == null) {
            return 0;
        }
        // The height is reported to script in dp, rounded to the nearest whole number (23.6
        // becomes 24); 0 when detached.
        return Math.round(DimensionUtil.px2dp(
                getContext(), StatusBarUtil.getStatusBarHeight(getContext())
        ));
    }

    @Override
    public int getNavBarHeight() {
        if (getContext() == null) {
            return 0;
        }
        // Uses the bar's laid-out height, so it is 0 before the first layout pass.
        return Math.round(DimensionUtil.px2dp(
                getContext(), navigationBar.getHeight()
        ));
    }

    @Override
    public void copyText(final String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Copies the text as plain text under a fixed label; clipboard failures
                        // are ignored.
                        ClipData clip = ClipData.newPlainText("LORSATO", text);
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Finishes the hosting activity directly, whatever the web history.
     */
    @Override
    public void closeBrowser() {
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Posts refreshPage, which also hides the error page.
     */
    @Override
    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                refreshPage();
            }
        });
    }

    @Override
    public void setNavigationBarRightTextBtnVisible(final boolean show) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                // The button is looked up from the navigation bar on each call.
                TextView tvRight = navigationBar.findViewById(R.id.tv_right);
                tvRight.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setNavigationBarRightTextBtn(final String text, final int textColor, final String callback) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                TextView tvRight = navigationBar.findViewById(R.id.tv_right);
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(text);
                tvRight.setTextColor(textColor);
                // Clicks call the named JavaScript handler with no arguments.
                tvRight.setOnClickListener(v ->
                        webView.callHandler(callback, new Object[0]));
            }
        });
    }

    @Override
    public void setNavigationBarRightBtnVisible(final boolean show) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                RelativeLayout rlRight = navigationBar.findViewById(R.id.rl_right);
                rlRight.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void setNavigationBarRightBtn(final String url, final int width, final int height, final String callbackName) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                RelativeLayout rlRight = navigationBar.findViewById(R.id.rl_right);
                ImageView ivRight = navigationBar.findViewById(R.id.iv_right);
                // A custom size needs both dimensions positive; otherwise the layout's size is
                // kept. A null callbackName shows the button with no click behavior.
                if (width > 0 && height >0) {
                    ViewGroup.LayoutParams layoutParams = ivRight.getLayoutParams();
                    layoutParams.width = DimensionUtil.dp2px(ivRight.getContext(), width);
                    layoutParams.height = DimensionUtil.dp2px(ivRight.getContext(), height);
                    ivRight.setLayoutParams(layoutParams);
                }
                loadImage(url, ivRight);
                rlRight.setVisibility(View.VISIBLE);
                rlRight.setOnClickListener(v ->  {
                    if (callbackName != null) {
                        webView.callHandler(callbackName, new Object[]{"right btn clicked"});
                    }
                });
            }
        });
    }

    @Override
    public void setNavigationBarLeftBtn(final String url, final int width, final int height, final String callbackName) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                RelativeLayout rlLeft = navigationBar.findViewById(R.id.rl_back);
                ImageView ivLeft = navigationBar.findViewById(R.id.iv_back);
                if (width > 0 && height >0) {
                    ViewGroup.LayoutParams layoutParams = ivLeft.getLayoutParams();
                    layoutParams.width = DimensionUtil.dp2px(ivLeft.getContext(), width);
                    layoutParams.height = DimensionUtil.dp2px(ivLeft.getContext(), height);
                    ivLeft.setLayoutParams(layoutParams);
                }
                loadImage(url, ivLeft);
                rlLeft.setVisibility(View.VISIBLE);
                // With a null callbackName the left button keeps the goBack behavior; otherwise it
                // calls the named handler with a fixed message. Either way this listener replaces
                // the one set in onActivityCreated.
                rlLeft.setOnClickListener(v ->  {
                    if (callbackName == null) {
                        BaseWebViewFragment.this.goBack();
                    } else {
                        webView.callHandler(callbackName, new Object[]{"left btn clicked"});
                    }
                });
            }
        });
    }

    /**
     * js调用Native本方法进行图片选择
     */
    @Override
    public void chooseImage(Object data, CompletionHandler<String> callBack) {

    }

    @Override
    public void chooseVideo(Object data, CompletionHandler<String> callBack) {

    }

    @Override
    public void playVideoFullScreen(String url) {
    }

    @Override
    public void previewImage(String[] url, int curIndex) {
    }

    @Override
    public void uploadFile(Object data, CompletionHandler<String> callback) {

    }

    @Override
    public void login(CompletionHandler<String> callback) {

    }

    /**
     * Called by the whitelist proxy when a guarded method is blocked; url is the current page url
     * and may be empty or null.
     */
    protected void onNotInWhitelist(String url) {

    }

    /**
     * Web交互页面加载开始
     */
    protected void onLoadPageStart(String url) {
    }

    /**
     * Web交互页面加载结束
     */
    protected void onLoadPageFinished(String url) {
    }

    /**
     * Called from onPageStarted when the reported url is empty; the url field keeps its previous
     * value.
     */
    protected void onPageStartedUrlEmpty() {
    }
}
