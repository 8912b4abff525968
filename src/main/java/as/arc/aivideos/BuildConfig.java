package as.arc.aivideos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "as.arc.aivideos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 201905150;
  public static final String VERSION_NAME = "2.4.2";
  public static final String PASSWORD_SALT = "YOUR_PASSWORD_SALT";// set your password salt
  public static final String PASSWORD_ENC_SECRET = "YOUR_ENCRYPTION_SECRET";// set your encryption secret
  public static final String PASSWORD_PREFERENCE_KEY = "passcode_lock_prefs_password_key";// key to access your password from PreferenceManager
}
