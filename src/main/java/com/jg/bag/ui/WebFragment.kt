/*
 * Hosts a WebView page and connects its JavaScript to native features. It registers two bridge
 * objects, turns page navigation into new activity launches, and handles bridge calls for saving
 * images to the album, WeChat payment, image preview, session and token lookups, logout and
 * settings. newInstance stores the URL and a navigation-bar flag in the arguments, and
 * onActivityCreated reads the flag back. Download subscriptions live in a CompositeDisposable that
 * onDestroy clears. The pending WeChat pay callback stays in wxPayListener until the payment
 * reports a result.
 */
package com.jg.bag.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jg.base.utils.PreviewImageLoader
import com.jg.bag.MainActivity
import com.jg.bag.WebActivity
import com.jg.bag.web.JGJsApi
import com.jg.bag.web.JGJsInterface
import com.jg.bag.web.WxPayParams
import com.jg.base.Constant
import com.jg.base.JGApplication
import com.jg.base.utils.SessionUtil
import com.jg.base.utils.TokenCacheUtil
import com.lorsato.utils.download.DownloadManager
import com.lorsato.utils.view.ToastUtil
import com.lorsato.webview.AlbumStore
import com.lorsato.webview.BaseWebViewFragment
import com.lorsato.webview.IWebRouter
import com.lorsato.webview.JsApi
import com.lorsato.webview.JsInterface
import com.lorsato.webview.dsbrige.CompletionHandler
import com.lorsato.webview.resource.utils.GsonUtil
import com.lorsato.webview.shareminiprogram.JLShareMiniProgramListener
import com.lorsato.webview.shareminiprogram.ShareMiniProgramBean
import com.lorsato.wechat.WxHelper
import com.lorsato.wechat.bean.WechatPayBean
import com.lorsato.wechat.callback.WxPayListener
import com.lorsato.widget.imagepreview.ImagePreviewConfig

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class WebFragment : BaseWebViewFragment(), JGJsInterface, IWebRouter {
    /**
     * Holds the callback for the payment in progress. Each gotoWxPay call replaces it, and each
     * success or failure result sets it back to null.
     */
    internal var wxPayListener: WxPayListener? = null

    private var showNavigation = DEFAULT_SHOW_NAVIGATION

    /**
     * Collects every download subscription started by saveUrlToAlbum, so onDestroy can dispose of
     * them all together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Enabled from construction, so while the view is alive it takes every back press and hands it
     * to the inherited goBack.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = goBack()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bundle.getBoolean returns false when the key is missing, so the default applies only
        // when arguments itself is null. newInstance always writes the key.
        showNavigation = arguments?.getBoolean(KEY_SHOW_NAVIGATION) ?: DEFAULT_SHOW_NAVIGATION
        // Only hiding: a shown bar is the default, and forcing it would undo the page's wvHideNavBar=1.
        if (!showNavigation) setNavigationBarVisible(showNavigation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering with viewLifecycleOwner removes the callback when the view is destroyed, so
        // a recreated view does not stack a second registration.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes any downloads still running, so their lambdas, which toast through the
        // captured activity, do not run after the fragment is gone.
        compositeDisposable.clear()
    }

    override fun onAddJsObject() {
        super.onAddJsObject()
        // JsApi goes into the default namespace, and JGJsApi goes under NAME_SPACE. The long-click
        // listener returns true, which consumes long presses so the WebView's own long-press
        // handling never runs.
        webView.addJavascriptObject(JsApi(this), null)
        webView.setOnLongClickListener { return@setOnLongClickListener true }
        addJsObject(JGJsApi(this), NAME_SPACE)
    }

    override fun createWebRouter(): IWebRouter {
        return this
    }

    override fun saveUrlToAlbum(albumStoreList: ArrayList<AlbumStore>?) {
        saveUrlToAlbum(albumStoreList, null)
    }

    override fun saveUrlToAlbum(
        albumStoreList: ArrayList<AlbumStore>?,
        handler: CompletionHandler<Boolean>?
    ) {
        val activity = requireActivity()
        albumStoreList?.run {
            // Only entries of type 0 or 1 are downloaded, and all others are dropped. A null list
            // does nothing, and the handler is never completed.
            val list = this.filter { it.type == 0 || it.type == 1 }.map { it.url }

            // The success lambda saves each file in turn and then reports true. saveImageAlbum
            // catches its own errors, so a failed save of one file still ends in true. A download
            // error reports false and shows a toast.
            val disposable = DownloadManager.getInstance().downloadFiles(list, {
                it.forEach { file ->
                    saveImageAlbum(activity, file)
                }
                handler?.complete(true)
            }, {
                handler?.complete(false)
                ToastUtil.show(activity, "下载失败")
            })
            compositeDisposable.add(disposable)
        }
    }

    fun saveImageAlbum(context: Context, file: File) {
        val displayName = "${System.currentTimeMillis()}.png"
        try {
            // insertImage copies the file into the media store under a millisecond-based name. The
            // broadcast then asks the media scanner to index the original file path. Any exception
            // shows a failure toast for this file only.
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                file.absolutePath,
                displayName,
                null
            )
            context.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))
            )
            ToastUtil.show(context, "图片已保存到相册")
        } catch (e: Exception) {
            ToastUtil.show(context, "图片保存到相册失败")
        }
    }

    override fun getSessionId(): String {
        // Returns an empty string when the fragment is not attached to a context.
        return context?.let {
            SessionUtil.getSessionId(it)
        } ?: ""
    }

    override fun getAppCookie(): String {
        Log.d("TAG", "getAppCookie")
        return TokenCacheUtil.getToken()
    }

    override fun gotoWxPay(params: Any?, handler: CompletionHandler<Boolean>?) {
        // params must be a JSONObject. It is serialised and then parsed with Gson into
        // WxPayParams. A different type, a parse error or a null result completes the handler with
        // false and returns before any payment starts.
        val payParams = try {
            val paramsJson = (params as? JSONObject)?.toString()
            paramsJson?.let { GsonUtil.fromJson(it, WxPayParams::class.java) }
        } catch (e: Exception) {
            null
        } ?: run {
            handler?.complete(false)
            return
        }

        val wechatPayBean = WechatPayBean()
        wechatPayBean.appid = payParams.appid
        wechatPayBean.partnerid = payParams.partnerid
        wechatPayBean.prepayid = payParams.prepayid
        wechatPayBean.noncestr = payParams.noncestr
        wechatPayBean.timestamp = payParams.timestamp
        // The params field packageX maps to the bean's packages field.
        wechatPayBean.packages = payParams.packageX
        wechatPayBean.sign = payParams.sign

        // The listener is assigned before pay is called. Each outcome completes the handler once
        // and then clears the field.
        wxPayListener = object : WxPayListener {
            override fun onSucceed(extData: String?) {
                handler?.complete(true)
                wxPayListener = null
            }

            override fun onFailed(errorCode: Int, extData: String?) {
                handler?.complete(false)
                wxPayListener = null
            }
        }
        // If WeChat is not installed, the handler gets false at once and pay is never called.
        if (WxHelper.getInstance().isWechatInstalled(Constant.WX_APP_ID)) {
            WxHelper.getInstance().pay(wechatPayBean, "", wxPayListener)
        } else {
            handler?.complete(false)
        }
    }

    override fun previewImage(params: Any?) {
        // Runs on the main thread in the fragment's lifecycle scope, so the work is cancelled if
        // the fragment is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                (params as? JSONObject)?.getString(URLS)
            } catch (e: Exception) {
                null
            }?.run {
                val imageList =
                    Gson().fromJson<List<String>>(this, object : TypeToken<List<String>>() {}.type)
                activity?.let { activity ->
                    ImagePreviewConfig.getInstance()
                        .setPreviewImageLoader(PreviewImageLoader())
                        .setShowShareButton(false)
                        .setShowDoodleButton(false)
                        .setShowDownloadButton(false)
                        .setImageUrlList(imageList)
                        .setIndex(
                            run {
                                // The index is clamped to the list. With three URLs, an index of 5
                                // becomes 2 and an index of -1 becomes 0. For an empty list,
                                // lastIndex is -1, so the ceiling is raised to 0. A missing index
                                // also gives 0.
                                val i = try {
                                    (params as? JSONObject)?.getInt(INDEX) ?: 0
                                } catch (e: Exception) {
                                    0
                                }
                                val maxIndex = (imageList?.lastIndex ?: 0).coerceAtLeast(0)
                                (i.coerceIn(0, maxIndex))
                            }
                        )
                        .start(activity)
                }
            }
        }
    }

    override fun logout(params: Any?) {
        JGApplication.get().goLogin()
    }

    override fun goSetting(params: Any?) {
        MainActivity.goSetting()
    }

    override fun test(params: Any?) {
        // Launched in lifecycleScope so the toast is shown on the main thread.
        lifecycleScope.launch {
            ToastUtil.show(requireContext(), "test()")
        }
    }

    companion object {
        /**
         * JvmOverloads generates Java overloads for the two defaulted parameters.
         */
        @JvmOverloads
        fun newInstance(
            url: String,
            interceptBackKey: Boolean,
            showNavigation: Boolean = DEFAULT_SHOW_NAVIGATION,
            debugMode: Boolean = false
        ): WebFragment {
            val fragment = WebFragment()
            fragment.arguments = Bundle().apply {
                // The URL is rewritten by handleUrl before the base bundle is built. The
                // navigation key is written after putAll, so it replaces any entry of the same
                // name.
                putAll(getBundle(handleUrl(url), interceptBackKey, debugMode))
                putBoolean(KEY_SHOW_NAVIGATION, showNavigation)
            }
            return fragment
        }

        // Appends codeNamed=noah to "lingxi" page URLs that carry an aId query parameter.
        private fun handleUrl(url: String): String {
            val uri = Uri.parse(url)
            return try {
                if (uri.path?.contains("lingxi") == true
                    && uri.queryParameterNames.contains("aId")
                ) {
                    uri.buildUpon()
                        .appendQueryParameter("codeNamed", "noah")
                        .build()
                        .toString()
                } else {
                    url
                }
            } catch (e: Exception) {
                url
            }
        }

        const val KEY_SHOW_NAVIGATION = "showNavigation"
        const val DEFAULT_SHOW_NAVIGATION = true

        private const val URLS = "urls"
        private const val INDEX = "index"

        const val NAME_SPACE = "JG"
    }

    override fun routeWithClearBeforeActivity(url: String) {
        WebActivity.startActivity(url, false, true)
    }

    override fun loadImage(url: String?, imageView: ImageView?) {
        imageView?.let {
            // Glide.with(this) ties the request to this fragment's lifecycle. A null imageView
            // skips the load.
            Glide.with(this).load(url).into(imageView)
        }
    }

    /**
     * Returns true for every input, including null, where no activity is started.
     */
    override fun routeUri(uri: String?): Boolean {
        uri?.run {
            WebActivity.startActivity(this)
        }
        return true
    }

    /**
     * The same value as NAME_SPACE.
     */
    override fun getAppName(): String {
        return "JG"
    }

    override fun shareMiniProgram(
        bean: ShareMiniProgramBean,
        shareMiniProgramListener: JLShareMiniProgramListener
    ) {

    }

    override fun shareWxFriendContent(
        content: String,
        appId: String?,
        callback: CompletionHandler<Boolean>?
    ) {

    }

    override fun shareWxFriendH5(
        title: String,
        content: String,
        thumbOriginUrl: String,
        h5Url: String,
        appId: String?,
        callback: CompletionHandler<Boolean>?
    ) {

    }

    override fun shareWxFriendImage(
        imageUrl: String,
        appId: String?,
        callback: CompletionHandler<Boolean>?
    ) {

    }

    override fun shareWxFriendVideo(
        title: String,
        content: String,
        thumbOriginUrl: String,
        videoUrl: String,
        appId: String?,
        callback: CompletionHandler<Boolean>?
    ) {

    }

    override fun wxH5Pay(url: String?, referUrl: String?) {

    }
}
