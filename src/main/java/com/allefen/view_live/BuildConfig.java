package com.allefen.view_live;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.allefen.view_live";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_API = "https://api-gateway.example/prod/api/";
  public static final String BASE_SPORTMANIACS = "https://api.racetiming.example/api/";
  public static final String BASE_SOCKET = "http://socket.racetiming.example:4321/";
  public static final String RACES_GROUP = "";
  public static final String DEFAULT_RACE = "";
}
