/*
 * Builds the settings screen. It sets up the toolbar and the side drawer through
 * DrawerBaseActivity, shows the installed version, and binds each settings row to the activity it
 * opens. The download-folder row is the only one that reports back: it starts the server folder
 * picker for a result, and onActivityResult redraws the row's text when result code 4 comes back.
 * Back does not simply close the screen but goes through CommonClass.ActivityLogout.
 */
package as.arc.aivideos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.login_phase.UpdateNoteActivity;
import as.arc.aivideos.login_phase.UseNoteActivity;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import org.wordpress.passcodelock.PasscodePreferencesActivity;

/**
 * Settings and about, side-menu slot 14 (also DockActivity's settings row). Rows lead to the
 * passcode settings, the library settings of the movie, TV-show and home-video groups (gp_id 1, 2,
 * 3), the release notes and the use notes; the app version is shown as name and code.
 */
public class VersionActivity extends DrawerBaseActivity {

    private Context mContext;
    private DrawerLayout mDrawerLayout;
    /**
     * Only handed to initDrawerList; this class never shows it itself.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        mContext = this;
        progressDialog = new ProgressDialog(mContext);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        initToolbar();
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerList(14, progressDialog);

        // If the package lookup fails, the version line ends with an empty name and "  (0)".
        String versionNumber = "";
        int versionCode = 0;
        try {
            // Flags 0 are enough, since only versionName and versionCode are read.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.scr1_txt_version)).setText(
                getString(R.string.setting_app_version) + versionNumber + "  (" + versionCode + ")");

        // Each Intent is built once here and reused on every tap of its row.
        setRow(R.id.scr1_row_passcode, new Intent(mContext, PasscodePreferencesActivity.class));
        setRow(R.id.scr1_row_release_note, new Intent(mContext, UpdateNoteActivity.class));
        setRow(R.id.scr1_row_use_note, new Intent(mContext, UseNoteActivity.class));
        setRow(R.id.scr1_row_library_movie, new Intent(mContext, GroupLibraryActivity.class).putExtra("gp_id", 1));
        setRow(R.id.scr1_row_library_tv_show, new Intent(mContext, GroupLibraryActivity.class).putExtra("gp_id", 2));
        setRow(R.id.scr1_row_library_home_video, new Intent(mContext, GroupLibraryActivity.class).putExtra("gp_id", 3));

        // The download folder: SearchServerFolderActivity type 0 answers with result 4 once changed.
        showDownloadFolder();
        findViewById(R.id.scr1_row_download_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 0 is never checked; onActivityResult looks only at the result
                // code.
                startActivityForResult(new Intent(mContext, SearchServerFolderActivity.class).putExtra("search_type", 0), 0);
            }
        });
    }

    /**
     * The path is read from MediaStationDefine on each call, so a folder that has just changed is
     * shown.
     */
    private void showDownloadFolder() {
        ((TextView) findViewById(R.id.scr1_row_download_folder)).setText(getString(R.string.scr1_download_folder)
                + "\n" + MediaStationDefine.get_http_download_path(mContext));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the text as it was.
        if (resultCode == 4)
            showDownloadFolder();
    }

    private void setRow(int id, final Intent intent) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initToolbar() {
        // mToolbar, a field of the base class, is assigned and given its title before the base
        // method runs.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.action_settings);
        super.initToolbar();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not close the screen by itself; what
        // happens is left to CommonClass.ActivityLogout.
        CommonClass.ActivityLogout(mContext);
    }
}
