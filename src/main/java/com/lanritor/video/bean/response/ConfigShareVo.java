package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 分享信息
 */
public class ConfigShareVo implements Serializable {

    /**
     * 标题
     */
    private String title;
    /**
     * 链接
     */
    private String url;
    /**
     * 描述
     */
    private String description;
    /**
     * 图标地址
     */
    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
