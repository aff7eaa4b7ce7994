package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 客服信息
 */
public class ConfigCsdSerVo implements Serializable {

    /**
     * 客服QQ
     */
    private String qq;
    /**
     * 客服邮箱
     */
    private String email;

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
