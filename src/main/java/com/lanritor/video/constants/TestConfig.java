/*
 * Environment switch, where false selects local test, plus the phone login used for testing.
 */
package com.lanritor.video.constants;

public class TestConfig {

    //true 表示正式环境 false 表示 本地测试环境
    public static final boolean IS_PRODUCT_ENVIRONMENT = false;

    public static String TEST_PHONE_NUMBER = "13800000000";
    public static String TEST_PHONE_PWD = "YOUR_TEST_PASSWORD";
}
