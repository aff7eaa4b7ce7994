/*
 * Supplies interceptors for image requests that send the common parameters as plain query-string
 * pairs. headerInterceptor forwards the request untouched, and LogInterceptor returns a logging
 * interceptor. tokenInterceptor reads the user id and token from SPUtils, and package details from
 * PackageUtil, on every call.
 */
package com.lanritor.video.net.retrofit;

import apache.rio.kluas_base.utils.SPUtils;

import com.green.mainlibrary.info.PackageUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class InterceptorUtil_image {

    public static String TAG = "InterceptorUtil";
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * No level is set, so the interceptor keeps OkHttp's default level of NONE and logs nothing.
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        return httpLoggingInterceptor;
    }

    ;

    public static Interceptor headerInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request);
            }
        };
    }

    /**
     * 公用参数
     * 放在url查询参数中
     */
    private static String Token = "";

    public static Interceptor tokenInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String userId = SPUtils.getUserId();
                String token = SPUtils.getToken();
                Request request = chain.request();
                // The scheme and host are set to their current values, so the URL changes only by
                // the appended pairs. Existing parameters stay, so a request that already has a
                // token gets a second one, and noAes=1 is always added.
                HttpUrl tokenUrl = request.url()
                        .newBuilder()
                        .scheme(request.url().scheme())
                        .host(request.url().host())
                        .addQueryParameter("user_id", userId)
                        .addQueryParameter("token", token)
                        .addQueryParameter("package_name", PackageUtil.getPackageName())
                        .addQueryParameter("version", PackageUtil.getVersionCode() + "")
                        .addQueryParameter("channel", PackageUtil.getChannelName("UMENG_CHANNEL"))
                        .addQueryParameter("noAes", "1")
                        .build();
                // The method, headers and body carry over from the original request.
                Request newTokenRequest = request.newBuilder()
                        .method(request.method(), request.body())
                        .url(tokenUrl).build();
                return chain.proceed(newTokenRequest);
            }

        };
        return interceptor;
    }
}
