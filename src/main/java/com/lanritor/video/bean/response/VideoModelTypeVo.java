/*
 * Serializable value object describing one template package type for the video feature: id,
 * display name, package name and alias, status, a sort value and a hot flag. It is filled through
 * its setters, and toString renders the whole object as JSON with fastjson, so it can be logged or
 * passed on as a single string.
 */
package com.lanritor.video.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class VideoModelTypeVo implements Serializable {

    /**
     * Primitive int, so an unset id reads as 0 rather than null.
     */
    private int   id;
    private String templateTypeName;
    /**
     * 模版包名
     */
    private String packageName;
    /**
     * 模版包别名
     */
    private String packageNameAlias;
    /**
     * 状态位
     */
    private String status;
    /**
     * 升序
     */
    private String sortValue;
    /**
     * 是否热门
     */
    private boolean hotLabel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTemplateTypeName() {
        return templateTypeName;
    }

    public void setTemplateTypeName(String templateTypeName) {
        this.templateTypeName = templateTypeName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageNameAlias() {
        return packageNameAlias;
    }

    public void setPackageNameAlias(String packageNameAlias) {
        this.packageNameAlias = packageNameAlias;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    public boolean isHotLabel() {
        return hotLabel;
    }

    public void setHotLabel(boolean hotLabel) {
        this.hotLabel = hotLabel;
    }

    /**
     * fastjson builds the JSON from the bean's getters, including isHotLabel, so a new field only
     * appears here once it has a public getter.
     */
    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
