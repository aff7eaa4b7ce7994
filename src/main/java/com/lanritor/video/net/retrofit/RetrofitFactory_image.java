/*
 * Singleton Retrofit client for image calls. getInstence builds it lazily, and every service made
 * through create shares it.
 */
package com.lanritor.video.net.retrofit;

import com.lanritor.video.utils.MyUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory_image {

    /**
     * Response decryption follows the debug flag, which is read once at construction.
     */
    private boolean isAes = !MyUtils.isMyDebug();
    private final Retrofit mRetrofit;
    private static RetrofitFactory_image mRetrofitFactory;

    private RetrofitFactory_image() {
        // This client adds no interceptors, so requests carry neither the fixed headers nor any
        // common parameters unless the service call supplies them. Reads may take up to 20 s.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)// 设置连接超时时间
                .readTimeout(20, TimeUnit.SECONDS)// 设置读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(MGsonConverterFactory.create(isAes))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

    }

    public static RetrofitFactory_image getInstence() {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_image.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_image();
                }
            }
        }
        return mRetrofitFactory;
    }

    /**
     * Each call returns a new proxy, but all proxies share this Retrofit and its client.
     */
    public <T> T create(Class<T> clz) {
        return mRetrofit.create(clz);
    }


}
