package com.torsaza.ra.net.interceptor;

import android.text.TextUtils;

import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.dao.Db;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the user's token, which the mini-program stores as the Pair "Token", to every request.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Pair token = Db.$().pairDao().get("Token");
        if (token == null || TextUtils.isEmpty(token.getContent())) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("token", token.getContent()).build());
    }
}
