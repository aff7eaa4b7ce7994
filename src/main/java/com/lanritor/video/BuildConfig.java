package com.lanritor.video;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanritor.video";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 653;
  public static final String VERSION_NAME = "6.53";
  public static final String GENERALHOST = "http://server.example:8080/";
}
