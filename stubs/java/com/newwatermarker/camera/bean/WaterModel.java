// Replacement for the maker's com.newwatermarker.camera module: one collage (jigsaw) template as the
// server lists it (Gson field names as on the wire).
package com.newwatermarker.camera.bean;

import java.io.Serializable;

/**
 * 拼图模板
 */
public class WaterModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int F_Id;
    private String F_MarkName;// 名称
    private String F_MarkFileUrl;// 模板SVG地址
    private String F_MarkThumbUrl;// 预览图地址
    private int F_IsDefault;// 图片张数
    private int F_IsVip;// 1为会员模板

    public int getF_Id() {
        return F_Id;
    }

    public void setF_Id(int f_Id) {
        F_Id = f_Id;
    }

    public String getF_MarkName() {
        return F_MarkName;
    }

    public void setF_MarkName(String f_MarkName) {
        F_MarkName = f_MarkName;
    }

    public String getF_MarkFileUrl() {
        return F_MarkFileUrl;
    }

    public void setF_MarkFileUrl(String f_MarkFileUrl) {
        F_MarkFileUrl = f_MarkFileUrl;
    }

    public String getF_MarkThumbUrl() {
        return F_MarkThumbUrl;
    }

    public void setF_MarkThumbUrl(String f_MarkThumbUrl) {
        F_MarkThumbUrl = f_MarkThumbUrl;
    }

    public int getF_IsDefault() {
        return F_IsDefault;
    }

    public void setF_IsDefault(int f_IsDefault) {
        F_IsDefault = f_IsDefault;
    }

    public int getF_IsVip() {
        return F_IsVip;
    }

    public void setF_IsVip(int f_IsVip) {
        F_IsVip = f_IsVip;
    }

    public boolean isVip() {
        return F_IsVip == 1;
    }
}
