package com.telvetec.ralbetia.driver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.ralbetia.android_driver.Ralbetia";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TYPE_HOST_PREFIX = "start";
  public static final String FLAVOR = "ralbetia";
  public static final int VERSION_CODE = 198111;
  public static final String VERSION_NAME = "1.9.8";
  public static final String PRODUCT_FLAVOR_HOST = "driver.example";
  public static final double DEFAULT_LATITUDE = 48.862725d;
  public static final double DEFAULT_LONGITUDE = 2.287592000000018d;
  public static final String TARGET_TERRITORY = null;
  public static final String TERRITORY = null;
  public static final String ONE_SIGNAL_APP_ID_TEST = "ONE_SIGNAL_APP_ID_TEST_PLACEHOLDER";
  public static final String ONE_SIGNAL_APP_ID_PROD = "ONE_SIGNAL_APP_ID_PROD_PLACEHOLDER";
  public static final String[] GPS_APP_LIST = new String[] {"GOOGLE_MAP","SYGIC","WAZE","MAPSME"};
  public static final String CURRENCY_FORMAT = "\u20ac";
}
