// Replacement for com.thl.thl_advertlibrary (ad library): fetches the ad list (plain JSON) from
// http://adv.example:8080 and replaces the local LitePal cache with it when it is not empty.
package com.thl.thl_advertlibrary.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.Fhad_PackageUtil;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Fhad_HttpMethodUtils {

    private static final String TAG = "Fhad_HttpMethodUtils";
    private static final String ADVERT_HOST = "http://adv.example:8080";
    private static final String PATH_ALL_ADS = "/LR_WaterMark/AppData/GetAllAdList";

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * 更新广告数据：请求成功且列表非空时替换本地缓存
     */
    public static void updateAdvert(Context context) {
        HttpUrl url = HttpUrl.get(ADVERT_HOST + PATH_ALL_ADS).newBuilder()
                .addQueryParameter("appName", context.getPackageName())
                .addQueryParameter("versionCode", String.valueOf(AppBuildConfig.getInstance().getVersionCode()))
                .addQueryParameter("channel", Fhad_PackageUtil.getChannelName(context, "UMENG_CHANNEL"))
                .build();
        Observable.fromCallable(() -> fetch(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(models -> {
                    if (!models.isEmpty()) {
                        LitePal.deleteAll(AdvertModel.class);
                        LitePal.saveAll(models);
                    }
                }, e -> Log.e(TAG, "updateAdvert: " + e.getMessage()));
    }

    private static List<AdvertModel> fetch(HttpUrl url) throws Exception {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = sClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new Exception("HTTP " + response.code());
            }
            Gson gson = new Gson();
            JsonObject root = gson.fromJson(response.body().string(), JsonObject.class);
            JsonElement data = root == null ? null : root.get("data");
            if (data == null || !data.isJsonArray()) {
                return new ArrayList<>();
            }
            return gson.fromJson(data, new TypeToken<List<AdvertModel>>() {
            }.getType());
        }
    }
}
