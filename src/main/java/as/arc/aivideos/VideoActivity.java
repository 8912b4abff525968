/*
 * Shows one video's detail screen (a movie, series episode, home video or recording) and starts
 * playback through a server stream and an external player. onCreate reads the intent extras and
 * queries the local database for the row matching video_type. onSQLTaskComplete fills the views
 * and sends a get_m_info request for the available qualities. The play button leads to a "create"
 * stream request, then a "get_film" reply that launches the player, and onActivityResult writes
 * the returned position back to the database. The callbacks share state through fields such as
 * video_type, manual_id, last_second, str_current_pq, favorite and break_http_time.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.SingleChoiceAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.DownLoadType;
import as.arc.aivideos.com.OnDownLoadComplete;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.StreamRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

/**
 * The activity passes itself as the callback to every AsyncTaskSQLProcess, AsyncTaskHttpPost and
 * StreamRunnable it creates. Database results therefore come back through onSQLTaskComplete, keyed
 * by ProcessType, and server replies come back through onHttpTaskCompleted, keyed by the act
 * string.
 */
public class VideoActivity extends Activity implements TopLayoutOnClick,OnHttpTaskCompleted,OnDownLoadComplete,OnSQLTaskComplete{
    /**
     * One progress dialog serves both the info request and the stream start. Its cancel listener
     * is the user's way to abort either wait, and onDestroy dismisses it.
     */
    private ProgressDialog videoLoading;
    /**
     * video_type is one of movie, tvseries_detial, home_video or record_detial; it picks both the
     * database table and the ProcessType. video_file_url is the source path sent to the server as
     * src_path.
     */
    private String http_video_url = "",video_type,video_file_url,video_name;
    /**
     * For recordings manual_id holds the rec_id. last_second is the resume offset in seconds,
     * where 0 means play from the start. mx_position is the start offset handed to MX Player and
     * is set only for the Original quality.
     */
    private int manual_id,last_second = 0,tvseries_manual_id,favorite,mx_position = 0;
    private ImageLoader imageLoader;
    /**
     * STRArr_Pq_available stays null until get_m_info succeeds, and the quality dialog cannot open
     * before then. str_current_pq set to "Original" makes the create request use method 0.
     */
    private String file_path = "",STRArr_Pq_available[],str_current_pq = "Original";
    private Dialog dInterface;
    private Context mContext;
    private int scrollViewScrollY = 0;
    private int viewPagerPosition = 0;
    /**
     * Set to false by a failed get_m_info reply, which keeps the quality menu closed for the rest
     * of this screen.
     */
    private Boolean boo_right = true;
    /**
     * Epoch milliseconds compared with each reply's start time. The initial 0 drops nothing.
     */
    private long break_http_time = 0;
    /**
     * This first instance is not running. onHttpTaskCompleted swaps in a fresh one on a successful
     * create when isRun is false, and the cancel listener and onActivityResult stop whichever
     * instance is current.
     */
    private StreamRunnable streamRunnable = new StreamRunnable(this,this,false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);
        this.mContext = this;


        View rootView = (View) findViewById(R.id.RelativeLayoutVideoDetail);
        View topLayout = (View) rootView.findViewById(R.id.topLinearLayout);
        imageLoader = new ImageLoader(this);

        TextView mainTitle = (TextView) topLayout.findViewById(R.id.mainTitle);
        // Assumes the launching intent carries extras. title, video_type, video_name, manual_id
        // and the two return values are all read from them.
        mainTitle.setText(getIntent().getExtras().getString("title"));


        // The restored offset lasts only until the database row arrives, because
        // get_video_by_manual_id overwrites last_second from the row.
        if(savedInstanceState != null){
            last_second = savedInstanceState.getInt("last_second");
        }

        videoLoading = new ProgressDialog(this);
        videoLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Puts back the default timeout that postOnImageViewVideoPlayClick raised for the
                // create request.
                MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
                CommonClass.unlockOrientation(VideoActivity.this);
                Toast.makeText(VideoActivity.this, getString(R.string.NETWORK_CANCEL), Toast.LENGTH_LONG).show();
                // Records the cancel time so that onHttpTaskCompleted discards late replies, then
                // stops the keep-stream.
                break_http_time = System.currentTimeMillis();
                streamRunnable.isRun = false;
                CommonClass.resetFilm();
                streamRunnable.stopKeepStream();
            }
        });

        LinearLayout linearLayoutLeft = (LinearLayout) topLayout.findViewById(R.id.linearLayoutLeft);
        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftImageOnclick(v);
            }
        });

        FrameLayout frameLayoutForPopup = (FrameLayout) topLayout.findViewById(R.id.frameLayoutForPopup);
        frameLayoutForPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightImageOnclick(v);
            }
        });

        // dataTable carries video_type, so the value doubles as the table name for
        // AsyncTaskSQLProcess.
        HashMap map;
        video_type = this.getIntent().getExtras().getString("video_type");
        video_name = this.getIntent().getExtras().getString("video_name");
        manual_id = this.getIntent().getExtras().getInt("manual_id");
        scrollViewScrollY = this.getIntent().getExtras().getInt("scrollViewScrollY");
        viewPagerPosition = this.getIntent().getExtras().getInt("viewPagerPosition");

        map = new HashMap();
        map.put("dataTable",video_type);
        map.put("manual_id",manual_id);
        // An unrecognised video_type sends no query, so the views stay unfilled and video_file_url
        // stays null.
        if("movie".equals(video_type))
            executeSQLAsyncTack(map, ProcessType.get_movie_by_manual_id);
        else if("tvseries_detial".equals(video_type))
            executeSQLAsyncTack(map, ProcessType.get_tvseries_detial_by_manual_id);
        else if("home_video".equals(video_type))
            executeSQLAsyncTack(map, ProcessType.get_home_video_by_manual_id);
        else if("record_detial".equals(video_type)) {
            // Recording rows are keyed by rec_id. For this type the intent's manual_id carries
            // that id, and it is also kept under manual_id.
            map.put("rec_id",manual_id);
            executeSQLAsyncTack(map, ProcessType.get_one_record_detial_by_rec_id);
        }


        CommonClass.handleKeycodeMenu(rootView,this);

    }

    @Override
    public void onSQLTaskComplete(Object obj,ProcessType processType) {


        // All four load cases share one handler and differ only in the column names they pass. For
        // recordings the path column is file_path and the image column is thumb_path.
        switch (processType){
            case get_movie_by_manual_id:
                get_video_by_manual_id(obj,"movie_file_url","movie_image_url","movie_file_url");
                break;
            case get_tvseries_detial_by_manual_id:
                get_video_by_manual_id(obj,"tvseries_detial_file_url","tvseries_image_url","tvseries_detial_file_url");
                break;
            case get_home_video_by_manual_id:
                get_video_by_manual_id(obj,"home_video_file_url","home_video_image_url","home_video_file_url");
                break;
            case get_one_record_detial_by_rec_id:
                get_video_by_manual_id(obj,"file_path","thumb_path","service");
                break;
            // After a position update, the stored last_second is read back from the first returned
            // row, so replaying from this screen offers the new resume point. An empty list keeps
            // the previous value.
            case update_movie_last_second:
            case update_tvseries_detial_last_second:
            case update_home_video_last_second:
            case update_record_detial_last_second:

                List<Map<String,Object>> updateResult_last_second = (List<Map<String,Object>>) obj;
                Iterator itupdateResult_last_second = updateResult_last_second.iterator();

                if(itupdateResult_last_second.hasNext()){
                    Map<String,Object> rowResult_last_second = (Map<String,Object>) itupdateResult_last_second.next();
                    last_second = Integer.valueOf(rowResult_last_second.get("last_second").toString());
                }
                break;
            // The icon is redrawn from the favorite value the database returns. With no row, the
            // toast below reflects the in-memory value toggled in OnImageViewFavoriteClick.
            case update_movie_favorite:
            case update_tvseries_detial_favorite:
            case update_home_video_favorite:
            case update_record_detial_favorite:
                List<Map<String,Object>> fuvoriteResult = (List<Map<String,Object>>) obj;
                Iterator it_fuvoriteResult = fuvoriteResult.iterator();

                if(it_fuvoriteResult.hasNext()){
                    Map<String,Object> rowResult_fuvoriteResult = (Map<String,Object>) it_fuvoriteResult.next();
                    ImageView imageView_favorite = (ImageView) findViewById(R.id.aivideo_imageview_favorite);
                    favorite = Integer.valueOf(rowResult_fuvoriteResult.get("favorite").toString());
                    CommonClass.setImageViewBackgroundByResource(imageView_favorite,R.drawable.action_bar_favorite_add,R.drawable.action_bar_favorite_non,1==favorite);
                }

                Toast.makeText(this, 1==favorite?getString(R.string.INSERT_FAVORITE_COMPLETE):getString(R.string.REMOVE_FAVORITE_COMPLETE), Toast.LENGTH_LONG).show();
                break;

        }
    }

    @Override
    public void executeSQLAsyncTack(HashMap map,ProcessType processType) {
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this,processType,this);
        asyncTaskSQLProcess.execute(map);
    }

    @Override
    public void leftImageOnclick(View view) {
        // The result is set before finish() so the caller receives the scroll and pager values.
        setResultBack();
        this.finish();
    }

    @Override
    public void rightImageOnclick(View view) {
        if(boo_right && STRArr_Pq_available != null){
            LayoutInflater inflater = (LayoutInflater) this.getSystemService( LAYOUT_INFLATER_SERVICE );
            // The sorted array is stored back into the field, so the next dialog and the item
            // click lookup use the same order as the adapter.
            STRArr_Pq_available = CommonClass.sortPq(STRArr_Pq_available);
            // Index of the current quality in the sorted list, or 0 when the current quality is
            // not listed.
            int singleChoiceIndx = 0;
            for(int k = 0;k < STRArr_Pq_available.length;k++){
                if(str_current_pq.equals(STRArr_Pq_available[k])){
                    singleChoiceIndx = k;
                    break;
                }
            }


            final String[] strArray = STRArr_Pq_available;
            dInterface = new Dialog(this);
            dInterface.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dInterface.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.single_choice_listview, null);
            ListView list_view = (ListView) dialogView.findViewById(R.id.list_view);

            SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(mContext,strArray,false,1);
            list_view.setAdapter(singleChoiceAdapter);

            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The list, the adapter array and this lookup all use the array sorted above,
                    // so position maps to the same entry. Only record_detial stores the chosen
                    // quality; other types keep it in memory only.
                    str_current_pq = STRArr_Pq_available[position];

                    HashMap map = new HashMap();
                    map.put("dataTable",video_type);
                    map.put("rec_id",manual_id);
                    map.put("pq",str_current_pq);

                    if("record_detial".equals(video_type)) {
                        executeSQLAsyncTack(map, ProcessType.update_record_detial_pq);
                    }

                    dInterface.dismiss();

                }
            });


            dInterface.setContentView(dialogView);
            dInterface.show();
        }

    }


    @Override
    public void onBackPressed() {
        setResultBack();
        super.onBackPressed();
    }

    @Override
    public void onHttpTaskCompleted(JSONObject obj,String act,long http_start_time,final HashMap hashMapCache) {
        try {

            // Stale responses are dropped by time rather than by cancelling the task.
            // break_http_time is set when the loading dialog is cancelled and when a 777 retry is
            // confirmed, so any reply to a request started before those moments is ignored.
            if(break_http_time > http_start_time){
                // the request was started before the user cancelled (break), so its response is ignored
            }
            else if(obj.getInt("ret") == MediaStationDefine.int_http_exception_status)
            {
                // The dialog text is built from the reply's msg. OK retries the same request and
                // LOGOUT calls CommonClass.exit.
                String str = CommonClass.set_exception_status_msg(obj.getString("msg"),(Activity) mContext);
                new AlertDialog.Builder(mContext)
                        .setMessage(str)
                        .setPositiveButton(getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The time is stamped before resending, so replies to
                                        // requests started earlier are ignored and only the resent
                                        // request counts.
                                        break_http_time = System.currentTimeMillis();
                                        executeHttpAsyncTack(hashMapCache);
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.LOGOUT),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonClass.exit(mContext);
                                    }
                                }).show();

            }
            else if(CommonClass.booReLogin(obj.getString("msg")))
            {
                new AlertDialog.Builder(mContext)
                        .setMessage(getResources().getString(R.string.SERVER_LOGOUT))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        CommonClass.exit(mContext);
                                    }
                                }).show();

            }
            else if("get_m_info".equals(act))
            {
                // The dialog is unlocked before ret is checked, so the wait ends on success and
                // failure alike.
                CommonClass.unlockOrientation(this,videoLoading);
                if(obj.getInt("ret") == 200){
                    JSONObject video_info = obj.getJSONObject("msg").getJSONObject("video");
                    JSONArray JSONArr_Pq_available = video_info.getJSONArray("pq_available");
                    // One extra slot is reserved for "Original". For example, pq_available
                    // ["1080p","720p"] gives a length-3 array: slots 0 and 1 are copied and slot 2
                    // becomes "Original". An empty list yields just ["Original"].
                    STRArr_Pq_available = new String[JSONArr_Pq_available.length()+1];
                    for(int i = 0;i < STRArr_Pq_available.length - 1;i++){
                        STRArr_Pq_available[i] = JSONArr_Pq_available.getString(i);
                    }
                    STRArr_Pq_available[STRArr_Pq_available.length - 1] = "Original";
                }else{
                    Toast.makeText(this, getResources().getString(R.string.VIDEO_INFORMATION_FAIL), Toast.LENGTH_LONG).show();
                    // The quality menu is disabled and the quality stays at "Original" or a stored
                    // value.
                    boo_right = false;
                }
            }
            else if("create".equals(act))
            {
                // On success the loading dialog stays up; the get_film reply or a cancel closes
                // it.
                if(obj.getInt("ret") == 200){
                    // The server's stream_id is stored through MediaStationDefine before the
                    // keep-stream thread starts.
                    MediaStationDefine.setstream_id(this, obj.getJSONObject("msg").get("stream_id").toString());
                    CommonClass.resetFilm();
                    // A new thread starts only when no runnable is running, so a repeat create
                    // does not start a second keep-stream loop.
                    if(!streamRunnable.isRun){
                        streamRunnable = new StreamRunnable(this,this,false);
                        (new Thread(streamRunnable)).start();
                    }

                    // The URL is built as base http url, then default port, then the reply's path.
                    http_video_url = CommonClass.get_str_http_url(this) + MediaStationDefine.getDefaultPortCheck(mContext) + obj.getJSONObject("msg").get("path");
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.VIDEO_CREATE_FAIL), Toast.LENGTH_LONG).show();
                    // A failed create unlocks the orientation and closes the loading dialog here.
                    CommonClass.unlockOrientation(this,videoLoading);
                }

            }
            else if("get_film".equals(act))
            {
                // The wait ends whether get_film succeeded or not. resetFilm runs after both
                // branches.
                CommonClass.unlockOrientation(this,videoLoading);
                if(obj.getInt("ret") == 200){

                    // Extends the passcode lock timeout before control passes to the external
                    // player.
                    AppLockManager.getInstance().setExtendedTimeout();

                    // Original quality is fetched through the Chromecast port and other qualities
                    // through the default port. For example, quality 720p gives base url + default
                    // port + path.
                    String http_file_url = "Original".equals(str_current_pq)?CommonClass.get_str_http_url(this) + MediaStationDefine.getChromecastPortCheck(mContext) + obj.getJSONObject("msg").get("path"):CommonClass.get_str_http_url(this) + MediaStationDefine.getDefaultPortCheck(mContext) + obj.getJSONObject("msg").get("path");
                    // Only MX Player receives mx_position as a start offset. Otherwise the
                    // no-subtitle player gets the URL alone.
                    if(CommonClass.isMXplayerInstalled(this)){
                        CommonClass.VideoPlay(this, http_file_url, mx_position, ActivityResultCodeDefine.VideoPlay);
                    }else{
                        CommonClass.VideoPlayNoSubTitle(this, http_file_url, ActivityResultCodeDefine.VideoPlay);
                    }
                }else{
                    // A failed get_film stops the keep-stream.
                    streamRunnable.stopKeepStream();
                }
                CommonClass.resetFilm();
            }
            else if("add_tag_video".equals(act) || "del_tag_video".equals(act))
            {
                // After the server handles an add or delete tag request, the favorite value
                // already toggled in OnImageViewFavoriteClick is written to the local recording
                // row. Its reply then redraws the icon in onSQLTaskComplete.
                HashMap map = new HashMap();
                map.put("dataTable",video_type);
                map.put("rec_id",manual_id);
                map.put("favorite",favorite);

                executeSQLAsyncTack(map,ProcessType.update_record_detial_favorite);
            }
            else if("add_recent_watch_video".equals(act))
            {

                // Updates the recording's watch time locally, keyed by rec_id.
                HashMap map = new HashMap();
                map.put("rec_id",manual_id);

                executeSQLAsyncTack(map,ProcessType.update_record_watch_time);
            }


        } catch (JSONException e) {
            // A missing key or wrong type ends handling after logging. Any loading dialog still
            // shown stays until it is cancelled.
            Log.e("VideoActivity JSONException",e.getMessage());
        }
    }

    @Override
    public void executeHttpAsyncTack(HashMap map) {

        // A new task is built for each request, because an AsyncTask instance can be executed only
        // once.
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this,this);
        asyncTaskHttpPost.execute(map);
    }

    /**
     * Does nothing when the query returns no rows, so no info request is sent and the screen stays
     * unfilled.
     */
    private void get_video_by_manual_id(Object obj,String field_name,String image_field_name,String file_field_name){
        List<Map<String,Object>> qureryResult = (List<Map<String,Object>>) obj;
        Iterator itqureryResult = qureryResult.iterator();

        if(itqureryResult.hasNext()){
            Map<String,Object> rowResult = (Map<String,Object>) itqureryResult.next();
            // This replaces any last_second restored from savedInstanceState.
            last_second = Integer.valueOf(rowResult.get("last_second").toString());

            // Only recordings load a thumbnail here, from the row's service and thumb path.
            if("record_detial".equals(video_type)){
                ImageView imageViewMovie = (ImageView) findViewById(R.id.imageViewMovie);
                imageLoader.DisplayImage(CommonClass.get_file_http_url(this,rowResult.get("service").toString(),rowResult.get(image_field_name).toString()),imageViewMovie);
            }

            ImageView imageView_favorite = (ImageView) findViewById(R.id.aivideo_imageview_favorite);
            if("tvseries_detial".equals(video_type)){
                tvseries_manual_id = Integer.valueOf(rowResult.get("tvseries_manual_id").toString());
            }else if("record_detial".equals(video_type)){

                TextView video_name = (TextView) findViewById(R.id.video_name);
                video_name.setText(rowResult.get("program_name").toString());
                TextView video_year = (TextView) findViewById(R.id.video_year);

                // start_time is in seconds and is shown as date text, in the view whose id says
                // year.
                video_year.setText(CommonClass.getDateTimeFromSecond(Long.valueOf(rowResult.get("start_time").toString()),true));
                TextView video_length = (TextView) findViewById(R.id.video_length);
                video_length.setText(rowResult.get("channel_name").toString());
                TextView video_teg = (TextView) findViewById(R.id.video_teg);



                // length is in seconds and is formatted as a duration, in the view whose id says
                // teg.
                video_teg.setText(CommonClass.getVideoLengthFromSecond(Integer.valueOf(rowResult.get("length").toString())));


                file_path = rowResult.get("file_path").toString();

                // A blank or whitespace-only description hides the scroll view and shows the big
                // icon instead.
                if("".equals(rowResult.get("description").toString().trim())){

                    ScrollView scrollView = (ScrollView)  findViewById(R.id.scrollView);
                    scrollView.setVisibility(View.GONE);
                    ImageView ImageViewBigIcon = (ImageView) findViewById(R.id.ImageViewBigIcon);
                    ImageViewBigIcon.setVisibility(View.VISIBLE);
                }else{
                    TextView textViewDirector_title = (TextView) findViewById(R.id.textViewDirector_title);
                    textViewDirector_title.setText(rowResult.get("description").toString());
                }

                // manual_id is replaced by the row's rec_id. Later favorite, quality and position
                // updates all use this value.
                manual_id = Integer.valueOf(rowResult.get("rec_id").toString());



                // A stored quality overrides the default "Original" only when it is non-null and
                // non-empty.
                if(rowResult.get("pq") != null && !"".equals(rowResult.get("pq").toString())){
                    str_current_pq = rowResult.get("pq").toString();
                }


            }

            // The favorite icon's state follows favorite == 1.
            favorite = Integer.valueOf(rowResult.get("favorite").toString());
            CommonClass.setImageViewBackgroundByResource(imageView_favorite,R.drawable.action_bar_favorite_add,R.drawable.action_bar_favorite_non,1==favorite);


            // For recordings field_name is file_path, so the source path equals file_path.
            video_file_url = rowResult.get(field_name).toString();


            // The orientation is locked and the progress dialog is shown until the get_m_info
            // reply unlocks both in onHttpTaskCompleted. A cancel unlocks them through the
            // dialog's cancel listener.
            CommonClass.lockOrientation(this,videoLoading,getString(R.string.VIDEO_INFORMATION_LOADING));

            HashMap map = new HashMap();
            map.put("url","stream");
            map.put("act","get_m_info");
            map.put("src_path",video_file_url);
            executeHttpAsyncTack(map);
        }
    }
    public void OnImageViewVideoPlayClick(View v){
        //利用CommonClass.booRefreshGrid來重整我的最愛TAB
        CommonClass.booRefreshGrid = true;
        ImageView imageViewVideoPlay = (ImageView)  findViewById(R.id.imageViewVideoPlay);
        set_last_second_popupMenu(imageViewVideoPlay);

    }

    /**
     * The resume prompt appears only when MX Player is installed and last_second is positive.
     * Otherwise playback starts at once, still sending last_second as start when it is positive.
     * The button labels are swapped: the positive button, labelled NO, resets last_second to 0,
     * and the negative button, labelled YES, keeps the offset.
     */
    private void set_last_second_popupMenu(ImageView imageViewVideoPlay){
        if(CommonClass.isMXplayerInstalled(this)){
            if(last_second > 0){
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.RESUME_PLAYBACK_FROM)+ CommonClass.getVideoTimeFormat(last_second))
                        .setPositiveButton(getResources().getString(R.string.NO),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        last_second = 0;
                                        postOnImageViewVideoPlayClick();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.YES),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                postOnImageViewVideoPlayClick();
                            }
                        }).show();
            }else{
                postOnImageViewVideoPlayClick();
            }
        }else{
            postOnImageViewVideoPlayClick();
        }
    }
    private void postOnImageViewVideoPlayClick(){

        // The stream-create request gets a 70000 ms timeout. It goes back to 10000 ms when the
        // loading dialog is cancelled and when the player returns (onActivityResult); both paths
        // must keep that reset.
        MediaStationDefine.int_timeout = 70000;

        // For example, last_second 125 with quality 720p sends pq=720p, method=1 and start=125,
        // and mx_position stays 0. With Original the request has method=0 and start=125, and
        // mx_position becomes 125.
        HashMap map = new HashMap();
        map.put("url","stream");
        map.put("act","create");
        map.put("src_path",video_file_url);
        if("Original".equals(str_current_pq)){
            map.put("method","0");
        }else{
            map.put("pq",str_current_pq);
            map.put("method","1");
        }

        if(last_second > 0){
            map.put("start",last_second);
            if("Original".equals(str_current_pq)){
                mx_position = last_second;
            }
        }

        // StreamRunnable waits for the event service's "film ready", as in PlayerPreviewActivity.
        // This screen plays without subtitles, so it waits for none (an earlier screen's stay registered).
        MediaStationDefine.setSubArray(new int[0]);
        // The event listener starts before the create request goes out.
        CommonClass.startGetEvent(this, true);
        executeHttpAsyncTack(map);



        // The lock is released on a create failure, on the get_film reply, or when the user
        // cancels.
        CommonClass.lockOrientation(this,videoLoading,getString(R.string.VIDEO_LOADING));
    }

    public void onImageViewVideoDetialClick(View v){
        // The detail screen receives the source path under the key file_path.
        Intent intent = new Intent(this, VideoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file_path",video_file_url);
        intent.putExtras(bundle);
        this.startActivity(intent);

    }

    public void OnImageViewFavoriteClick(View v){
        //利用CommonClass.booRefreshGrid來重整我的最愛TAB
        CommonClass.booRefreshGrid = true;
        // Toggles between 0 and 1; any non-zero value becomes 0.
        if(favorite == 0){
            favorite = 1;
        }else{
            favorite = 0;
        }

        HashMap map = new HashMap();
        map.put("dataTable",video_type);
        map.put("manual_id",manual_id);
        map.put("favorite",favorite);

        // Local types update the database directly. Recordings first go to the server, and the
        // local row is written from the add or del tag reply.
        if("movie".equals(video_type))
            executeSQLAsyncTack(map,ProcessType.update_movie_favorite);
        else if("tvseries_detial".equals(video_type))
            executeSQLAsyncTack(map,ProcessType.update_tvseries_detial_favorite);
        else if("home_video".equals(video_type))
            executeSQLAsyncTack(map,ProcessType.update_home_video_favorite);
        else if("record_detial".equals(video_type)) {
            // A fresh map is built because the server request shares no keys with the database
            // map. Adding sends rec_id, while deleting sends rec_ids as a bracketed list, for
            // example "[42]" for rec_id 42.
            map = new HashMap();
            map.put("url","tv");
            if(favorite == 1) {
                map.put("act", "add_tag_video");
                map.put("rec_id", manual_id);
            }else{
                map.put("act", "del_tag_video");
                map.put("rec_ids", "[" + manual_id + "]");
            }
            map.put("tag_name", "looksgood_favorite_list");
            executeHttpAsyncTack(map);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The timeout is reset for every request code, not only VideoPlay.
        MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
        if (requestCode == ActivityResultCodeDefine.VideoPlay) {
            // Playback has ended, so the keep-stream stops and mx_position clears before the
            // result data is checked.
            streamRunnable.stopKeepStream();
            CommonClass.resetFilm();

            mx_position = 0;
            HashMap map;
            // With no result intent nothing is saved, and last_second keeps its previous value.
            if (data == null) {
                return;
            }


                map = new HashMap();
                // Each branch sends the old last_second along with the player's position (0 when
                // missing) and the current quality. The update reply supplies the new last_second,
                // for example this_second 300 from a player stopped at 300.
                if("movie".equals(video_type)){
                    map.put("dataTable",video_type);
                    map.put("manual_id",manual_id);
                    map.put("last_second",last_second);
                    map.put("this_second",data.getIntExtra("position", 0));
                    map.put("pq",str_current_pq);


                    executeSQLAsyncTack(map,ProcessType.update_movie_last_second);
                }else if("tvseries_detial".equals(video_type)){
                    map.put("dataTable",video_type);
                    map.put("manual_id",manual_id);
                    map.put("last_second",last_second);
                    map.put("this_second",data.getIntExtra("position", 0));
                    map.put("pq",str_current_pq);


                    executeSQLAsyncTack(map,ProcessType.update_tvseries_detial_last_second);
                }else if("home_video".equals(video_type)){
                    map.put("dataTable",video_type);
                    map.put("manual_id",manual_id);
                    map.put("last_second",last_second);
                    map.put("this_second",data.getIntExtra("position", 0));
                    map.put("pq",str_current_pq);


                    executeSQLAsyncTack(map,ProcessType.update_home_video_last_second);
                }else if("record_detial".equals(video_type)){
                    map.put("dataTable",video_type);
                    // Recordings are keyed by rec_id instead of manual_id.
                    map.put("rec_id",manual_id);
                    map.put("last_second",last_second);
                    map.put("this_second",data.getIntExtra("position", 0));
                    map.put("pq",str_current_pq);


                    executeSQLAsyncTack(map,ProcessType.update_record_detial_last_second);
                }



        }
    }

    @Override
    public void OnDownLoadComplete(DownLoadType dt, File[] downLoadFiles) {
        dt.ordinal();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate.
        outState.putInt("last_second", last_second);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        if(videoLoading != null)
            videoLoading.dismiss();
        super.onDestroy();
    }

    /**
     * Result code 1 returns the caller's scroll offset and pager page so it can restore its list.
     * Both back paths (leftImageOnclick, onBackPressed) set it before finishing.
     */
    private void setResultBack(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("scrollViewScrollY", scrollViewScrollY);
        bundle.putInt("viewPagerPosition", viewPagerPosition);
        intent.putExtras(bundle);
        setResult(1, intent);
    }
}
