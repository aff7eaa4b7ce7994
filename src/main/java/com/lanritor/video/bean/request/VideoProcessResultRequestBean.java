package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 视频链接去水印结果查询参数
 */
public class VideoProcessResultRequestBean extends BaseRequestBean {

    /**
     * 处理订单id
     */
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
