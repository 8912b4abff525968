/*
 * Sets up app-wide cast state at startup and hands out one shared cast manager. onCreate stores
 * the app id and saves the volume step to preferences. getCastManager creates the manager only on
 * its first call, then on every call rebinds it to the caller's context and stops device
 * discovery.
 */
package as.arc.aivideos.refplayer;

import android.app.Application;
import android.content.Context;

import bravivex.cast.VideoCastManager;
import bravivex.utils.Utils;

public class CastApplication extends Application {

    private static String APPLICATION_ID;
    public static final double VOLUME_INCREMENT = 0.05;

    private static VideoCastManager mCastMgr = null;

    @Override
    public void onCreate() {
        super.onCreate();
        APPLICATION_ID = "YOUR_CAST_APP_ID";
        // The volume step is narrowed to float because only a float is saved under this key.
        Utils.saveFloatToPreference(getApplicationContext(), "volume-increment", (float) VOLUME_INCREMENT);
    }

    public static VideoCastManager getCastManager(Context context) {
        if (null == mCastMgr) {
            mCastMgr = VideoCastManager.initialize(context, "YOUR_CAST_APP_ID", null, null);
            mCastMgr.enableFeatures(31);
        }
        mCastMgr.setContext(context);

        Utils.getStringFromPreference(context, "termination_policy");

        mCastMgr.stopCastDiscovery();
        return mCastMgr;
    }

}
