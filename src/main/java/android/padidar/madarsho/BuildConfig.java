package android.padidar.madarsho;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.padidar.madarsho";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlayFlavor";
  public static final int VERSION_CODE = 74;
  public static final String VERSION_NAME = "1.4.4";
}
