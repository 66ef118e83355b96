/*
 * Declares the Retrofit endpoints for reminders, action logging, version checks and audio lookup,
 * each returning an RxJava Observable. The endpoints wrapped in Rsp are parsed by the Gson
 * converter set up in Net.
 */
package com.torsaza.ra.net.api;

import com.torsaza.ra.bean.AppVersion;
import com.torsaza.ra.bean.CommonRemind;
import com.torsaza.ra.bean.remind.Operate;
import com.torsaza.ra.net.Rsp;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Remind {

    @GET("/api/my/reminder/common/list")
    Observable<Rsp<List<CommonRemind>>> commonReminds();

    @POST("/api/log/reminder/save")
    Observable<Rsp<String>> operate(@Body Operate operate);

    @GET("/apiCommon/basesys/version")
    Observable<Rsp<AppVersion>> checkUpdate(@Query("about_key") String key);

    @GET("/api/reminder/audio")
    Observable<Rsp<String>>  voiceUrl(@Query("type") String type);

    /**
     * Ignores the base URL and streams the raw body, so a large file is not held in memory all at
     * once.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadApk(@Url String url);

}
