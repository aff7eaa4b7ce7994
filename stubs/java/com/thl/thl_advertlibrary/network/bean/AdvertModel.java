// Replacement for com.thl.thl_advertlibrary (ad library): one ad of the ad list (Gson bean of the
// plain-JSON list, LitePal row of its local cache).
package com.thl.thl_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

public class AdvertModel extends LitePalSupport {
    private int advert_id;
    private String advert_name;
    /** 广告位：banner、Lock、quitmulti、mainadmulti、newinsert … */
    private String advert_location;
    /** 点击类型 */
    private String advert_type;
    /** 图片地址 */
    private String advert_param_0;
    private String advert_param_1;
    private String advert_param_2;
    private String advert_param_3;

    public int getAdvert_id() {
        return advert_id;
    }

    public void setAdvert_id(int advert_id) {
        this.advert_id = advert_id;
    }

    public String getAdvert_name() {
        return advert_name;
    }

    public void setAdvert_name(String advert_name) {
        this.advert_name = advert_name;
    }

    public String getAdvert_location() {
        return advert_location;
    }

    public void setAdvert_location(String advert_location) {
        this.advert_location = advert_location;
    }

    public String getAdvert_type() {
        return advert_type;
    }

    public void setAdvert_type(String advert_type) {
        this.advert_type = advert_type;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }

    public void setAdvert_param_0(String advert_param_0) {
        this.advert_param_0 = advert_param_0;
    }

    public String getAdvert_param_1() {
        return advert_param_1;
    }

    public void setAdvert_param_1(String advert_param_1) {
        this.advert_param_1 = advert_param_1;
    }

    public String getAdvert_param_2() {
        return advert_param_2;
    }

    public void setAdvert_param_2(String advert_param_2) {
        this.advert_param_2 = advert_param_2;
    }

    public String getAdvert_param_3() {
        return advert_param_3;
    }

    public void setAdvert_param_3(String advert_param_3) {
        this.advert_param_3 = advert_param_3;
    }
}
