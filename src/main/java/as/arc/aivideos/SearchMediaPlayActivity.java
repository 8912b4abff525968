/*
 * Lets the user pick where media should play and returns that choice to the calling activity as a
 * result. The is_local flag picks one of two modes. Local mode lists a "local play" row plus the
 * cast routes held by the router callback of mCastManager. Remote mode posts a get_devices request
 * and builds the list from the JSON reply's dlna, airplay and chromecast arrays. A row tap, the
 * device back key or the toolbar back button each set a MediacastPlayMode result and finish, and
 * break_http_time drops replies to requests that were cancelled.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.MediaDevAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.refplayer.AbstractCastModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits mCastManager from AbstractCastModel, listens to clicks on the two mode rows, and
 * receives server replies through onHttpTaskCompleted.
 */
public class SearchMediaPlayActivity extends AbstractCastModel implements View.OnClickListener, OnHttpTaskCompleted{

    private LinearLayout linearLayout_local, linearLayout_mediacast;
    private ImageView img_local, img_mediacast;
    private TextView txt_local, txt_mediacast;
    private ListView listView;
    private MediaDevAdapter mediaDevAdapter;
    /**
     * Shown while get_devices is pending; cancelling it stamps break_http_time so the late reply
     * is ignored.
     */
    private ProgressDialog progressDialog;

    //--network variable
    private long break_http_time = 0;

    //--uis
    private String[] media_name, media_id;
    /**
     * These run parallel to media_name by row index. Local mode uses codes 6 for local play and 7
     * for a cast route. In remote mode media_type holds the family (0 DLNA, 1 AirPlay, 2
     * Chromecast) and media_working holds the status code.
     */
    private int[] media_type, media_working;

    //--media switching: true:mobile to media player; false:media cast to mobile
    private boolean is_local = true;

    /**
     * Points at this activity; it is cast back to Activity when building the exception message.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_media_play);

        mContext = this;

        progressDialog = new ProgressDialog(mContext);
        // Any reply whose http_start_time is earlier than this stamp is skipped. For example, a
        // request started at 1000 and cancelled at 1500 fails the check 1500 <= 1000, so its reply
        // is dropped.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                break_http_time = System.currentTimeMillis(); //--update current time to break http connection
            }
        });

        //--设置工具条
        View viewTool = (findViewById(R.id.RelativeLayout_Main)).findViewById(R.id.topLinearLayout);
        ImageView imageView_left_icon = (ImageView) viewTool.findViewById(R.id.imageView);
        imageView_left_icon.setImageResource(R.drawable.tool_bar_back);

        LinearLayout linearLayout_left = (LinearLayout) viewTool.findViewById(R.id.linearLayoutLeft);
        // Gives the same local-play result as the device back key.
        linearLayout_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocalResult();
            }
        });

        TextView textView_title = (TextView) viewTool.findViewById(R.id.mainTitle);
        textView_title.setText("");

        FrameLayout frameLayout_right = (FrameLayout) viewTool.findViewById(R.id.frameLayoutForPopup);
        frameLayout_right.setVisibility(View.INVISIBLE);

        ImageView imageView_right_icon = (ImageView) viewTool.findViewById(R.id.imageView2);
        imageView_right_icon.setImageResource(R.drawable.tool_bar_refresh);

        txt_local = (TextView) findViewById(R.id.txt_local);
        // The label adds the phone's device name; the next label adds the NAS model name from
        // MediaStationDefine.
        txt_local.setText(getString(R.string.FROM_ANDROID) + "(" + CommonClass.getDeviceName() + ")");
        txt_mediacast = (TextView) findViewById(R.id.txt_mediacast);
        txt_mediacast.setText(getString(R.string.FROM_NAS) + "(" + MediaStationDefine.getfullmodel(mContext) + ")");


        img_local = (ImageView) findViewById(R.id.img_local);
        img_mediacast = (ImageView) findViewById(R.id.img_mediacast);

        linearLayout_local = (LinearLayout) findViewById(R.id.linearLayout_local);
        // Both rows share onClick, which only flips the mode, so tapping the row that is already
        // selected also switches modes.
        linearLayout_local.setOnClickListener(this);
        linearLayout_mediacast = (LinearLayout) findViewById(R.id.linearLayout_mediacast);
        linearLayout_mediacast.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //--for change cast engine
                if(is_local && media_type[position] == 7){ //select from cast
                    if(mCastManager != null){
                        if(mCastManager.mMediaRouter != null){
                            for(int ii=0; ii<mCastManager.mMediaRouter.getRoutes().size(); ii++){
                                if(media_name[position].equals(mCastManager.mMediaRouter.getRoutes().get(ii).getName())){
                                    mCastManager.mMediaRouter.selectRoute(mCastManager.mMediaRouter.getRoutes().get(ii));
                                }
                            }
                        }
                    }
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Both branches put the same type and name. Only the id differs: remote rows pass
                // the server's device id.
                if(is_local) {
                    bundle.putInt("type", media_type[position]);
                    bundle.putString("name", media_name[position]);
                    // Local rows carry no device id, so an empty string is sent instead of reading
                    // media_id, which holds ids only in remote mode.
                    bundle.putString("id", "");
                }else{
                    bundle.putInt("type", media_type[position]);
                    bundle.putString("name", media_name[position]);
                    bundle.putString("id", media_id[position]);
                }
                intent.putExtras(bundle);
                // Row taps and the back paths share this result code; the caller tells them apart
                // by type, name and id.
                setResult(ActivityResultCodeDefine.MediacastPlayMode, intent);
                finish();
            }
        });

        // is_local starts true, so the first list built is the local one.
        switchDeviceType();

        //--refresh the local list once more after a short delay
        Handler handler=new Handler();
        // After 1500 ms the list is rebuilt if the user is still in local mode, so routes the
        // router callback has gathered since then appear.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (is_local) {
                    switchDeviceType();
                }
            }
        },1500);
    }

    private void switchDeviceType(){
        // The selected icon goes on whichever row matches the current mode.
        img_local.setImageResource( is_local?R.drawable.list_icon_select:R.drawable.list_icon_select_non );
        img_mediacast.setImageResource( is_local?R.drawable.list_icon_select_non:R.drawable.list_icon_select );

        if(is_local){
            //-- initial local
            int int_routes_size = 0;
            // If mCastManager or its routes list is null, int_routes_size stays 0 and the list
            // holds only the local play row.
            if( mCastManager != null ) {
                if (mCastManager.mMediaRouterCallback.routes != null)
                    int_routes_size = mCastManager.mMediaRouterCallback.routes.size();
            }
            // The arrays hold one extra slot for the local row at index 0, and route ii goes to
            // row ii+1. For example, two routes give arrays of length 3 with types 6, 7, 7.
            media_name = new String[int_routes_size + 1];
            media_name[0] = getString(R.string.LOCAL_PLAY);
            media_type = new int[int_routes_size + 1];
            media_type[0] = 6;
            // Local rows have no device id; the array keeps the rows' length for a tap in remote mode.
            media_id = new String[int_routes_size + 1];
            for(int ii=0;ii<int_routes_size;ii++){
                media_name[ii+1] = mCastManager.mMediaRouterCallback.routes.get(ii).getName();
                media_type[ii+1] = 7;
            }
            // The adapter is attached again after each update, in both modes.
            setAdapter(media_name, media_type);
            listView.setAdapter(mediaDevAdapter);
        }else {
            // The list and arrays keep their previous contents until the reply arrives in
            // onHttpTaskCompleted.
            send_get_devices();
        }
    }

    private void send_get_devices(){
        /**Send to server*/
        HashMap posts = new HashMap();
        posts.put("url", "cast");
        posts.put("act", "get_devices");

        // The task is started first and the progress dialog is then shown over the screen while it
        // runs.
        executeHttpAsyncTack( posts );

        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    /**
     * Creates the adapter once; later calls replace its data through setData.
     */
    private void setAdapter(String[] str, int[] type){
        if(mediaDevAdapter == null) {
            mediaDevAdapter = new MediaDevAdapter(mContext, str, type);
        }else{
            mediaDevAdapter.setData(str, type);
        }
    }

    @Override
    public void onClick(View v){
        // Flips the mode whatever view was clicked, then rebuilds the list and icons.
        is_local = !is_local;
        switchDeviceType();
    }

    @Override
    public void onHttpTaskCompleted(JSONObject server_msg, String act, long http_start_time, final HashMap hashMapPost) throws JSONException{

        try {
            // The dialog is dismissed before any check, so it closes even for stale or failed
            // replies.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The check passes only if the request started at or after the last cancel or retry
            // stamp.
            if (break_http_time <= http_start_time) {
                // On the exception status, OK sends the same post map again and restamps
                // break_http_time, while the second button calls CommonClass.exit.
                if (server_msg.getInt("ret") == MediaStationDefine.int_http_exception_status) { //-- exception status
                    final String str_msg = CommonClass.set_exception_status_msg(server_msg.getString("msg"), (Activity) mContext);
                    AlertDialog.Builder mb_exception = new AlertDialog.Builder(mContext).setMessage( str_msg )
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    executeHttpAsyncTack( hashMapPost);
                                    break_http_time = System.currentTimeMillis();
                                }})
                            .setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonClass.exit(mContext);
                                }
                            });
                    mb_exception.show();
                }else if (CommonClass.booReLogin(server_msg.getString("msg"))) {
                    new android.app.AlertDialog.Builder(mContext).setMessage(this.getResources().getString(R.string.SERVER_LOGOUT))
                            .setCancelable(false)
                            .setPositiveButton(this.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonClass.exit(mContext);
                                }
                            })
                            .show();
                } else if ("get_devices".equals(act)) {
                    // The four lists are filled in lockstep: all DLNA devices first, then AirPlay,
                    // then Chromecast, so one index refers to the same device in each list.
                    List<String> dev_list = new ArrayList<String>();
                    List<String> id_list = new ArrayList<String>();
                    List<Integer> status_list = new ArrayList<Integer>(); // dev is working or not
                    List<Integer> type_list = new ArrayList<Integer>(); // type_code: DLNA=0; Airplay=1; Chromecast=2

                    for (int xx = 0; xx < server_msg.getJSONObject("msg").getJSONArray("dlna").length(); xx++) {
                        dev_list.add(server_msg.getJSONObject("msg").getJSONArray("dlna").getJSONObject(xx).getString("name"));
                        id_list.add(server_msg.getJSONObject("msg").getJSONArray("dlna").getJSONObject(xx).getString("id"));
                        type_list.add(0);
                        // A working device keeps its family code and one that is not working gets
                        // the family code plus 3. For example, an idle Chromecast gets 2 + 3 = 5.
                        int type_code = server_msg.getJSONObject("msg").getJSONArray("dlna").getJSONObject(xx).getBoolean("is_working") == true ? 0 : 3;  // 0 means working, 3 means not working
                        status_list.add(type_code);
                    }
                    for (int xx = 0; xx < server_msg.getJSONObject("msg").getJSONArray("airplay").length(); xx++) {
                        dev_list.add(server_msg.getJSONObject("msg").getJSONArray("airplay").getJSONObject(xx).getString("name"));
                        id_list.add(server_msg.getJSONObject("msg").getJSONArray("airplay").getJSONObject(xx).getString("id"));
                        type_list.add(1);
                        int type_code = server_msg.getJSONObject("msg").getJSONArray("airplay").getJSONObject(xx).getBoolean("is_working") == true ? 1 : 4;  // 1 means working, 4 means not working
                        status_list.add(type_code);
                    }
                    for (int xx = 0; xx < server_msg.getJSONObject("msg").getJSONArray("chromecast").length(); xx++) {
                        dev_list.add(server_msg.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(xx).getString("name"));
                        id_list.add(server_msg.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(xx).getString("id"));
                        type_list.add(2);
                        int type_code = server_msg.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(xx).getBoolean("is_working") == true ? 2 : 5;  // 2 means working, 5 means not working
                        status_list.add(type_code);
                    }


                    // The adapter is given media_working (0-5) to show status, while media_type
                    // keeps the family (0-2) that a row tap returns as "type".
                    media_type = CommonClass.toPrimitiveArrayInt(type_list);
                    media_working = CommonClass.toPrimitiveArrayInt(status_list);
                    media_name = new String[dev_list.size()];
                    media_name = dev_list.toArray(media_name);
                    media_id = new String[id_list.size()];
                    media_id = id_list.toArray(media_id);

                    setAdapter(media_name, media_working);
                    listView.setAdapter(mediaDevAdapter);
                }
            }
        }catch (JSONException e){
            // Any JSON error, such as a missing array key, is only logged, and the list keeps its
            // earlier contents.
            Log.e("media play JSON", e.getMessage());
        }
    }

    @Override
    public void executeHttpAsyncTack( HashMap posts){
        // Each call builds a new task with this activity as the callback and app type 1.
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(SearchMediaPlayActivity.this, this);
        asyncTaskHttpPost.setApp_type(1);
        asyncTaskHttpPost.execute(posts);
    }

    //监听手机返回键，进行回退
    @Override
    public void onBackPressed(){
        // Replaces the default back behaviour, which would finish with no result, with an explicit
        // local-play result.
        setLocalResult();
    }

    /**
     * Returns type 6, the same code as the local play row, with an empty name and id, so the
     * caller falls back to local playback.
     */
    private void setLocalResult(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        bundle.putString("name", "");
        bundle.putString("id", "");
        intent.putExtras(bundle);
        setResult(ActivityResultCodeDefine.MediacastPlayMode, intent);
        finish();
    }
}
