// Replacement for com.thl.thl_advertlibrary (ad library): its static settings.
package com.thl.thl_advertlibrary.config;

public class AdvertConfig {
    /** 应用名称，协议文本里使用；为空时启动页基类取应用的 label */
    public static String appName;
}
