package com.telvolia.yltogether;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "om.telvolia.yltogether";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.2";
  // Fields from build type: release
  public static final String REMOTE_MCSWSIAPI = "http://api.example/crmif2/mcswsiapi.asmx";
}
