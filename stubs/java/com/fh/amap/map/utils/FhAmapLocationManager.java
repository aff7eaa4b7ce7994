// Replacement for com.fh.amap (AMap wrapper): one-shot location and nearby POI search over the
// AMap location and search stand-ins (which answer from stubs/amap.properties).
package com.fh.amap.map.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;

public class FhAmapLocationManager {

    private final Context mContext;

    private FhAmapLocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FhAmapLocationManager getInstance(Activity activity) {
        return new FhAmapLocationManager(activity);
    }

    /**
     * 查询当前位置（单次定位）
     */
    public void queryCurrentLocation(OnResultCallBack callBack) {
        AMapLocationClient client;
        try {
            client = new AMapLocationClient(mContext);
        } catch (Exception e) {
            callBack.onFailed(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败");
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(location -> {
            client.onDestroy();
            if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                callBack.onSucceed(location);
            } else if (location != null) {
                callBack.onFailed(location.getErrorCode(), location.getErrorInfo());
            } else {
                callBack.onFailed(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败");
            }
        });
        client.startLocation();
    }

    /**
     * 搜索附近的地点
     *
     * @param keyword  关键字，为空时搜索附近全部
     * @param cityCode 城市编码
     * @param center   中心点，可为空
     */
    public void startSearch(String keyword, String cityCode, LatLonPoint center, PoiSearch.OnPoiSearchListener listener) {
        PoiSearch.Query query = new PoiSearch.Query(TextUtils.isEmpty(keyword) ? "" : keyword, "", cityCode);
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(listener);
        poiSearch.searchPOIAsyn();
    }

    public interface OnResultCallBack {
        void onSucceed(AMapLocation location);

        void onFailed(int code, String msg);
    }
}
