/*
 * Base for request parameters: device and app identity plus the token, filled in by
 * MyUtils.setDeviceInfoToBaseRequestBean as its comment says. Subclasses add their own fields.
 * Each subclass's toString serialises the whole object with fastjson.
 */
package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 所有请求参数的基类：设备信息（MyUtils.setDeviceInfoToBaseRequestBean 填写）
 */
public class BaseRequestBean implements Serializable {

    /**
     * 渠道
     */
    private String channel;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备类型：2 安卓
     */
    private int deviceType;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 版本名，如 V6.53
     */
    private String version;
    /**
     * 1 不校验token
     */
    private int withoutToken;
    /**
     * 手机品牌
     */
    private String brand;
    /**
     * 用户token
     */
    private String token;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getWithoutToken() {
        return withoutToken;
    }

    public void setWithoutToken(int withoutToken) {
        this.withoutToken = withoutToken;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the getters, so a subclass's fields are included too.
        return JSONObject.toJSON(this).toString();
    }
}
