package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserVo implements Serializable {

    /**
     * 用户id
     */
    private long id;
    /**
     * 用户token
     */
    private String token;
    /**
     * 用户类型：0 游客，2 微信，3 QQ
     */
    private int userType;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 是否会员：1 会员
     */
    private int vip;
    /**
     * 会员到期时间，9999 开头为永久会员
     */
    private String vipExpireDate;
    /**
     * 视频免费保存次数
     */
    private int videoFreeSaveTimes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public int getVideoFreeSaveTimes() {
        return videoFreeSaveTimes;
    }

    public void setVideoFreeSaveTimes(int videoFreeSaveTimes) {
        this.videoFreeSaveTimes = videoFreeSaveTimes;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
