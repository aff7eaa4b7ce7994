package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 带用户id的请求参数
 */
public class UserRequestBean extends BaseRequestBean {

    /**
     * 用户id
     */
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
