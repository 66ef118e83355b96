/*
 * Downloads audio from a full URL given through @Url, streamed rather than buffered in memory.
 */
package com.torsaza.ra.net.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Audio {
    @GET
    @Streaming
    Observable<ResponseBody> downloadAudio(@Url String url);
}
