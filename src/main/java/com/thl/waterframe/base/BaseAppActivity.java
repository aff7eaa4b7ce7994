/*
 * Extends BaseActivity with shared screen behavior: a lazily created PhotoHelper whose photo Uri
 * is saved to and restored from the instance state, analytics page tracking around onResume and
 * onPause, and setup and recoloring of a common title bar found by view id. It also fills
 * AppConfig location and weather strings: setLocation prompts for GPS settings or calls
 * startLocation, AMap fixes arrive in onLocationChanged, which sets locationStr and passes the
 * area code to getWeather, whose async reply sets weatherStr and temp. onActivityResult retries
 * after the settings screen and onDestroy releases the location client.
 */
package com.thl.waterframe.base;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.thl.framework.ConstantConfig;
import com.thl.framework.base.BaseActivity;
import com.thl.waterframe.FrameApplication;
import com.thl.waterframe.R;
import com.thl.waterframe.bean.weather.BaseWeatherModel;
import com.thl.waterframe.bean.weather.LiveModel;
import com.thl.waterframe.config.AppConfig;
import com.thl.waterframe.utils.HttpUtils;
import com.thl.waterframe.utils.PhotoHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseAppActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Null until the first getPhotoHelper call, so it must always be read through that method.
     */
    private PhotoHelper mPhotoHelper;
    /**
     * Bundle key under which the photo Uri survives activity recreation.
     */
    public static final String EXTRA_RESTORE_PHOTO = "extra_photo";
    /**
     * Set by startLocation and set back to null in onDestroy after the client is stopped and
     * destroyed.
     */
    private AMapLocationClient mLocationClient = null;

    @Override
    public boolean isLogin() {
        return FrameApplication.mContext.isLogin();
    }

    protected PhotoHelper getPhotoHelper() {
        if (mPhotoHelper == null)
            mPhotoHelper = new PhotoHelper(this);
        return mPhotoHelper;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // getPhotoHelper creates the helper here if needed; a null photo means nothing is written
        // to the bundle.
        Uri photo = getPhotoHelper().getPhoto();
        if (photo != null) {
            outState.putParcelable(EXTRA_RESTORE_PHOTO, photo);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key yields null, so the helper's photo is only overwritten when one was
        // actually saved.
        if (savedInstanceState != null) {
            Uri photo = savedInstanceState.getParcelable(EXTRA_RESTORE_PHOTO);
            if (photo != null) {
                getPhotoHelper().setPhoto(photo);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计：同步调用
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计：同步调用
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * @param title    标题
     * @param isBack   是否显示返回
     * @param menuText 右上角按钮文字（为空说明没有会自动隐藏）
     */
    protected void initPubTitleBar(String title, boolean isBack, String menuText) {
        // -1 is the value the four-argument overload treats as no menu image.
        initPubTitleBar(title, isBack, menuText, -1);
    }

    protected void initPubTitleBar(String title, boolean isBack) {
        // An empty menu text together with the -1 default makes the four-argument overload hide
        // the menu view when the layout has one.
        initPubTitleBar(title, isBack, "");
    }

    /**
     * @param title         标题
     * @param isBack        是否显示返回
     * @param menuText      右上角按钮文字（为空说明没有会自动隐藏）
     * @param menuImageRes 右上角按钮图片（为空说明没有会自动隐藏）
     */
    protected void initPubTitleBar(String title, boolean isBack, String menuText, int menuImageRes) {
        // Each view is looked up by id and null-checked, so a layout without the shared title bar,
        // or with only part of it, is skipped without error.
        View vBack = findViewById(R.id.pub_title_back);
        TextView vTitle = findViewById(R.id.pub_title_title);
        View vMenu = findViewById(R.id.pub_title_menu);

        if (vBack != null) {
            if (isBack) {
                vBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else {
                // With isBack false the back view is hidden; with true it finishes the activity on
                // click and keeps its layout visibility.
                vBack.setVisibility(View.GONE);
            }
        }

        if (vTitle != null) {
            vTitle.setText(title);
        }

        if (vMenu != null) {
            TextView vMenuText = findViewById(R.id.pub_title_menu_text);
            ImageView vMenuImg = findViewById(R.id.pub_title_menu_img);
            // Menu clicks go to this activity's onClick, which does nothing here and is meant for
            // subclasses to override.
            vMenu.setOnClickListener(this);
            vMenu.setVisibility(View.VISIBLE);

            // Text wins over image: menuText "Save" with an image id shows only the text; the menu
            // is hidden only when neither a non-empty text with its view nor an image id other
            // than -1 with its view is available.
            if (!TextUtils.isEmpty(menuText) && vMenuText != null) {
                vMenuText.setText(menuText);
            } else if (menuImageRes != -1 && vMenuImg != null) {
                vMenuImg.setImageResource(menuImageRes);
            } else {
                vMenu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    /**
     * 修改标题栏布局属性
     *
     * @param bgRes  背景图片
     * @param color 标题文字颜色
     */
    protected void changePubTitleColor(int bgRes, int color) {
        // As in initPubTitleBar, each title bar view is optional and checked for null before use.
        View vTitle = findViewById(R.id.pub_title);
        View vBack = findViewById(R.id.pub_title_back);
        TextView vTitleTxt = findViewById(R.id.pub_title_title);
        View vMenu = findViewById(R.id.pub_title_menu);

        if (vTitle != null) {
            vTitle.setBackgroundResource(bgRes);
        }

        // color is used as a color value in setColorFilter and setTextColor, so it must be a
        // color int, not a resource id.
        if (vBack != null && vBack instanceof ImageView) {
            ImageView v = (ImageView) vBack;
            v.setColorFilter(color);
        }
        if (vTitleTxt != null) {
            vTitleTxt.setTextColor(color);
        }
        if (vMenu != null) {
            TextView vMenuText = findViewById(R.id.pub_title_menu_text);
            ImageView vMenuImg = findViewById(R.id.pub_title_menu_img);
            vMenu.setOnClickListener(this);
            // Only the text view is recolored when it exists; the image is tinted only without a
            // text view, and the menu is hidden when neither exists.
            if (vMenuText != null) {
                vMenuText.setTextColor(color);
            } else if (vMenuImg != null) {
                vMenuImg.setColorFilter(color);
            } else {
                vMenu.setVisibility(View.GONE);
            }
        }
    }

    private boolean checkGpsIsOpen() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on still counts as
        // closed.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Request code that onActivityResult matches to recognize a return from the location settings
     * screen.
     */
    private static final int REQUEST_SETTING = 0x2010;

    protected void setLocation() {
        // Without GPS the user gets a non-cancelable dialog; confirming opens system location
        // settings, cancelling starts nothing, so location begins only on a later call or a return
        // from settings with GPS on.
        if (!checkGpsIsOpen()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请打开gps");
            builder.setPositiveButton("确定", (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTING));
            builder.setNegativeButton("取消", (dialog, which) -> {
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            startLocation();
        }
    }

    private void startLocation() {
        try {
            // If creating the client throws, the error is printed and the method returns without
            // starting location.
            mLocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //声明定位回调监听器
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous mode at a 1500 ms interval: fixes keep arriving in onLocationChanged until
        // stopLocation runs in onDestroy.
        option.setInterval(1500);
        //获取一次定位结果：
//该方法默认为false。
        option.setOnceLocation(false);
        // GPS is not given priority over other sources for the fix.
        option.setGpsFirst(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(option);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mLocationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // Clearing the field drops the reference to the destroyed client.
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null results and fixes with an error code are ignored without any report.
        if (null != aMapLocation) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Location text and weather are only fetched while AppConfig.locationStr is empty,
                // so once the first successful fix sets it, later fixes change nothing.
                if (TextUtils.isEmpty(AppConfig.locationStr)) {
                    // The most specific non-empty name wins: area of interest, then point of
                    // interest, then street plus number, then district, and finally the full
                    // address.
                    if (!TextUtils.isEmpty(aMapLocation.getAoiName())) {
                        AppConfig.locationStr = aMapLocation.getAoiName();
                    } else if (!TextUtils.isEmpty(aMapLocation.getPoiName())) {
                        AppConfig.locationStr = aMapLocation.getPoiName();
                    } else if (!TextUtils.isEmpty(aMapLocation.getStreet() + aMapLocation.getStreetNum())) {
                        AppConfig.locationStr = aMapLocation.getStreet() + aMapLocation.getStreetNum();
                    } else if (!TextUtils.isEmpty(aMapLocation.getDistrict())) {
                        AppConfig.locationStr = aMapLocation.getDistrict();
                    } else {
                        AppConfig.locationStr = aMapLocation.getAddress();
                    }
                    //获取区域编码
                    if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
                        // The area code picks the city for the weather query; without it
                        // locationStr is still set but no weather is requested.
                        getWeather(aMapLocation.getAdCode());
                    }
                }
            }
        }
    }


    private void getWeather(String adCode) {
        // City code and API key are appended directly as query parameters of a GET request.
        String url = "https://restapi.amap.com/v3/weather/weatherInfo?city=" + adCode + "&key=" + ConstantConfig.AmapWeatherId;
        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // Runs when the async GET completes; the JSON reply is mapped onto
                // BaseWeatherModel and only the first live entry is read.
                BaseWeatherModel weatherModel = new Gson().fromJson(result, BaseWeatherModel.class);
                List<LiveModel> modelList = weatherModel.getLives();
                // An absent or empty lives list leaves the earlier weather and temperature values
                // unchanged.
                if (modelList != null && modelList.size() > 0) {
                    AppConfig.weatherStr = modelList.get(0).getWeather();
                    AppConfig.temp = modelList.get(0).getTemperature();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request is handled, and GPS is checked again because the user may come
        // back without turning it on, in which case nothing starts.
        if (requestCode == REQUEST_SETTING) {
            if (checkGpsIsOpen()) {
                startLocation();
            }
        }
    }
}
