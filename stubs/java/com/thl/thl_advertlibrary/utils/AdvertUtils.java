// Replacement for com.thl.thl_advertlibrary (ad library): looks ads up in the local ad cache;
// showing an ad reports no impression (ad stand-in: nothing is recorded).
package com.thl.thl_advertlibrary.utils;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.litepal.LitePal;

import java.util.List;

public class AdvertUtils {

    /**
     * 查找缓存中第一个指定广告位的广告，没有则返回 null
     */
    public static AdvertModel searchFirstAdvertByLocation(String location) {
        List<AdvertModel> models = LitePal.findAll(AdvertModel.class);
        if (models != null) {
            for (AdvertModel model : models) {
                if (location.equals(model.getAdvert_location())) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * 广告展示上报（替身：不上报）
     */
    public static void showAdvert(AppCompatActivity activity, AdvertModel model, ImageView imageView) {
    }
}
