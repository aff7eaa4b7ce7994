/*
 * Generic response wrapper. Callers check status against SUCCESS_CODE or ERROR_CODE before reading
 * msg or the typed data.
 */
package com.lanritor.video.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 接口返回的外层数据：status 状态码，msg 提示信息，data 数据（加密模式下为加密后的字符串）
 */
public class BaseEntity<T> implements Serializable {

    /**
     * 请求成功
     */
    public static final int SUCCESS_CODE = 200;
    /**
     * Token 无效或过期
     */
    public static final int ERROR_CODE = 401;

    private int status;
    private String msg;
    /**
     * Holds the typed payload, or the encrypted string in encrypted mode.
     */
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // fastjson serialises the object through its getters, so the log text shows status, msg
        // and data as JSON.
        return JSONObject.toJSON(this).toString();
    }
}
