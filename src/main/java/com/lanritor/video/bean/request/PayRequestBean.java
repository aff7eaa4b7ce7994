package com.lanritor.video.bean.request;

import com.alibaba.fastjson.JSONObject;

/**
 * 创建订单请求参数
 */
public class PayRequestBean extends UserRequestBean {

    /**
     * 支付方式：1 微信，2 支付宝
     */
    private int payType;
    /**
     * 商品id
     */
    private long goodsId;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
