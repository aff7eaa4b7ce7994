package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户收藏模板列表请求参数
 */
public class UserCollectionlBean extends UserRequestBean {

    /**
     * 页码，从0开始
     */
    private int pageNum;
    /**
     * 每页条数
     */
    private int pageSize;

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

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
