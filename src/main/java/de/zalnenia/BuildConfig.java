package de.zalnenia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean BetaRelease = false;
  public static final Boolean AUTO_CONNECT = true;
  public static final boolean ALLOW_MAP_CHANGE_VIA_RC = false;

  public static final String GIT_BRANCH = "master";
  public static final String GIT_USER = "main";
  public static final boolean PRODUCTION_MODE = false;
  public static final boolean PRE_RELEASE = false;
  public static final boolean USE_PROD_SERVER = true;
  public static final boolean MANUFACTURER_VERSION = false;
  public static final int VERSION_CODE = 110;
  public static final boolean TEST_EASTER_EGGS = false;
  public static final boolean LOG_NETWORK = false;
  public static final boolean LOG_LIVEUPLOAD = false;
  public static final boolean TEST_UPDATE = false;

  public static final boolean DEBUG_WARNING = false;
  public static final boolean UNPAIR_VISIBLE = false;
  public static final boolean USB_CHARGE_OPTION = false;

  public static final boolean AUGLETICS_ELEVEN = true;
  public static final boolean SHOW_SKIP_BTN = true;
  public static final boolean BLOCK_SCREENSHOT = false;
  public static final boolean DEFAULT_MAP_GOOGLE = true;
  public static final String HOST = "https://update.example/";
  public static final boolean USE_REMOTE_SERVICE_BRIDGE = false;
  public static final String FIT_STORAGE_BUCKET = "gs://example-fit";

  public static final String MAP_DB_BERLIN = "https://tracks-berlin.example";

  public static final String MAP_DB_EVENT = "https://tracks-event.example/";

  public static final String MAP_DB_PARIS = "https://tracks-paris.example/";

  public static final String MAP_DB_LONDON = "https://tracks-london.example/";

  public static final String DB_RTDB_QUICKLOGIN = "https://quicklogins.example/";


  public static final boolean SOFTWARE_UPDATE_ENABLED_DEFAULT = true;
  public static final boolean ARD_MEDIATHEK_ENABLED_DEFAULT = false;
  public static final boolean ZDF_MEDIATHEK_ENABLED_DEFAULT = false;

  public static final boolean SHOW_SIMULATION_OPTIONS = false;
  public static final boolean FORCE_INIT = false;


  public static final String VERSION_CONT = "26080512-55/02";
  public static final String GITbuildTime  = "05.08 12:55:02";
  public static final String GITSHA = "bcd3aa701";

  public static final String APPLICATION_ID = "de.zalnenia";
  public static final String BUILD_TYPE = "deployment";
  public static final String FLAVOR = "prod";
  public static final String VERSION_NAME = "14.5.6";
  public static final boolean DEBUG = false;
  public static final String AUTHOR = "author";
  public static final String PUBLIC_SOFTWARENAME = "14.5.6";
  public static final String buildTime = "";
}
