/*
 * Builds one OkHttpClient and one Retrofit instance per helper, with a disk cache, persisted
 * cookies and fixed timeouts, and lets subclasses supply the base URL, context, interceptors and
 * factories. The constructor calls these hooks in order: getBaseUrl, then buildOkHttpClient (which
 * calls getContext and onAddInterceptor), then the two factory getters, before storing both
 * objects. The cookie helpers all work through the persistor or cookie jar created inside
 * buildOkHttpClient.
 */
package com.lorsato.jlbase.http;

import android.content.Context;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class AbstractRetrofitHelper {

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of on-disk HTTP cache; the timeouts below are in
     * seconds.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static final long CONNECT_TIMEOUT = 15;
    private static final long WRITE_TIMEOUT = 10;
    private static final long READ_TIMEOUT = 10;

    /**
     * Assigned only in buildOkHttpClient; isCookieExist, getCookies and setCookies all depend on
     * it.
     */
    private SharedPrefsCookiePersistor cookiePersistor;

    /**
     * 当前 baseUrl
     * @return
     */
    public abstract String getBaseUrl();

    /**
     * 上下文，用于持久化 cookie
     * @return
     */
    protected abstract Context getContext();

    /**
     * Runs after the default settings, so interceptors or settings added here apply on top of
     * them.
     */
    protected void onAddInterceptor(OkHttpClient.Builder builder){

    }
    protected AbstractRetrofitHelper() {
        // These hooks run from the superclass constructor, before a subclass constructor body has
        // assigned its own fields, so overrides must not depend on such fields.
        init(getBaseUrl(), buildOkHttpClient(), getConverterFactory(), getCallAdapterFactory());
    }


    private void init(String baseUrl, OkHttpClient okHttpClient, Converter.Factory factory, CallAdapter.Factory callFactory) {
        this.okHttpClient = okHttpClient;
        // Retrofit tries call adapter factories in the order added, so the supplied factory is
        // consulted before CoroutineResultAdapterFactory; Retrofit rejects a base URL whose path
        // lacks a trailing slash.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(factory)
                .addCallAdapterFactory(callFactory)
                .addCallAdapterFactory(new CoroutineResultAdapterFactory())
                .build();
    }

    /**
     * 构建 OkHttpClient
     *
     * @return
     */
    protected OkHttpClient buildOkHttpClient() {
        File cacheFile = new File(getContext().getCacheDir(), "HttpCache");

        Cache cache = new Cache(cacheFile, CACHE_SIZE);
        // The same persistor backs the cookie jar and the public cookie helpers, so both use one
        // store in SharedPreferences.
        cookiePersistor=new SharedPrefsCookiePersistor(getContext());
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new LorsatoPersistentCookieJar(new SetCookieCache(), cookiePersistor))
                .cache(cache)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        onAddInterceptor(builder);
        return builder.build();
    }

    /**
     * 获取 converter.Factory，默认是 GsonConverterFactory.create()
     *
     * @return
     */
    protected Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create();
    }

    /**
     * 获取 CallAdapterFactory, 默认是 RxJava2CallAdapterFactory.create();
     *
     * @return
     */
    protected CallAdapter.Factory getCallAdapterFactory() {
        return RxJava2CallAdapterFactory.create();
    }

    public <T> T createApiService(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * 判断persistentCookie是否存在
     * @return persistentCookie是否存在
     */
    public boolean isCookieExist(){
        // Counts only persisted cookies; session cookies live only in the jar's memory cache.
        return cookiePersistor.loadAll().size() != 0;
    }

    public OkHttpClient getOkHttpClient(){
        return okHttpClient;
    }
    public Retrofit getRetrofit(){
        return retrofit;
    }

    /**
     * 清除所有的 cookie（transientCookies和persistentCookies）
     */
    public void removeCookie(){
        ((ClearableCookieJar) okHttpClient.cookieJar()).clear();
    }

    public List<Cookie> getCookies(){
        return cookiePersistor.loadAll();
    }

    public void setCookies(Collection<Cookie> cookies) {
        // Writes only to storage; the jar's memory cache was filled at construction, so these
        // cookies are not sent until the cache reloads, e.g. via clearSession.
        cookiePersistor.saveAll(cookies);
    }

    /**
     * @param ignoreMatch 是否忽略path/domain校验，默认false
     */
    public void setCookieIgnoreMatch(boolean ignoreMatch){
        ((LorsatoPersistentCookieJar) okHttpClient.cookieJar()).setIgnoreMatch(ignoreMatch);
    }
}
