package com.dorrilio.carrotoperation;

/**
 * 自动生成的构建配置类。请勿编辑！
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrilio.carrotoperation";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.2.3";
}
