/*
 * Runs the home screen: two tiles open the folder and recording screens, and a side drawer shows
 * the server name, the saved servers, local files, settings, the app version and a logout action.
 * Two async paths feed it. executeSQLAsyncTack reads the saved user rows, and onSQLTaskComplete
 * turns them into Server items for the drawer list. executeHttpAsyncTack posts requests whose
 * replies come back through onHttpTaskCompleted. Logout, from the drawer header or the back key,
 * posts an auth/logout request, opens the server list and finishes. isActivityActive follows
 * onPause and onResume so that error dialogs appear only while the screen is in front.
 */
package as.arc.aivideos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.ServerListAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.login_phase.Server;
import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.refplayer.CastModelActivity;

import com.asustor.library.login.User;
import com.asustor.ui.TypeApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DockActivity extends CastModelActivity implements OnHttpTaskCompleted, OnSQLTaskComplete, TopLayoutOnClick {
    private LinearLayout drawerLayoutContent;
    private DrawerLayout mDrawerLayout;

    /**
     * Time in milliseconds of the last retry from the error dialog. onHttpTaskCompleted ignores
     * replies whose timeMillis is below it. It stays zero until a retry, so every reply passes.
     * Example: a retry at 5000 sets it to 5000, and a logout reply stamped 4800 is then dropped.
     */
    private long break_http_time = 0;
    /**
     * Set false in onPause and true in onResume; httpException checks it before showing its
     * dialog.
     */
    private boolean isActivityActive = true;
    /**
     * Created once in onCreate; cancelling it unlocks the screen orientation, and onStop dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dock);
        // Runs right after setContentView, before the cast button lookup below, which also reads
        // mActionBar's custom view.
        initOptionsMenu();
        // A shared static path ending in a slash, so a file name can be appended directly to form
        // a path in the app's private files folder.
        CommonClass.str_file_url = this.getFilesDir().getAbsolutePath() + "/";

        getSharedPreferences("local_file", 0);
        progressDialog = new ProgressDialog(this);
        // Cancelling the progress dialog releases the orientation lock through
        // CommonClass.unlockOrientation.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                CommonClass.unlockOrientation(DockActivity.this);
            }
        });

        // Also starts the async read of saved servers; the drawer's server list gets its adapter
        // later, in onSQLTaskComplete.
        initDrawer();

        // Folder tile: opens FolderActivity and takes its label, text colors and background from
        // the shared dock item layout's child views.
        LinearLayout layout_folder = (LinearLayout)findViewById(R.id.dock_item_layout_folder);
        layout_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(DockActivity.this, FolderActivity.class);
                startActivity(it);
            }
        });
        TextView textview_folder = (TextView) layout_folder.findViewById(R.id.textView);
        textview_folder.setText(getResources().getString(R.string.MEDIA_EXPLORER));
        textview_folder.setTextColor(getResources().getColorStateList(R.color.tvseries_textview_backcolor));
        ImageView folder_image_view =(ImageView) layout_folder.findViewById(R.id.imageView);
        FrameLayout folder_framelayout =(FrameLayout) layout_folder.findViewById(R.id.frameLayout);
        folder_framelayout.setBackgroundResource(R.drawable.dock_item_layout_tvseries_state);

        // Recording tile: same child view ids as the folder tile, but it opens RecordActivity with
        // its own label and colors.
        LinearLayout layout_record = (LinearLayout)findViewById(R.id.dock_item_layout_record);
        layout_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(DockActivity.this, RecordActivity.class);
                startActivity(it);
            }
        });

        TextView textview_record = (TextView) layout_record.findViewById(R.id.textView);
        textview_record.setText(getResources().getString(R.string.TV_RECORDING));
        textview_record.setTextColor(getResources().getColorStateList(R.color.movie_textview_backcolor));
        ImageView record_image_view =(ImageView) layout_record.findViewById(R.id.imageView);
        FrameLayout record_framelayout =(FrameLayout) layout_record.findViewById(R.id.frameLayout);
        record_framelayout.setBackgroundResource(R.drawable.dock_item_layout_movie_state);

        boolean bCreateFlag = true;
        if(bCreateFlag){
            // Registers the action bar's media route button with mCastManager, inherited from
            // CastModelActivity, so the cast button reflects available devices.
            MediaRouteButton mMediaRouteButton = (MediaRouteButton)mActionBar.getCustomView().findViewById(R.id.mediaRouteButton);
            mCastManager.addMediaRouterButton(mMediaRouteButton);
        }
    }

    @Override
    public void leftImageOnclick(View view) {
        // Toggles the drawer: closes it when open, otherwise opens it. The action bar's left area
        // calls this, as wired in initOptionsMenu.
        if(mDrawerLayout.isDrawerOpen(drawerLayoutContent)){
            mDrawerLayout.closeDrawer(drawerLayoutContent);
        }else{
            mDrawerLayout.openDrawer(drawerLayoutContent);
        }
    }

    @Override
    public void rightImageOnclick(View view) {
     
    }

    /**
     * Builds the drawer: sets its width, shows the server name, sets up the logout header, the
     * local files and settings rows and the version line, and requests the saved server list.
     */
    private void initDrawer(){
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
        // Width comes from CommonClass.getDpByPercentage with arguments 5 and 6, and height fills
        // the parent. onConfigurationChanged repeats the same calculation.
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                CommonClass.getDpByPercentage(DockActivity.this, 5, 6),
                DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = GravityCompat.START;
        drawerLayoutContent.setLayoutParams(lp);

        TextView SlidingMenuTextView= (TextView) findViewById(R.id.SlidingMenuTextView);
        SlidingMenuTextView.setText(User.getServerName());

        FrameLayout slidingFrameLayout = (FrameLayout) findViewById(R.id.SlidingFrameLayout);
        slidingFrameLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DockActivity.this);
                builder.setMessage(getResources().getString(R.string.SURE_WANT_TO_LOGOUT))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                            // Confirmed logout: the request is posted asynchronously, then the
                            // server list screen starts and this activity finishes without waiting
                            // for the reply. The extras tell that screen it was not opened from
                            // the launcher, which app type it serves and which class to open.
                            public void onClick(DialogInterface dialog, int id) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("url", "auth");
                                params.put("act", "logout");
                                executeHttpAsyncTack(params);
                                Intent it = new Intent();
                                it.setClass(DockActivity.this, ServerListExtension.class);
                                it.putExtra("from_launcher",false);
                                it.putExtra("type_app",TypeApp.APP_AIVIDEO);
                                it.putExtra("class","as.arc.aivideos.MovieActivity");
                                startActivity(it);
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });

        // Asks AsyncTaskSQLProcess for the rows of the "user" table; the result arrives in
        // onSQLTaskComplete as get_user_list.
        HashMap<String, Object> param = new HashMap<String, Object>();
    	param.put("dataTable", "user");
        executeSQLAsyncTack(param, ProcessType.get_user_list);

        ListView nasLv = (ListView) findViewById(R.id.nas_list);
        LinearLayout mobile_file_layout = (LinearLayout) drawerLayoutContent.findViewById(R.id.mobile_file_layout);
        CommonClass.setViewBackground((ImageView) mobile_file_layout.findViewById(R.id.img_server), this.getResources().getDrawable(R.drawable.login_mobile_icon_selector));
        ((TextView)mobile_file_layout.findViewById(R.id.server_name)).setText(getString(R.string.LOCAL_FILES));
        mobile_file_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent it = new Intent(DockActivity.this, DownLoadSambaActivity.class);
                startActivity(it);
            }
        });

        LinearLayout setting_layout = (LinearLayout) drawerLayoutContent.findViewById(R.id.setting_layout);
        CommonClass.setViewBackground((ImageView) setting_layout.findViewById(R.id.img_server), this.getResources().getDrawable(R.drawable.setting_icon_selector));
        ((TextView)setting_layout.findViewById(R.id.server_name)).setText(getString(R.string.action_settings));
        setting_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent it = new Intent(DockActivity.this, VersionActivity.class);
                startActivity(it);
            }
        });

        TextView tv = (TextView) drawerLayoutContent.findViewById(R.id.textView);
        // The version text is built from a literal, not read from the package info.
        tv.setText(getString(R.string.setting_app_version) + "2.4.2");
    }
    
    @Override
    public void onHttpTaskCompleted(JSONObject result, String act, long timeMillis, HashMap params) {
    	// Only a logout reply that is not older than break_http_time triggers
    	// CommonClass.localLogout; replies for any other act are ignored here.
    	if(break_http_time <= timeMillis && "logout".equals(act)) {
            CommonClass.localLogout(DockActivity.this);
        }
    }

    @Override
    public void executeHttpAsyncTack(HashMap params) {
        // Creates a new task on each call, because an AsyncTask instance can execute only once.
        // This activity is passed as both the context and the completion callback.
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
        asyncTaskHttpPost.execute(params);
    }

    @Override
    public void onSQLTaskComplete(Object result, ProcessType type) {
        // Only get_user_list is handled; any other ProcessType does nothing.
        switch(type){
            case get_user_list:
                // Unchecked cast. Each row must contain all seven keys with non-null values, or
                // toString throws a NullPointerException. The keys map as written: hostname to
                // server name, host to Descri, description to Show, netif to WanIp.
                List<Map<String, Object>> list = (List<Map<String, Object>>)result;
                // Final so the item click listener below can read it by position.
                final ArrayList<Server> serverList = new ArrayList<Server>();
                for(int i=0; i<list.size(); i++)
                {
                    Server server = new Server();
                    server.setAccount(list.get(i).get("account").toString());
                    server.setPassword(list.get(i).get("password").toString());
                    server.setServerName(list.get(i).get("hostname").toString());
                    server.setDescri(list.get(i).get("host").toString());
                    server.setShow(list.get(i).get("description").toString());
                    server.setWanIp(list.get(i).get("netif").toString());
                    server.setCloudId(list.get(i).get("cloud_id").toString());
                    serverList.add(server);
                }

                ServerListAdapter adapter = new ServerListAdapter(this, serverList, false);
                ListView lvServerList = (ListView) findViewById(R.id.nas_list);
                lvServerList.setAdapter(adapter);
                lvServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Server server = serverList.get(i);
                    }
                });
                break;
        }
    }

    @Override
    public void executeSQLAsyncTack(HashMap<String, Object> params, ProcessType type) {
        // Like the HTTP path, each call creates its own task, and this activity receives the
        // result through onSQLTaskComplete.
        AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this, type, this);
        asyncTaskSQLProcess.execute(params);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a dialog request that arrives while pausing is already
        // suppressed.
        isActivityActive  = false;
    	super.onPause();
    }
    @Override
    protected void onResume() {
        isActivityActive  = true;
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It asks for the same logout confirmation as the
        // drawer header, and YES runs the same steps: post logout, open the server list, finish.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.SURE_WANT_TO_LOGOUT))
        		.setCancelable(false)
        		.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {        	            	
        				HashMap<String, Object> params = new HashMap<String, Object>();
        				params.put("url", "auth");
        				params.put("act", "logout");
        				executeHttpAsyncTack(params);
                        Intent it = new Intent();
                        it.setClass(DockActivity.this, ServerListExtension.class);
                        it.putExtra("from_launcher",false);
                        it.putExtra("type_app",TypeApp.APP_AIVIDEO);
                        it.putExtra("class","as.arc.aivideos.MovieActivity");
        				startActivity(it);
        				finish();
        			}})
        		.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				dialog.cancel();
        			}
        		});

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Shows an error message with Retry and Logout. Retry stamps break_http_time with the current
     * time and resends the same params, so only replies at or after the retry can trigger a
     * logout. Logout calls CommonClass.localLogout, unlocks orientation with the progress dialog
     * and finishes.
     */
    private void httpException(String str, final HashMap<String, Object> params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(str)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.RETRY),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                break_http_time = System.currentTimeMillis();
                                executeHttpAsyncTack(params);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.LOGOUT),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CommonClass.localLogout(DockActivity.this);
                                CommonClass.unlockOrientation(DockActivity.this, progressDialog);
                                Intent it = new Intent();
                                it.setClass(DockActivity.this, ServerListExtension.class);
                                it.putExtra("from_launcher",false);
                                it.putExtra("type_app",TypeApp.APP_AIVIDEO);
                                it.putExtra("class","as.arc.aivideos.MovieActivity");
                                finish();
                            }
                        });
        // The dialog is shown only while the activity is resumed; while paused, the message is
        // dropped rather than queued.
        if(isActivityActive){
           builder.show();
        }        
    }

    @Override
    protected void onStop() {
        // Dismissed on stop so the progress dialog does not stay attached to a screen that is no
        // longer visible.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();        
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The width is recomputed and applied again after a configuration change, such as a
        // rotation, using the same helper and arguments as initDrawer.
        drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                CommonClass.getDpByPercentage(DockActivity.this, 5, 6),
                DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = GravityCompat.START;
        drawerLayoutContent.setLayoutParams(lp);
    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);  
        // Returning true lets the menu built by the superclass be displayed.
        return true;
    }
    
    @Override
    protected void initOptionsMenu(){
        super.initOptionsMenu();
        // The left area of the custom action bar toggles the drawer, the popup frame is hidden,
        // and the right image shows the "more" icon.
        LinearLayout linearLayoutLeft = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.linearLayoutLeft);
        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                leftImageOnclick(view);
            }
        });
        FrameLayout frameLayoutListPopup = (FrameLayout) mActionBar.getCustomView().findViewById(R.id.frameLayoutForPopup);
        frameLayoutListPopup.setVisibility(View.GONE);
        ImageView imageView = (ImageView) mActionBar.getCustomView().findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.list_icon_more);
    }
	
}
