package br.com.syvinix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.syvinix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "syvinix";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "1.11.4";
}
