package as.arc.aivideos.refplayer;

import android.app.Activity;
import android.os.Bundle;

import bravivex.cast.VideoCastManager;

/**
 * Base of the screens that may hand playback to a cast device.
 */
public abstract class AbstractCastModel extends Activity {

    protected VideoCastManager mCastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCastManager = CastApplication.getCastManager(this);
    }
}
