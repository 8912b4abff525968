/*
 * Shows the custom collection groups the signed-in account may open, and starts the movie, TV
 * series or home video screen for a tapped group. onCreate builds the views, toolbar and drawer,
 * then getCollectionData posts a "get_gp" request through AsyncTaskHttpPost, which answers through
 * onHttpTaskCompleted. That callback closes the shared progress dialog and drops replies older
 * than break_http_time. It then handles error and re-login replies, and on success fills the
 * parallel arrays gp_name, gp_id and m_type, which the list adapter and the item click listener
 * both read by the same position.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.SingleSelectIconAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnHttpTaskCompleted so each AsyncTaskHttpPost started here reports back to this
 * activity, and TopLayoutOnClick for the toolbar's left and right image taps.
 */
public class CustomCollectionActivity extends DrawerBaseActivity implements OnHttpTaskCompleted, TopLayoutOnClick {

    private Context mContext;

    private LinearLayout drawerLayoutContent;

    private DrawerLayout mDrawerLayout;

    private ProgressDialog progressDialog;

    private ListView listView;

    /**
     * gp_name, gp_id and m_type are parallel arrays: index i in each describes the same group.
     * They stay null until the first successful get_gp reply and are rebuilt on each one.
     */
    private String[] gp_name;

    private int[] gp_id;

    private int[] m_type;

    /**
     * Cutoff time for replies: a reply whose request started before this moment is ignored. It
     * starts at 0, so every reply passes until the dialog is cancelled or a retry is sent.
     * Example: a request starts at 1000 ms and the user cancels at 1500 ms, so 1500 > 1000 and the
     * reply is dropped.
     */
    private long break_http_time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_collection);

        // The order matters: init creates progressDialog before setClickListener attaches to it,
        // and findViews fills mDrawerLayout and drawerLayoutContent before the drawer toggle and
        // drawer list use them. The request goes last because its reply fills listView.
        init();
        findViews();
        setClickListener();
        initToolbar();
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerList();
        getCollectionData();
    }

    private void init() {
        mContext = this;
        progressDialog = new ProgressDialog(mContext);
    }

    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.CUSTOM_COLLECTION);
        // mToolbar is assigned and titled before the base initToolbar runs.
        super.initToolbar();
    }

    @Override
    protected void modifyDrawerLayoutHeight(View headerLayout) {
        super.modifyDrawerLayoutHeight(headerLayout);
        // The header image acts as a back button by routing to the overridden onBackPressed, so it
        // gets the same CommonClass.ActivityLogout handling.
        findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.listView);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
    }

    private void setClickListener() {
        // Cancelling the dialog stamps the cutoff time, so the reply from a request already in
        // flight is discarded instead of filling the list.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                break_http_time = System.currentTimeMillis();
            }
        });
    }

    private void initDrawerList() {
        TextView SlidingMenuTextView = (TextView) findViewById(R.id.SlidingMenuTextView);
        SlidingMenuTextView.setText(User.getServerName());

        ListView listView_application = (ListView) findViewById(R.id.listView_application);
        listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext, 1));
        ListView listView_nas = (ListView) findViewById(R.id.listView_nas);
        new LeftBannerLoginAsync(mContext, listView_nas, progressDialog);
        TextView txtVersion = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.setting_app_version) + "2.4.2");
    }

    private void getCollectionData() {
        // The map carries the endpoint ("url") and the action ("act"); onHttpTaskCompleted gets
        // the same map back, so a retry can resend it unchanged.
        HashMap hashMap = new HashMap();
        hashMap.put("url", "index");
        hashMap.put("act", "get_gp");
        executeHttpAsyncTack(hashMap);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    @Override
    public void onHttpTaskCompleted(JSONObject json, String act, long startTimeMillis, HashMap hashMap) {
        try {
            // The dialog is closed for every reply, including ones the cutoff check then discards.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (break_http_time <= startTimeMillis) {//true:不中断   false:中断线程
                // A ret of 777 shows the message mapped by set_exception_status_msg. OK resends
                // the same request map and Logout calls CommonClass.exit.
                if (json.getInt("ret") == 777) {
                    String alertMessage = CommonClass.set_exception_status_msg(json.getString("msg"), (Activity) mContext);
                    new AlertDialog.Builder(mContext)
                            .setMessage(alertMessage)
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    executeHttpAsyncTack(hashMap);
                                    // Moves the cutoff to the retry moment, so a reply from any
                                    // request started before the retry is ignored.
                                    break_http_time = System.currentTimeMillis();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.LOGOUT),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonClass.exit(mContext);
                                        }
                                    })
                            .show();
                } else {
                    // The re-login check runs before the act dispatch. Its alert cannot be
                    // cancelled, so its only way out is the button that calls CommonClass.exit.
                    if (CommonClass.booReLogin(json.getString("msg"))) {
                        new AlertDialog.Builder(mContext).setMessage(getResources().getString(R.string.SERVER_LOGOUT))
                                .setCancelable(false).setPositiveButton(getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        CommonClass.exit(mContext);
                                    }
                                }).show();
                    } else if ("logout".equals(act)) {
                        CommonClass.localLogout(mContext);
                    } else if ("get_gp".equals(act)) {
                        int intCount = json.getJSONObject("msg").getJSONArray("groups").length();

                        List<String> lisName = new ArrayList<>();
                        List<Integer> lisId = new ArrayList<>();
                        List<Integer> lisType = new ArrayList<>();
                        for (int i = 0; i < intCount; i++) {
                            // Groups flagged required are never listed. Any other group is listed
                            // if the user is an admin or the account name appears in its
                            // accessible array. Example: account "u1" with accessible ["u2","u1"]
                            // matches at j=1 and the group is included; a non-admin with no match
                            // is left out.
                            if (!json.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getBoolean("required")) {
                                boolean booAccessible = false;
                                for (int j = 0; j < json.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getJSONArray("accessible").length(); j++) {
                                    if (MediaStationDefine.get_account(mContext).equals(json.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getJSONArray("accessible").getString(j))) {
                                        booAccessible = true;
                                        break;
                                    }
                                }

                                if (MediaStationDefine.get_is_admin(mContext) || booAccessible) {
                                    lisName.add(json.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getString("name"));
                                    lisId.add(json.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getInt("gp_id"));
                                    lisType.add(json.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getInt("m_type"));
                                }
                            }
                        }

                        // All three lists are appended together, so the arrays have equal length
                        // and share positions.
                        gp_name = lisName.toArray(new String[0]);
                        gp_id = CommonClass.toPrimitiveArrayInt(lisId);
                        m_type = CommonClass.toPrimitiveArrayInt(lisType);

                        // m_type: 0 = movie, 1 = TV series, 2 = home video
                        int[] arrPoster = new int[gp_name.length];
                        // arrPoster is sized by gp_name. An m_type outside 0 to 2 matches no case,
                        // so that entry keeps the int default 0.
                        for (int i = 0; i < m_type.length; i++) {
                            switch (m_type[i]) {
                                case 0:
                                    arrPoster[i] = R.drawable.list_movie_default_icon;
                                    break;
                                case 1:
                                    arrPoster[i] = R.drawable.list_tvshow_default_icon;
                                    break;
                                case 2:
                                    arrPoster[i] = R.drawable.list_homevideo_default_icon;
                                    break;
                            }
                        }

                        // The adapter's row positions match the array indices, so the click
                        // listener can index m_type, gp_id and gp_name by position.
                        SingleSelectIconAdapter singleSelectIconAdapter = new SingleSelectIconAdapter(mContext, gp_name, arrPoster);
                        listView.setAdapter(singleSelectIconAdapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent();
                                // The target activity is chosen by the group's m_type, using the
                                // same three cases as the icon choice above.
                                switch (m_type[position]) {
                                    case 0:
                                        intent.setClass(mContext, MovieActivity.class);
                                        break;
                                    case 1:
                                        intent.setClass(mContext, TVSeriesActivity.class);
                                        break;
                                    case 2:
                                        intent.setClass(mContext, HomeVideoActivity.class);
                                        break;
                                }
                                // The chosen group's gp_id and gp_name go to the target activity
                                // as extras.
                                Bundle bundle = new Bundle();
                                bundle.putInt("gp_id", gp_id[position]);
                                bundle.putString("gp_name", gp_name[position]);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped key is only logged. The list keeps its previous adapter, and
            // the dialog was already closed at the top of the callback.
            Log.e("JSONException", e.getMessage());
        }
    }

    @Override
    public void executeHttpAsyncTack(HashMap hashMap) {
        // A new task object is built on every call, with this activity as the callback, both for
        // the first load and for the retry from the 777 alert.
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext, CustomCollectionActivity.this);
        asyncTaskHttpPost.execute(hashMap);
    }

    @Override
    public void leftImageOnclick(View view) {
        // Toggles the drawer panel: closes it if open, opens it otherwise.
        if (mDrawerLayout.isDrawerOpen(drawerLayoutContent)) {
            mDrawerLayout.closeDrawer(drawerLayoutContent);
        } else {
            mDrawerLayout.openDrawer(drawerLayoutContent);
        }
    }

    @Override
    public void rightImageOnclick(View view) {
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish this screen; it goes through CommonClass.ActivityLogout, the
        // same path the header image uses.
        CommonClass.ActivityLogout(mContext);
    }

    @Override
    protected void onStop() {
        // dismiss, unlike cancel, does not fire the cancel listener, so break_http_time is
        // unchanged and a reply arriving after onStop is still processed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the drawer panel is looked up again and reset to a 240 dp
        // width at the start edge with full height.
        drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(CommonClass.getDp(mContext, 240), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = GravityCompat.START;
        drawerLayoutContent.setLayoutParams(params);
    }

}
