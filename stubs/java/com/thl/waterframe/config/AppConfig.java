// Replacement for com.thl.waterframe (watermark frame library): the app-wide settings and the
// location and weather found at run time.
package com.thl.waterframe.config;

public class AppConfig {
    /** 用户协议（same page as the app's URLConfig.USER_AGREEMENT） */
    public static String url_agreement = "http://www.docs.example/ef8e9fc5-5ff9-4006-a664-86b77067252d.html";
    /** 隐私政策（same page as the app's URLConfig.PRIVACY_POLICY） */
    public static String url_private = "http://www.docs.example/38491787-9e2c-4af3-862d-2a33bc285e98.html";

    /** 当前位置 */
    public static String locationStr;
    /** 天气 */
    public static String weatherStr;
    /** 气温 */
    public static String temp;
}
