package com.allefen.app_full;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.allefen_live_app_android.timepulse";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "timepulse";
  public static final int VERSION_CODE = 224;
  public static final String VERSION_NAME = "1.19.38";
  public static final String BASE_API = "https://public-api.race-platform.example/api/";
  public static final String BASE_SOCKET = "https://socket.race-results.example:4321/";
  public static final String BASE_SPORTMANIACS = "https://api.race-results.example/api/";
  public static final String BASE_VIRTUAL_API = "https://api.race-platform.example/api/";
  public static final String BASE_APP_PROFILE = "https://profiles.race-platform.example/";
  public static final String BASE_STORAGE_API = "https://api.race-platform.example/";
  public static final Boolean API_MULTIEVENT = false;
  public static final String COPERNICO_USER_LOGIN = "";
  public static final String COPERNICO_USER_PASSWORD = "";
  public static final String DEFAULT_RACE = "";
  public static final String RACES_GROUP = "timepulse";
}
