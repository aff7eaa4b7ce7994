/*
 * Parameters for WeChat or QQ login and binding. userType selects the platform, and openid,
 * nickname and avatar describe the third-party account; the remaining fields come from
 * UserRequestBean.
 */
package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录（微信/QQ）与绑定请求参数
 */
public class LoginRequestBean extends UserRequestBean {

    /**
     * 用户类型：2 微信，3 QQ
     */
    private int userType;
    /**
     * 第三方openid
     */
    private String openid;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 头像
     */
    private String avatar;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // Serialised with fastjson, including the inherited fields.
        return JSONObject.toJSON(this).toString();
    }
}
