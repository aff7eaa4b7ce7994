/*
 * Adapts an AdvertModel to the banner library's BaseBannerInfo so ads can be used as banner items.
 */
package com.lanritor.video.advert;

import com.stx.xhb.xbanner.entity.BaseBannerInfo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

/**
 * 轮播图数据：包装一条广告，getXBannerUrl 返回广告本身
 */
public class BannerImageInfo implements BaseBannerInfo {

    /**
     * The wrapped ad, passed out unchanged as the banner "url" object.
     */
    private AdvertModel advert;

    public BannerImageInfo(AdvertModel advert) {
        this.advert = advert;
    }

    /**
     * 返回包装的 AdvertModel，调用方强转后取图片地址和点击参数
     */
    @Override
    public Object getXBannerUrl() {
        return advert;
    }
}
