// Replacement for RxImagePicker (com.rx.img): one picked picture. Serializable, so a picked list
// can travel in a Bundle.
package com.rx.img.bean;

import java.io.Serializable;

/**
 * 选中的图片
 */
public class Image implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;// 图片文件的绝对路径

    public Image() {
    }

    public Image(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "Image{path=" + path + "}";
    }
}
