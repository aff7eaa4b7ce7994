package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 版本更新请求参数
 */
public class PackageUpdateRequestBean extends BaseRequestBean {

    /**
     * 当前版本号
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
