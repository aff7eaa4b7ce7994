/*
 * Replacement for XBanner (com.stx.xhb.xbanner, not served here): the base of banner entries.
 */
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo implements BaseBannerInfo {
}
