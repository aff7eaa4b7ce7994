package com.lanritor.video.constants;

/**
 * URL信息整合配置类
 */
public class URLConfig {

    /**
     * 用户协议
     */
    public static String USER_AGREEMENT = "http://www.docs.example/ef8e9fc5-5ff9-4006-a664-86b77067252d.html";

    /**
     * 隐私说明
     */
    public static String PRIVACY_POLICY = "http://www.docs.example/38491787-9e2c-4af3-862d-2a33bc285e98.html";
}
