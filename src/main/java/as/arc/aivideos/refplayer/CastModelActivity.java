package as.arc.aivideos.refplayer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import as.arc.aivideos.R;

import bravivex.cast.VideoCastManager;

/**
 * Base of the cast-enabled screens with an action bar (theme AppTheme.ActionBar). It gets the
 * cast manager, and initOptionsMenu installs the custom action bar that holds the cast button
 * (mediaRouteButton), the left area (linearLayoutLeft, imageView), the title (mainTitle) and the
 * popup area (frameLayoutForPopup). Subclasses may replace the custom view with their own layout.
 */
public class CastModelActivity extends AppCompatActivity {

    protected VideoCastManager mCastManager;
    protected ActionBar mActionBar;
    /**
     * True until a subclass has attached the cast button.
     */
    protected boolean bCreateFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCastManager = CastApplication.getCastManager(this);
    }

    protected void initOptionsMenu() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.cast_action_bar);
    }
}
