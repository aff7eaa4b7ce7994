// Stand-in for the ad SDK: no ad is shown; each request reports an error on the main thread so
// the app goes on as after a failed ad.
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CommonAdvertLoadHelper {

    public static final int CODE_NO_ADVERT = -1;

    /**
     * 加载并展示插屏广告
     *
     * @param location 广告位，如 "mainadmulti"、"quitmulti"、"newinsert"
     */
    public static void shoNewExpressAdv(Activity activity, NewInterstitialAdvertHelper.OnAdvertCallback callback, String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onError(CODE_NO_ADVERT, "无广告：" + location);
            }
        });
    }
}
