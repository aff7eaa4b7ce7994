/*
 * Replacement for the maker's com.thl.framework library: the SDK keys the screens hand to the
 * Umeng and AMap services. These builds have no accounts with those services, so the keys are
 * placeholders; the stand-ins of the services ignore them.
 */
package com.thl.framework;

public class ConstantConfig {

    /**
     * 友盟 AppKey
     */
    public static String UMengAppKey = "umeng_app_key";

    /**
     * 友盟 推送密钥
     */
    public static String UMengAppSecret = "umeng_app_secret";

    /**
     * 高德天气 key
     */
    public static String AmapWeatherId = "amap_weather_key";
}
