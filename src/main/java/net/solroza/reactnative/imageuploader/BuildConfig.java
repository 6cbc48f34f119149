package net.solroza.reactnative.imageuploader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.solroza.reactnative.imageuploader";
  public static final String BUILD_TYPE = "release";
}
