/*
 * Outer request body sent to the server. content holds the parameter object, or its encrypted
 * string, and packageName travels unencrypted beside it.
 */
package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 请求体：content 为请求参数（加密模式下为加密后的字符串）
 */
public class ContentRequestBean implements Serializable {

    /**
     * 请求参数
     */
    private Object content;
    /**
     * 包名（不加密，部分接口使用）
     */
    private String packageName;

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Logs the body as JSON through fastjson.
        return JSONObject.toJSON(this).toString();
    }
}
