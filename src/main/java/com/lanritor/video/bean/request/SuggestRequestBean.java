package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 意见反馈请求参数
 */
public class SuggestRequestBean extends UserRequestBean {

    /**
     * 反馈内容
     */
    private String message;
    /**
     * 联系方式
     */
    private String mobile;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
