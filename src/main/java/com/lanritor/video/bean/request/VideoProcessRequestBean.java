package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 视频链接去水印请求参数
 */
public class VideoProcessRequestBean extends BaseRequestBean {

    /**
     * 视频链接
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
