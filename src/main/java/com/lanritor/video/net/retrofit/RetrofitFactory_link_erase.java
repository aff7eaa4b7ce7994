/*
 * Holds the single Retrofit client for the link_erase host and hands out service implementations
 * bound to it. The instance is created on the first getInstence call. The header and logging
 * interceptors and the debug-dependent decryption flag are fixed at that point.
 */
package com.lanritor.video.net.retrofit;

import com.lanritor.video.utils.MyUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory_link_erase {

    private boolean isAes = !MyUtils.isMyDebug();
    private final Retrofit mRetrofit;
    private static RetrofitFactory_link_erase mRetrofitFactory;

    private RetrofitFactory_link_erase() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)// 设置连接超时时间
                .readTimeout(60, TimeUnit.SECONDS)// 设置读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.headerInterceptor())
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        // Retrofit accepts this base without a trailing slash only because it has no path
        // segments. Adding a path here would require ending it with /.
        String basePath = "http://erase.example";
        mRetrofit = new Retrofit.Builder()
                .baseUrl(basePath)
                .addConverterFactory(MGsonConverterFactory.create(isAes))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

    }

    public static RetrofitFactory_link_erase getInstence() {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_link_erase.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_link_erase();
                }
            }
        }
        return mRetrofitFactory;
    }

    public <T> T create(Class<T> clz) {
        return mRetrofit.create(clz);
    }

}
