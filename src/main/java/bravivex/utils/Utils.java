package bravivex.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Small helpers of the cast code, kept in the default SharedPreferences.
 */
public class Utils {

    public static void saveFloatToPreference(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static String getStringFromPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
