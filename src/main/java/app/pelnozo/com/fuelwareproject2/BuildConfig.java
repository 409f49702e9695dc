package app.pelnozo.com.fuelwareproject2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.pelnozo.com.fuelwareproject2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "3.12";
  // Fields from build type: release
  public static final Boolean IS_LOG_ENABLED = false;
  public static final String BASE_URL = "https://backend.example/api/v1/";
  public static final String BASE_URL_CSV = "https://backend.example/";
}
