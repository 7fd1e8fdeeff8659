package simon.jeu.Generations;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "simon.jeu.Generations";
  @Deprecated
  public static final String PACKAGE_NAME = "simon.jeu.Generations";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 280;
  public static final String VERSION_NAME = "2.8";
}
