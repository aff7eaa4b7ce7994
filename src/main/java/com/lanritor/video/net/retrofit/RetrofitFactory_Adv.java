/*
 * Lazily built singleton that holds a Retrofit instance for the server set in its constructor.
 * getAdvInstance creates it on the first call behind a class-level lock. createAdv turns a service
 * interface into an implementation backed by that one client.
 */
package com.lanritor.video.net.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory_Adv {

    private final Retrofit mAdvRetrofit;
    private static RetrofitFactory_Adv mAdvRetrofitFactory;

    private RetrofitFactory_Adv() {
        // Requests pass through headerInterceptor and then LogInterceptor, in that order, with a
        // short 5 s connect limit and a 10 s read limit.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)// 设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)// 设置读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.headerInterceptor())
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        mAdvRetrofit = new Retrofit.Builder()
                .baseUrl( "http://adv.example:8080")
                .addConverterFactory(MGsonConverterFactory.create(false))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

    }

    public static RetrofitFactory_Adv getAdvInstance() {
        if (mAdvRetrofitFactory == null) {
            synchronized (RetrofitFactory_Adv.class) {
                if (mAdvRetrofitFactory == null) {
                    mAdvRetrofitFactory = new RetrofitFactory_Adv();
                }
            }
        }
        return mAdvRetrofitFactory;
    }

    public <T> T createAdv(Class<T> clz) {
        return mAdvRetrofit.create(clz);
    }
}
