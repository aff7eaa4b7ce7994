package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 版本更新信息
 */
public class ConfigPackageUpdateVo implements Serializable {

    /**
     * 1 无更新
     */
    private int isOut;
    /**
     * 需要更新的渠道
     */
    private List<String> channels;
    /**
     * 新版本号
     */
    private int versionSn;
    /**
     * 安装包地址
     */
    private String appUrl;
    /**
     * 更新方式：3 应用市场更新
     */
    private int updateMode;
    /**
     * 应用市场包名
     */
    private String marketNames;
    /**
     * 安装包md5
     */
    private String md5;
    /**
     * 更新说明
     */
    private String description;

    public int getIsOut() {
        return isOut;
    }

    public void setIsOut(int isOut) {
        this.isOut = isOut;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public int getVersionSn() {
        return versionSn;
    }

    public void setVersionSn(int versionSn) {
        this.versionSn = versionSn;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public String getMarketNames() {
        return marketNames;
    }

    public void setMarketNames(String marketNames) {
        this.marketNames = marketNames;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
