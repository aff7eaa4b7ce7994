/*
 * Replacement for XBanner (com.stx.xhb.xbanner, not served here): a banner entry showing a
 * drawable of the app.
 */
package com.stx.xhb.xbanner.entity;

public class LocalImageInfo extends SimpleBannerInfo {

    private final int bannerRes;

    public LocalImageInfo(int bannerRes) {
        this.bannerRes = bannerRes;
    }

    /**
     * The drawable resource id, as an Integer.
     */
    @Override
    public Integer getXBannerUrl() {
        return bannerRes;
    }
}
