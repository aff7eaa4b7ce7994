/*
 * Replacement for the maker's h5lib library: the app's part of a banner click, the targets only
 * the app can open.
 */
package cn.sqcat.h5lib.util;

import android.content.Context;

public interface BannerInnerPageCallBack {

    /**
     * Opens the app's own page named by url.
     */
    void goInnerPage(String url);

    /**
     * Opens the WeChat mini program userName (its original id) at path, through the app's WeChat
     * appId.
     */
    void toSmallProgram(Context context, String appId, String userName, String path);
}
