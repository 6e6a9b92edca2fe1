package make.more.r2d2.cellular_z;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "make.more.r2d2.cellular_z.play";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR_COMBINED = "cellularGg";
  public static final String FLAVOR_CHANNEL = "cellular";
  public static final String FLAVOR_VARIANT = "gg";
  public static final int VERSION_CODE = 98;
  public static final String VERSION_NAME = "6.4.7";
  public static final boolean IS_PRO_BUILD = false;
}
