/*
 * Shared helpers for screens with a toolbar and a side drawer. initToolbar installs mToolbar as
 * the support action bar, and initDrawerToggle links it to a DrawerLayout.
 * modifyDrawerLayoutHeight sizes a drawer header, initDrawerList fills the drawer, and
 * updateSortIcon shows the current sort order on a menu item. Subclasses must assign mToolbar
 * before calling initToolbar or initDrawerToggle; otherwise those methods only log an error.
 */
package as.arc.aivideos;

import android.app.ProgressDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.dataBase.ProcessType;

import com.asustor.library.PermissionHelper;
import com.asustor.library.login.User;
import com.asustor.ui.utilities.UITool;

public class DrawerBaseActivity  extends PermissionHelper {

    /**
     * Assigned by subclasses; both initToolbar and initDrawerToggle require it to be non-null.
     */
    protected Toolbar mToolbar;

    private void errorLog(String err){
        Log.e(DrawerBaseActivity.class.getCanonicalName(), err);
    }

    protected void initToolbar(){
        if(mToolbar!=null){
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null){
                //initActionBar
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
        else{
            errorLog("mToolbar not initialized...");
        }
    }


    protected void initDrawerToggle(DrawerLayout drawerLayout){
        if(mToolbar!=null){
            // The same string serves as both the open and the close description. Each time the
            // drawer settles open or closed, the options menu is invalidated so it is rebuilt.
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    mToolbar, R.string.hello_world, R.string.hello_world) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };
            drawerLayout.addDrawerListener(mDrawerToggle);
            // Makes the toggle icon match the drawer's current open or closed state right away.
            mDrawerToggle.syncState();
        }else{
            errorLog("mToolbar not initialized...");
        }
    }

    /**
     * Header height is the status bar height plus 56 dp. The status bar height is looked up by
     * resource name and is zero if absent. Example: status bar 63 px at density 2.625 gives 63 +
     * 147 = 210 px. The height is applied only when the parent is a LinearLayout, since the params
     * are LinearLayout.LayoutParams.
     */
    protected void modifyDrawerLayoutHeight(View headerLayout){
        if(headerLayout!=null){
            int actionBarHeight = 0;
            int resourceId = getApplicationContext().getResources().
                    getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                actionBarHeight =
                        getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
            actionBarHeight += UITool.convertDpToPixel(56, this);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        actionBarHeight);
            if(headerLayout.getParent() instanceof LinearLayout) {
                headerLayout.setLayoutParams(layoutParams);
            }else{
                errorLog("HeaderLayout's parent view is not proper layout widget");
            }
        }else{
            errorLog("HeaderLayout not initialized...");
        }
    }

    /**
     * The side menu of a screen the drawer's list opens: the header's back button, the server's
     * name, the app's rows with this screen's slot (CommonClass.getLeftBannerAdapter), the saved
     * servers and the app's version.
     */
    protected void initDrawerList(int slot, ProgressDialog progressDialog) {
        findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView SlidingMenuTextView = (TextView) findViewById(R.id.SlidingMenuTextView);
        SlidingMenuTextView.setText(User.getServerName());

        ListView listView_application = (ListView) findViewById(R.id.listView_application);
        listView_application.setAdapter(CommonClass.getLeftBannerAdapter(this, slot));
        ListView listView_nas = (ListView) findViewById(R.id.listView_nas);
        // The nas list and the progress dialog are handed to LeftBannerLoginAsync when it is
        // constructed; this method keeps no reference to it.
        new LeftBannerLoginAsync(this, listView_nas, progressDialog);
        TextView txtVersion = (TextView) findViewById(R.id.left_main_layout).findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.setting_app_version) + "2.4.2");
    }

    /**
     * Maps each sort ProcessType to an icon. A plain type and its _asc form show different icons:
     * by name, ztoa versus atoz. Other types leave the icon unchanged, and a null item is ignored.
     */
    protected void updateSortIcon(MenuItem item, ProcessType type){
        if(item!=null) {
            switch (type) {
                case get_folder_order_by_name:
                    item.setIcon(R.drawable.path_sorting_ztoa);
                    break;
                case get_folder_order_by_name_asc:
                    item.setIcon(R.drawable.path_sorting_atoz);
                    break;
                case get_folder_order_by_date:
                    item.setIcon(R.drawable.path_sorting_time);
                    break;
                case get_folder_order_by_date_asc:
                    item.setIcon(R.drawable.path_sorting_time_1);
                    break;
                case get_folder_order_by_size:
                    item.setIcon(R.drawable.path_sorting_size_1);
                    break;
                case get_folder_order_by_size_asc:
                    item.setIcon(R.drawable.path_sorting_size);
                    break;
            }
        }
    }

}
