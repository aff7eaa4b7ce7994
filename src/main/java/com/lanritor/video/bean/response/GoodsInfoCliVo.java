package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 会员商品信息
 */
public class GoodsInfoCliVo implements Serializable {

    /**
     * 商品id
     */
    private long id;
    /**
     * 商品类型：6 单次解锁
     */
    private int goodsType;
    /**
     * 标题
     */
    private String title;
    /**
     * 副标题
     */
    private String subTitle;
    /**
     * 现价
     */
    private double disPrice;
    /**
     * 原价
     */
    private double orgPrice;
    /**
     * 是否推荐：大于0 推荐
     */
    private int recommend;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public double getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(double disPrice) {
        this.disPrice = disPrice;
    }

    public double getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(double orgPrice) {
        this.orgPrice = orgPrice;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
