package com.allefen.core_copernico;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.allefen.core_copernico";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_API = "https://api.example/prod/api/";
  public static final String BASE_SOCKET = "https://socket.example:4321/";
  public static final String BASE_VIRTUAL = "https://virtual.example/api/";
}
