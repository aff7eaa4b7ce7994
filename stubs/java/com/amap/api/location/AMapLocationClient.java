// Stand-in for AMap location: startLocation answers, on the main thread, with the place in
// stubs/amap.properties (location.*). The stand-in place does not move, so one fix is delivered
// per startLocation even in continuous mode.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

public class AMapLocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    /**
     * The context is not used and nothing is ever thrown in this stub, while AMap's constructor
     * throws when its privacy terms have not been shown and agreed to first.
     */
    public AMapLocationClient(Context context) throws Exception {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mStarted = true;
        mHandler.post(() -> {
            if (mStarted && mListener != null) {
                mListener.onLocationChanged(currentLocation());
                if (mOption.isOnceLocation()) {
                    mStarted = false;
                }
            }
        });
    }

    public void stopLocation() {
        mStarted = false;
    }

    public void onDestroy() {
        mStarted = false;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The stand-in place, or a fix with an error code when the settings cannot be read. */
    static AMapLocation currentLocation() {
        AMapLocation location = new AMapLocation("lbs");
        Properties place;
        try {
            place = StandInSettings.load();
            location.setLatitude(Double.parseDouble(place.getProperty("location.latitude")));
            location.setLongitude(Double.parseDouble(place.getProperty("location.longitude")));
        } catch (Exception e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            location.setErrorInfo("定位失败：" + e.getMessage());
            return location;
        }
        location.setTime(System.currentTimeMillis());
        // Accuracy is a fixed 30 in this stub, while AMap reports each fix's own accuracy
        // estimate.
        location.setAccuracy(30f);
        location.setCityCode(place.getProperty("location.cityCode", ""));
        location.setDistrict(place.getProperty("location.district", ""));
        location.setAdCode(place.getProperty("location.adCode", ""));
        location.setStreet(place.getProperty("location.street", ""));
        location.setStreetNum(place.getProperty("location.streetNum", ""));
        location.setPoiName(place.getProperty("location.poiName", ""));
        location.setAoiName(place.getProperty("location.aoiName", ""));
        location.setAddress(place.getProperty("location.address", ""));
        return location;
    }
}
