package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 分类模板列表请求参数
 */
public class VideoModelBean extends UserRequestBean {

    /**
     * 页码，从0开始
     */
    private int pageNum;
    /**
     * 每页条数
     */
    private int pageSize;
    /**
     * 模板分类id
     */
    private int templateTypeId;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTemplateTypeId() {
        return templateTypeId;
    }

    public void setTemplateTypeId(int templateTypeId) {
        this.templateTypeId = templateTypeId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
