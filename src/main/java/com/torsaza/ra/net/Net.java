/*
 * Holds one shared Retrofit setup and hands out the Remind and Audio service proxies built from
 * it. The constructor must build Retrofit before creating the proxies, because initNetApi reads
 * mRetrofit. Requests go through OkHttp with logging and header interceptors, Gson body conversion
 * and RxJava2 Observables.
 */
package com.torsaza.ra.net;

import com.torsaza.ra.net.api.Audio;
import com.torsaza.ra.net.api.Remind;
import com.torsaza.ra.net.interceptor.HeaderInterceptor;
import com.torsaza.ra.net.interceptor.LoggerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Net {
    private Retrofit mRetrofit;
    private Remind remindApi;
    private Audio audioApi;

    private String mBaseUrl = "http://api.health.example";

    /**
     * 单例对象
     */

    private static Net instance;

    /**
     * Locks on the class so that concurrent first calls still create a single instance.
     */
    public static Net $() {
        synchronized (Net.class) {
            if (instance == null) instance = new Net();
            return instance;
        }
    }

    private Net() {
        initRetrofit();
        initNetApi();
    }

    private void initNetApi() {
        remindApi = mRetrofit.create(Remind.class);
        audioApi = mRetrofit.create(Audio.class);
    }

    private void initRetrofit() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private OkHttpClient client() {
        // Interceptors run in the order they are added, so LoggerInterceptor sees each request
        // before HeaderInterceptor and sees each response after it; the read timeout is left at
        // OkHttp's default.
        return new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }


    /**
     * api对象
     */
    public Remind remind() {
        return remindApi;
    }

    /**
     * api对象
     */
    public Audio audio() {
        return audioApi;
    }
}
