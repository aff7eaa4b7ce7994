/*
 * Replacement for XBanner (com.stx.xhb.xbanner, not served here): one banner entry.
 */
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {

    /**
     * What the page shows: a URL, a drawable resource id, or any object the XBannerAdapter knows.
     */
    Object getXBannerUrl();
}
