// Replacement for com.thl.waterframe (watermark frame library): its Application base, kept in
// mContext; the app's Application extends it and answers isLogin().
package com.thl.waterframe;

import android.app.Application;

public class FrameApplication extends Application {

    public static FrameApplication mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    /** 是否已登录，由应用覆盖 */
    public boolean isLogin() {
        return false;
    }
}
