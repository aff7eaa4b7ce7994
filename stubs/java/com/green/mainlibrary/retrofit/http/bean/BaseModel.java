/*
 * Replacement for the maker's com.green.mainlibrary library: the response envelope of the
 * library's own backend calls, {"code": int, "msg": String, "data": T}.
 */
package com.green.mainlibrary.retrofit.http.bean;

import java.io.Serializable;

/**
 * isSuccess() is true when code is SUCCESS_CODE (200).
 */
public class BaseModel<T> implements Serializable {

    public static final int SUCCESS_CODE = 200;

    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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
}
