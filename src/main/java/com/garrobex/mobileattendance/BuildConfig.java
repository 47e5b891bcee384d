package com.garrobex.mobileattendance;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.garrobex.mobileattendance";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "production";
  public static final String DEV_DOMAIN = "portal.example";
  public static final String DEV_CIH_DOMAIN = "dev.portal.example";
  public static final int VERSION_CODE = 182;
  public static final String VERSION_NAME = "-release-noplay";
  public static final long TIMESTAMP = 1552938958596L;
  public static final Boolean IS_ALLOW_ENABLE_DEV_CIH = false;
  public static final boolean isGPlayVersion = false;
}
