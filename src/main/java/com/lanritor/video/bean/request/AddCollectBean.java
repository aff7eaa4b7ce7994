/*
 * Request body for adding or removing a template favourite; it inherits the device fields from
 * BaseRequestBean.
 */
package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 添加/删除模板收藏请求参数
 */
public class AddCollectBean extends BaseRequestBean {

    /**
     * 模板id
     */
    private long templateId;
    /**
     * 用户id
     */
    private long userId;

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Serialised with fastjson, so both these fields and the inherited ones appear.
        return JSONObject.toJSON(this).toString();
    }
}
