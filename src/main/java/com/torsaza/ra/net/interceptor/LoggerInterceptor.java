/*
 * Logs each request URL and a re-serialized copy of its response body, without consuming that
 * body.
 */
package com.torsaza.ra.net.interceptor;

import com.torsaza.ra.health.utils.KLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求日志打印
 */
public class LoggerInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        KLog.d("Req:", request.url());

        Response response = chain.proceed(request);
        // peekBody copies at most 1 MiB and leaves the real body unread for the caller; a longer
        // body is cut off and then fails JSON parsing.
        String responseBody = response.peekBody(1024 * 1024).string();

        KLog.d("Rsp:", jsonStr(responseBody));

        return response;
    }


    /**
     * Text that is not JSON, or that fails to parse, yields an empty string; a parse failure also
     * prints its stack trace.
     */
    private String jsonStr(String jstr){
        try{
            if(jstr.startsWith("{")){
                JSONObject jobj=new JSONObject(jstr);
                return jobj.toString();
            }else if(jstr.startsWith("[")){
                JSONArray jarr=new JSONArray(jstr);
                return jarr.toString();
            }
        }catch(JSONException jsone){
            jsone.printStackTrace();
        }
        return "";
    }
}
