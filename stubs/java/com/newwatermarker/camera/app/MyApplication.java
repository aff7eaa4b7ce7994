// Replacement for the maker's com.newwatermarker.camera module: the module's access to the
// application context.
package com.newwatermarker.camera.app;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * 模块的Application：getContext() 返回应用的Context
 */
public class MyApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * @return 应用Context；应用未继承本类时取当前进程的Application
     */
    public static Context getContext() {
        if (sContext == null) {
            sContext = Utils.getApp();
        }
        return sContext;
    }
}
