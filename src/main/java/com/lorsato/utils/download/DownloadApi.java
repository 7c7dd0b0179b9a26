/*
 * Declares the Retrofit endpoints that stream a file's bytes from a full URL, returning either an
 * Observable or a Single.
 */
package com.lorsato.utils.download;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    @Streaming
    @GET
    Single<ResponseBody> downloadFileSingle(@Url String fileUrl);

}
