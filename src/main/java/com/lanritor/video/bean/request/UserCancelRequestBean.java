package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 注销账号请求参数
 */
public class UserCancelRequestBean extends BaseRequestBean {

    /**
     * 要注销的用户id
     */
    private long[] ids;

    public long[] getIds() {
        return ids;
    }

    public void setIds(long[] ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
