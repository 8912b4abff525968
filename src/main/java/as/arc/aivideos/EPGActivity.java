/*
 * Shows a TV channel's program guide and starts live playback of the program now on air. On
 * create, the local program table is cleared, which starts a chain of SQL and HTTP callbacks:
 * fetch the programs, store them, read them back and draw a list grouped by day. Tapping the
 * on-air item asks for the device state, may stop a channel that is already playing, then requests
 * playback and opens a video player. When the player returns, the channel is stopped. Both async
 * callbacks share the break_http_time cutoff, the progress dialog, and the channel id stored in
 * MediaStationDefine.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.ServiceKeepChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

public class EPGActivity extends Activity implements TopLayoutOnClick, OnSQLTaskComplete, OnHttpTaskCompleted {

    /**
     * Set when the user agrees to stop a channel already playing on the device, so that the next
     * stop_channel response starts playback instead of ending the session.
     */
    private boolean booBeforePlay = false;
    /**
     * Cutoff in milliseconds: HTTP responses whose execute time is earlier than this are dropped
     * in onHttpTaskCompleted. It is stamped on dialog cancel and on error dialogs.
     */
    private long break_http_time = 0;
    private Context mContext;
    private ProgressDialog progressDialog;
    private String channel_id;
    private String channel_name;
    /**
     * Kept so the keep-channel service started on play_channel can be stopped later from the
     * stop_channel branch. It stays null until playback has started once.
     */
    private Intent intentServiceKeepChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_list);

        mContext = this;

        // The intent must carry dev_id, channel_id and channel_name extras. getExtras() is
        // dereferenced directly, so a launch without extras fails here.
        MediaStationDefine.setdev_id(this, getIntent().getExtras().getInt("dev_id"));
        channel_id = getIntent().getExtras().getString("channel_id");
        channel_name = getIntent().getExtras().getString("channel_name");

        View top = findViewById(R.id.RelativeLayout_Main).findViewById(R.id.topLinearLayout);
        TextView mainMessage = (TextView) top.findViewById(R.id.mainTitle);
        mainMessage.setText(channel_name);
        ImageView topImageViewRight = (ImageView) top.findViewById(R.id.imageView2);
        topImageViewRight.setVisibility(View.GONE);

        LinearLayout linearLayoutLeft = (LinearLayout) top.findViewById(R.id.linearLayoutLeft);
        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftImageOnclick(v);
            }
        });
        FrameLayout frameLayoutForSort = (FrameLayout) top.findViewById(R.id.frameLayoutForSort);
        frameLayoutForSort.setVisibility(View.GONE);

        // One dialog is reused for every request. CommonClass lock/unlock calls show and hide it
        // around network work.
        progressDialog = new ProgressDialog(EPGActivity.this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // close (processing) progress dialog
                MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
                CommonClass.unlockOrientation(EPGActivity.this);
                Toast.makeText(EPGActivity.this, EPGActivity.this.getString(R.string.NETWORK_CANCEL), Toast.LENGTH_LONG).show();
                // Stamping the cancel time makes onHttpTaskCompleted ignore any response to a
                // request that was sent before the cancel.
                break_http_time = System.currentTimeMillis();
            }
        });
        //clear the program table
        HashMap<String, Object> hashmapSqlCom = new HashMap<String, Object>();
        hashmapSqlCom.put("dataTable", "program");
        // Its completion in onSQLTaskComplete sends get_program, so the guide load starts here
        // rather than directly in onCreate.
        executeSQLAsyncTack(hashmapSqlCom, ProcessType.delete_program);
    }

    @Override
    public void onHttpTaskCompleted(JSONObject jsonObject, final String act, long execute_http_time, final HashMap hashMapCache) {
        try {
            // Example: if the user cancels at t=5000 and a response arrives for a request executed
            // at t=4000, it is discarded. A request executed at t=6000 is processed.
            if (break_http_time > execute_http_time) {
                return;
            }

            // procedure_exception shows its own dialog for error replies and returns true. Only
            // normal replies reach the action branches below.
            if (!procedure_exception(jsonObject, hashMapCache)) {
                if ("get_program".equals(act)) {
                    JSONObject jsonObjResponse = null;
                    HashMap<String, Object> hashmapCommand = new HashMap<>();

                    hashmapCommand.put("dataTable", "program");
                    try {
                        // Each program is stored under its index as a string key ("0", "1", ...)
                        // beside the "dataTable" key, which is the shape the insert_program SQL
                        // task receives.
                        for (int i = 0; i < jsonObject.getJSONObject("msg").getJSONArray("programs").length(); i++) {
                            jsonObjResponse = jsonObject.getJSONObject("msg").getJSONArray("programs").getJSONObject(i);
                            HashMap<String, Object> hashmapResponse = new HashMap<>();
                            hashmapResponse.put("start", jsonObjResponse.getInt("start"));
                            hashmapResponse.put("length", jsonObjResponse.getInt("length"));
                            hashmapResponse.put("description", jsonObjResponse.getString("desc"));
                            hashmapResponse.put("play_time", jsonObjResponse.getString("time"));
                            hashmapCommand.put(String.valueOf(i), hashmapResponse);
                        }
                    } catch (JSONException e) {
                        Log.e("EPGActivity JSONException", e.getMessage());
                    }
                    executeSQLAsyncTack(hashmapCommand, ProcessType.insert_program);

                } else if ("stop_channel".equals(act)) {
                    // Reached after the user confirmed stopping an existing channel in the
                    // dev_state dialog. The device is now free, so playback is requested and the
                    // flag is reset.
                    if (booBeforePlay) {
                        play_channel();
                        booBeforePlay = false;
                    } else {
                        // With no playback pending, the stored channel id is cleared, which ends
                        // the session that onActivityResult started stopping.
                        MediaStationDefine.setchannel_id(EPGActivity.this, "");
                        //stop keep channel service
                        if (intentServiceKeepChannel != null) {
                            if (CommonClass.isServiceRunning(ServiceKeepChannel.class, this)) {
                                stopService(intentServiceKeepChannel);
                            }
                        }
                    }
                } else if ("play_channel".equals(act)) {
                    CommonClass.unlockOrientation(EPGActivity.this, progressDialog);
                    try {
                        // AppLockManager's extended timeout is set while the external player is in
                        // front.
                        AppLockManager.getInstance().setExtendedTimeout();

                        //start keep channel service
                        intentServiceKeepChannel = new Intent(this, ServiceKeepChannel.class);
                        startService(intentServiceKeepChannel);

                        // The stream address is the server URL from get_str_http_url followed by
                        // the returned port and path strings, concatenated with no separator added
                        // here.
                        String path = jsonObject.getJSONObject("msg").getString("port") + jsonObject.getJSONObject("msg").getString("path");
                        if (CommonClass.isMXplayerInstalled(EPGActivity.this)) {
                            CommonClass.VideoPlay(EPGActivity.this,
                                    CommonClass.get_str_http_url(EPGActivity.this) + path, 0, ActivityResultCodeDefine.VideoPlay);
                        } else {
                            CommonClass.VideoPlayNoSubTitle(EPGActivity.this, CommonClass.get_str_http_url(EPGActivity.this) + path, ActivityResultCodeDefine.VideoPlay);
                        }

                    } catch (JSONException e) {
                        Log.e("EPGActivity JSONException", e.getMessage());
                    }

                } else if ("dev_state".equals(act)) {
                    // Device state 2 is the case handled as a channel already playing, so the user
                    // is asked before it is stopped. Any other state goes straight to playback.
                    if (jsonObject.getJSONObject("msg").getInt("state") == 2) {
                        //ask the user want to stop the channel.
                        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.CHANNEL_ALREADY_PLAY)).setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        //stop channel first.
                                        booBeforePlay = true;
                                        // This stop request does not clear the stored channel id,
                                        // because the stop_channel branch sees booBeforePlay and
                                        // calls play_channel, which sends the id set by the item
                                        // click.
                                        HashMap<String, Object> hashmapAct = new HashMap<String, Object>();
                                        hashmapAct.put("url", "tv");
                                        hashmapAct.put("act", "stop_channel");
                                        hashmapAct.put("dev_id", MediaStationDefine.getdev_id(EPGActivity.this));
                                        // Channel 0 is sent here, unlike the stop in
                                        // onActivityResult, which passes the stored channel id.
                                        hashmapAct.put("channel_id", 0);
                                        executeHttpAsyncTack(hashmapAct);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.CANCEL), null).show();
                    } else {
                        // No channel is playing, so playback is requested immediately.
                        play_channel();
                    }
                }
            } // end normal response

        } catch (JSONException e) {
            Log.i("EPGActivity JSONException", e.getMessage());
        }
    }

    private void play_channel() {
        // Playback startup gets a 30-second timeout. The default is restored when the dialog is
        // cancelled or the player returns.
        MediaStationDefine.int_timeout = 30000;
        CommonClass.lockOrientation(EPGActivity.this, progressDialog, getString(R.string.LOADING));
        HashMap<String, Object> hashmapAct = new HashMap<String, Object>();
        hashmapAct.put("url", "tv");
        hashmapAct.put("act", "play_channel");
        hashmapAct.put("dev_id", MediaStationDefine.getdev_id(EPGActivity.this));
        hashmapAct.put("channel_id", MediaStationDefine.getchannel_id(this));
        executeHttpAsyncTack(hashmapAct);
    }

    /*
    *  Execute thread for http request.
   */
    @Override
    public void executeHttpAsyncTack(HashMap hashmapAct) {
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, EPGActivity.this);
        asyncTaskHttpPost.execute(hashmapAct);
    }

    @Override
    public void leftImageOnclick(View view) {
        finish();
    }

    @Override
    public void rightImageOnclick(View view) {

    }

    /*
   * Execute an asynchronous thread of operations on the database.
   */
    @Override
    public void executeSQLAsyncTack(HashMap<String, Object> hashmapCommand, ProcessType processType) {
        AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this, processType, EPGActivity.this);
        asyncTaskSQLProcess.execute(hashmapCommand);
    }

    /*
 * Operations on the database callback:
 * delete_program loads the programs from the server,
 * insert_program reads them back, get_program shows them.
 */
    @Override
    public void onSQLTaskComplete(Object obj, ProcessType processType) {
        switch (processType) {
            case delete_program:
                // The dialog stays up across the whole chain and is only unlocked after the
                // get_program case has drawn the list, or by an error or cancel.
                CommonClass.lockOrientation(EPGActivity.this, progressDialog, getResources().getString(R.string.LOADING));
                HashMap<String, Object> hashmapAct = new HashMap<String, Object>();
                hashmapAct.put("url", "tv");
                hashmapAct.put("act", "get_program");
                hashmapAct.put("dev_id", MediaStationDefine.getdev_id(EPGActivity.this));
                hashmapAct.put("channel_id", channel_id);
                executeHttpAsyncTack(hashmapAct);
                break;
            case insert_program:
                HashMap<String, Object> hashmapCommand = new HashMap<String, Object>();
                hashmapCommand.put("dataTable", "program");
                executeSQLAsyncTack(hashmapCommand, ProcessType.get_program);
                break;
            case get_program:
                LinearLayout recordListLayout = (LinearLayout) findViewById(R.id.linearLayoutMain);
                // The get_program SQL task returns rows as maps with start, length, description
                // and play_time values, read back here through toString().
                List<Map<String, Object>> data = (List<Map<String, Object>>) obj;
                String lastDay = "";
                LayoutInflater inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < data.size(); i++) {
                    LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.epg_list_item, recordListLayout, false);
                    String day = CommonClass.getDayTimeFromSecond(Integer.valueOf(data.get(i).get("start").toString()));
                    // A day header is added only when the day changes between consecutive rows.
                    // For rows on days A, A, B the list shows header A, two items, header B, one
                    // item. This assumes the rows come back ordered by start.
                    if (!lastDay.equals(day)) {
                        TextView textView = new TextView(this);
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView.setLayoutParams(linearLayoutParams);
                        textView.setTextColor(getResources().getColor(R.color.image_tvseries));
                        textView.setTextSize(18);
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setText(day);
                        recordListLayout.addView(textView); //add Daty to list header
                        lastDay = day;
                    }
                    TextView textViewTitle = (TextView) itemLayout.findViewById(R.id.textViewTitle);
                    String strTemp = data.get(i).get("description").toString();
                    // Long descriptions are shortened by CommonClass.getSplitString with the
                    // values 30 and 15 before display.
                    strTemp = CommonClass.getSplitString(strTemp, 30, 15);
                    textViewTitle.setText(strTemp);

                    TextView textViewAddTime = (TextView) itemLayout.findViewById(R.id.textViewAddTime);
                    textViewAddTime.setText(data.get(i).get("play_time").toString());

                    recordListLayout.addView(itemLayout);

                    final FrameLayout playFrameLayout = (FrameLayout) itemLayout.findViewById(R.id.framelayout1);
                    // Start and length are in seconds and are converted to milliseconds. Example:
                    // start 1000 and length 1800 give a window from 1,000,000 to 2,800,000 ms. The
                    // item is playable only when the current time is strictly after the start and
                    // less than length past it.
                    Long tempStart = Long.valueOf(data.get(i).get("start").toString()) * 1000L;
                    int tempLength = Integer.valueOf(data.get(i).get("length").toString()) * 1000;
                    if(System.currentTimeMillis() > tempStart && (System.currentTimeMillis() - tempStart) < tempLength) { //current time, can play
                        playFrameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The channel id is stored only at click time, so play_channel and
                                // the later stop use the channel of the tapped guide.
                                MediaStationDefine.setchannel_id(EPGActivity.this, channel_id);
                                HashMap<String, Object> hashmapAct = new HashMap<String, Object>();
                                hashmapAct.put("url", "tv");
                                hashmapAct.put("act", "dev_state");
                                hashmapAct.put("dev_id", MediaStationDefine.getdev_id(EPGActivity.this));
                                executeHttpAsyncTack(hashmapAct);
                            }
                        });
                        textViewTitle.setTextColor(getResources().getColor(R.color.image_tvseries));
                        textViewAddTime.setTextColor(getResources().getColor(R.color.image_tvseries));
                    } else {
                        // Past and future programs get no play button and keep the default text
                        // color.
                        playFrameLayout.setVisibility(View.GONE);
                    }
                }
                // Rows are appended to the layout without removing earlier children, so the list
                // is built once per delete/insert/read chain.
                CommonClass.unlockOrientation(EPGActivity.this, progressDialog);
                break;
            default:
                break;
        }
    }
    /*
   * Processing abnormal situations, returns true if the response was one
  */
    private boolean procedure_exception(JSONObject jsonObject, final HashMap<String, Object> hashMapCache) throws JSONException {
        // A ret of 777 offers a retry of the cached request or a logout. Returning true stops
        // onHttpTaskCompleted from also handling the reply as a normal result.
        if (jsonObject.getInt("ret") == 777) {
            ///show exception msg
            String str_exception_status_msg = CommonClass.set_exception_status_msg(jsonObject.getString("msg"), (Activity) mContext);
            new AlertDialog.Builder(mContext)
                    .setMessage(str_exception_status_msg)
                    .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The cached request is resent first. The cutoff is then moved to now,
                            // so replies to requests executed before this moment are ignored.
                            executeHttpAsyncTack(hashMapCache);
                            //cancel all request before this time.
                            break_http_time = System.currentTimeMillis();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonClass.exit(mContext);
                        }
                    }).show();
            return true;
        } else if (CommonClass.booReLogin(jsonObject.getString("msg"))) {
            new AlertDialog.Builder(mContext).setMessage(getResources().getString(R.string.SERVER_LOGOUT)).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            CommonClass.exit(mContext);
                        }
                    }).show();
            return true;
        } else if (jsonObject.getInt("ret") != 200) {
            new AlertDialog.Builder(this).setMessage(jsonObject.getString("msg")).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            CommonClass.unlockOrientation(EPGActivity.this, progressDialog);
                            break_http_time = System.currentTimeMillis();
                        }
                    }).show();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The player has returned, so the 30-second playback timeout set in play_channel is put
        // back to the default for the following stop request.
        MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
        if (requestCode == ActivityResultCodeDefine.VideoPlay) {
            HashMap<String, Object> hashmapAct = new HashMap<String, Object>();
            hashmapAct.put("url", "tv");
            hashmapAct.put("act", "stop_channel");
            hashmapAct.put("dev_id", MediaStationDefine.getdev_id(EPGActivity.this));
            // The stop_channel reply then clears the stored channel id and stops the keep-channel
            // service if it is running, since booBeforePlay is false at this point.
            hashmapAct.put("channel_id", MediaStationDefine.getchannel_id(this)); //only stop who play
            executeHttpAsyncTack(hashmapAct);
        }
    }

    @Override
    protected void onDestroy() {
        // The shared dialog may still be showing when the activity is destroyed. Dismissing it
        // first avoids leaking its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
