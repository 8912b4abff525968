/*
 * Shows the details of one video and lets the user play, share, download or favorite it. The
 * group, media and type ids come from the launching intent, and onCreate immediately posts a
 * "get_m" request. Every request goes through executeHttpAsyncTack and comes back to
 * onHttpTaskCompleted, which branches on the action name and fills the views or updates the
 * favorite state. The action buttons reuse f_id, path and http_file_url, which are only set once
 * the get_m reply has been parsed. Cancelling the shared progress dialog records a time, and
 * replies to requests started before that time are dropped.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.HandlerWhatDefine;
import as.arc.aivideos.com.UtilitiesBlur;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnHttpTaskCompleted so each AsyncTaskHttpPost built with this activity as its
 * listener can hand its JSON reply back to onHttpTaskCompleted.
 */
public class VideoIndexDetialActivity extends DrawerBaseActivity implements OnHttpTaskCompleted {
    private ProgressDialog progressDialog;
    private ImageView img_main_poster;
    private ImageView img_favorite;
    private TextView txtTitle;
    private TextView txtYear;
    private TextView txtVideoLength;
    private TextView txtRating;
    private TextView txtDescription;
    private TextView txtWriter;
    private TextView txtDirector;
    private TextView txtGenre;
    private Context mContext;
    private String str_backdrop;
    private LinearLayout linearLayout_backdrop;
    private BitmapDrawable drawable_backdrop;
    /**
     * Time in milliseconds of the last dialog cancel or error retry; it starts at 0, so no reply
     * is filtered out until one of those happens.
     */
    private long break_http_time = 0;
    private ImageLoader imageLoader;
    /**
     * Full poster URL handed to the preview player; it stays "" when the reply has no main poster.
     */
    private String http_file_url = "";
    private FrameLayout frame_favorite;
    private FrameLayout frame_VideoDetial;
    private FrameLayout frame_Download;
    private FrameLayout frame_play_list;
    private FrameLayout frame_sharelink;
    /**
     * gp_id, m_id, m_type and ts_type are read once from the intent extras and sent unchanged with
     * every request.
     */
    private int gp_id;
    private int m_id;
    /**
     * f_id, lp_time and path are parallel arrays with one slot per entry of the reply's files
     * array, and they stay null until a get_m reply is parsed.
     */
    private int[] f_id;
    /**
     * Greater than -1 means the video is a favorite and holds that favorite's id, which del_favor
     * needs; -1 means it is not one.
     */
    private int fav_id;
    private int[] lp_time;
    private int m_type;
    private int ts_type;
    /**
     * Recreated for each get_m reply that has a backdrop, so the worker thread posts to the
     * handler built in the same reply.
     */
    private Handler mHandler;
    private String[] path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init sets mContext before findViews uses it for the ProgressDialog,
        // and setClickListeners needs those views and the dialog before getVideoData shows the
        // dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_index_detial);
        init();
        findViews();
        initToolbar();
        setClickListeners();
        getVideoData();
    }

    private void init() {
        mContext = this;
        // getExtras() must not be null, and getInt returns 0 for any key the intent does not
        // carry.
        gp_id = getIntent().getExtras().getInt("gp_id");
        m_id = getIntent().getExtras().getInt("m_id");
        m_type = getIntent().getExtras().getInt("m_type");
        ts_type = getIntent().getExtras().getInt("ts_type");
        imageLoader = new ImageLoader(mContext);
    }

    private void findViews() {
        // A single dialog is shared by every request, so one cancel affects whichever request is
        // in flight.
        progressDialog = new ProgressDialog(mContext);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtYear = (TextView) findViewById(R.id.txtYear);
        txtVideoLength = (TextView) findViewById(R.id.txtVideoLength);
        txtRating = (TextView) findViewById(R.id.txtRating);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtWriter = (TextView) findViewById(R.id.txtWriter);
        txtDirector = (TextView) findViewById(R.id.txtDirector);
        txtGenre = (TextView) findViewById(R.id.txtGenre);
        frame_favorite = (FrameLayout) findViewById(R.id.frame_favorite);
        frame_VideoDetial = (FrameLayout) findViewById(R.id.frame_VideoDetial);
        frame_Download = (FrameLayout) findViewById(R.id.frame_Download);
        frame_play_list = (FrameLayout) findViewById(R.id.frame_play_list);
        frame_sharelink = (FrameLayout) findViewById(R.id.frame_sharelink);
        img_main_poster = (ImageView) findViewById(R.id.img_main_poster);
        img_favorite = (ImageView) findViewById(R.id.img_favorite);

    }
    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title, icon and description are set before the base class gets the toolbar, and the
        // click listener is added after it.
        mToolbar.setTitle(R.string.BACK);
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back);
        mToolbar.setNavigationContentDescription(R.string.BACK);
        super.initToolbar();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back navigation just closes this screen.
                finish();
            }
        });
    }

    private void setClickListeners() {

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog (for example with the back key) does not stop the request,
                // it only makes onHttpTaskCompleted drop any reply whose start_time is earlier
                // than this stamp.
                break_http_time = System.currentTimeMillis();
            }

        });
        img_main_poster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the poster URL and the file arrays from the last get_m reply; if tapped
                // before that reply, f_id and path are still null.
                CommonClass.startPlayerPreviewActivity(mContext, gp_id,
                        m_id, ts_type, f_id, path, http_file_url);

            }
        });
        frame_VideoDetial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of these buttons forwards the parsed file data to a CommonClass helper, so
                // they depend on the get_m reply in the same way.
                CommonClass.startVideoDetailActivity(mContext, path);
            }
        });
        frame_play_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonClass.startPlayListActivity(mContext, gp_id, m_id);
            }
        });
        frame_sharelink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonClass.addShareLinkByMedia(mContext, gp_id, m_id, f_id,path);
            }
        });
        frame_Download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonClass.startDownload(mContext, path, progressDialog);
            }
        });
        img_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
                // Request parameters: "url" and "act" pick the server call, and the reply handler
                // branches on the same act names.
                HashMap map = new HashMap();
                map.put("url", "index");
                // The current state decides the call: with fav_id 12 a tap sends del_favor with
                // fav_id 12, and with fav_id -1 it sends add_favor with the group and media ids.
                if (fav_id > -1) {
                    map.put("act", "del_favor");
                    map.put("fav_id", fav_id);
                    map.put("m_type", m_type);
                } else {
                    map.put("act", "add_favor");
                    map.put("gp_id", gp_id);
                    map.put("m_id", m_id);
                    // ts_type is sent only when it is 0 or 1; any other value, such as the 0
                    // default becoming 2 in a caller, leaves the key out.
                    if ((ts_type==0)||(ts_type==1)) {
                        map.put("ts_type", ts_type);
                    }
                }
                executeHttpAsyncTack(map);
            }
        });
    }

    private void getVideoData() {

        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        // Asks for the full media record; the reply arrives with action "get_m".
        HashMap map = new HashMap();
        map.put("url", "index");
        map.put("act", "get_m");
        map.put("gp_id", gp_id);
        if ((ts_type==0)||(ts_type==1)) {
            map.put("ts_type", ts_type);
        }
        map.put("m_id", m_id);
        map.put("content", 1);
        executeHttpAsyncTack(map);
    }

    @Override
    public void onHttpTaskCompleted(JSONObject result, String action,
                                    long start_time, HashMap map) {
        try {

            // The dialog is dismissed before the staleness check, so even a dropped reply still
            // closes it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Responses to requests started before the last cancel are ignored
            if (break_http_time <= start_time) {
                // On the exception status the user can retry, which re-sends the same parameter
                // map, or exit through CommonClass.exit.
                if (result.getInt("ret") == MediaStationDefine.int_http_exception_status) {
                    String error_msg = CommonClass.set_exception_status_msg(
                            result.getString("msg"), (Activity) mContext);
                    new AlertDialog.Builder(mContext)
                            .setMessage(error_msg)
                            .setPositiveButton(
                                    getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            executeHttpAsyncTack(map);
                                            // Stamping the time here makes replies to any earlier
                                            // requests be ignored.
                                            break_http_time = System.currentTimeMillis();
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(R.string.LOGOUT),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonClass.exit(mContext);
                                        }
                                    }).show();
                } else if (CommonClass.booReLogin(result.getString("msg"))) {
                    // A reply that calls for a new login shows a dialog that cannot be dismissed,
                    // and its only button exits.
                    new AlertDialog.Builder(mContext)
                            .setMessage(
                                    getResources().getString(
                                            R.string.SERVER_LOGOUT))
                            .setCancelable(false)
                            .setPositiveButton(
                                    getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            CommonClass.exit(mContext);
                                        }
                                    }).show();
                } else {
                    // For get_m, "msg" is the media object, and every field below is read from it.
                    if ("get_m".equals(action)) {
                        txtTitle.setText(result.getJSONObject("msg").getString(
                                "title"));
                        // Only the part before the first space is kept, so a date followed by a
                        // time shows just the date.
                        txtYear.setText(result.getJSONObject("msg").getString(
                                "release_datetime").split(" ")[0]);
                        // Rating is optional and shown only when above zero, rounded half up: 7.5
                        // shows 8 and 7.4 shows 7.
                        if (result.getJSONObject("msg").has("rating")&&
                                result.getJSONObject("msg").getDouble("rating")>0)
                            txtRating.setText(String.valueOf(Math.round((result.getJSONObject("msg").getDouble("rating")))));
                        String str_main_poster = CommonClass.get_main_poster(result
                                .getJSONObject("msg").getJSONObject(
                                        "main_poster"));
                        if (!"".equals(str_main_poster)) {
                            // The URL is the server base, then the port part, then the relative
                            // poster path; the same form is used for the backdrop.
                            http_file_url = CommonClass.get_str_http_url(mContext) + MediaStationDefine.getChromecastPortCheck(mContext)
                                    + str_main_poster;

                            imageLoader.DisplayImage(http_file_url,
                                    img_main_poster);
                        }
                        String main_backdrop = "";
                        // main_backdrop itself must be present, since getJSONObject throws if it
                        // is missing; only its thumb is used.
                        if (result.getJSONObject("msg")
                                .getJSONObject("main_backdrop").has("thumb")) {
                            main_backdrop = result.getJSONObject("msg")
                                    .getJSONObject("main_backdrop")
                                    .getString("thumb");
                        }
                        linearLayout_backdrop = (LinearLayout) findViewById(R.id.linearLayout_backdrop);

                        // Without a thumb the view falls back to the plain detial_back color and
                        // no download starts.
                        if (!"".equals(main_backdrop)) {
                            str_backdrop = CommonClass.get_str_http_url(mContext) + MediaStationDefine.getChromecastPortCheck(mContext)
                                    + main_backdrop;
                            // Blurs the downloaded backdrop on the UI thread once the loader thread is done
                            mHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The loader thread below sets the same what.
                                    if (msg.what == HandlerWhatDefine.videoIndexDetialActivity) {
                                        // A null drawable or bitmap means the download failed, so
                                        // the plain color is used instead.
                                        if (drawable_backdrop == null
                                                || drawable_backdrop.getBitmap() == null) {
                                            CommonClass
                                                    .setViewBackground(
                                                            linearLayout_backdrop,
                                                            CommonClass
                                                                    .getViewDrawable(
                                                                            mContext,
                                                                            R.color.detial_back));
                                        } else {
                                            // The downloaded bitmap is blurred with radius
                                            // argument 30 and replaces the unblurred drawable.
                                            drawable_backdrop = new BitmapDrawable(
                                                    getResources(),
                                                    UtilitiesBlur
                                                            .doBlur(drawable_backdrop
                                                                            .getBitmap(),
                                                                    30, false));
                                            CommonClass
                                                    .setViewBackground(
                                                            linearLayout_backdrop,
                                                            drawable_backdrop);
                                            // Alpha 50 of 255 draws the blurred backdrop at about
                                            // 20% opacity.
                                            linearLayout_backdrop
                                                    .getBackground().setAlpha(
                                                            50);
                                        }
                                    }
                                    super.handleMessage(msg);
                                }

                            };
                            // The backdrop is fetched off the calling thread, and the handler
                            // reads drawable_backdrop only after this thread has sent its message.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    drawable_backdrop = CommonClass.getBitmapFromURL(mContext,
                                            str_backdrop, 2);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = HandlerWhatDefine.videoIndexDetialActivity;
                                    msg.sendToTarget();
                                }
                            }).start();

                        } else
                            CommonClass.setViewBackground(linearLayout_backdrop
                                    , CommonClass
                                            .getViewDrawable(
                                                    mContext,
                                                    R.color.detial_back));
                        txtDescription.setText(result.getJSONObject("msg")
                                .getString("description"));
                        String directors = "";
                        // Names are joined with a comma after each one, so directors A and B give
                        // "A,B,"; directors and writers must be present or the parse stops.
                        for (int i = 0; i < result.getJSONObject("msg")
                                .getJSONArray("directors").length(); i++) {
                            directors += result.getJSONObject("msg")
                                    .getJSONArray("directors")
                                    .getJSONObject(i).getString("name") + ",";
                        }
                        txtDirector.setText(getString(R.string.DIRECTOR) + ":"
                                + directors);
                        String writers = "";
                        for (int i = 0; i < result.getJSONObject("msg")
                                .getJSONArray("writers").length(); i++) {
                            writers += result.getJSONObject("msg")
                                    .getJSONArray("writers").getJSONObject(i)
                                    .getString("name") + ",";
                        }
                        txtWriter.setText(getString(R.string.WRITER) + ":"
                                + writers);

                        // Genres are optional, and when they are absent the genre text keeps its
                        // layout default.
                        if (result.getJSONObject("msg").has("genres")) {
                            String genres = "";
                            for (int i = 0; i < result.getJSONObject("msg")
                                    .getJSONArray("genres").length(); i++) {
                                genres += result.getJSONObject("msg")
                                        .getJSONArray("genres").getJSONObject(i)
                                        .getString("name") + ",";
                            }
                            txtGenre.setText(getString(R.string.GENRE) + ":"
                                    + genres);
                        }

                        // Index i refers to the same file in all three arrays, and their length
                        // equals the files array length, which can be 0.
                        f_id = new int[result.getJSONObject("msg").getJSONArray(
                                         "files").length()];
                        lp_time = new int[result.getJSONObject("msg")
                                .getJSONArray("files").length()];

                        path = new String[result.getJSONObject("msg")
                                .getJSONArray("files").length()];
                        for (int i = 0; i < result.getJSONObject("msg")
                                .getJSONArray("files").length(); i++) {
                            f_id[i] = result.getJSONObject("msg")
                                    .getJSONArray("files").getJSONObject(i)
                                    .getInt("id");
                            lp_time[i] = result.getJSONObject("msg")
                                    .getJSONArray("files").getJSONObject(i)
                                    .getInt("lp_time");
                            path[i] = result.getJSONObject("msg")
                                    .getJSONArray("files").getJSONObject(i)
                                    .getString("file_path");
                        }
                        // The fav_id from the server drives the icon: any value above -1 shows the
                        // added star.
                        fav_id = result.getJSONObject("msg").getInt("fav_id");
                        img_favorite
                                .setImageResource((fav_id > -1) ? R.drawable.action_bar_favorite_add
                                        : R.drawable.action_bar_favorite_non);
                        // A duration is shown only for exactly one file; with several files the
                        // length text is left unchanged.
                        if (result.getJSONObject("msg").getJSONArray("files").length() == 1) {
                            txtVideoLength
                                    .setText(CommonClass.getVideoTimeFormat(result
                                            .getJSONObject("msg").getJSONArray(
                                                    "files").getJSONObject(0)
                                            .getInt("duration")));
                        }
                    } else if ("add_favor".equals(action)) {
                        // The new favorite's id is stored so the next tap sends del_favor for it.
                        fav_id = result.getJSONObject("msg").getInt("fav_id");
                        img_favorite
                                .setImageResource(R.drawable.action_bar_favorite_add);
                    } else if ("del_favor".equals(action)) {
                        // Resetting to -1 makes the next tap send add_favor.
                        fav_id = -1;
                        img_favorite
                                .setImageResource(R.drawable.action_bar_favorite_non);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing key or wrong type stops the update at that point, so views set earlier
            // keep their new values and later ones stay unchanged.
            Log.e("Detial JSON", e.getMessage());
        }

    }

    @Override
    public void executeHttpAsyncTack(HashMap map) {
        // A new task is built for every call, with this activity as the completion listener.
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext,
                this);
        asyncTaskHttpPost.execute(map);
    }

    @Override
    protected void onStop() {
        // Closing the dialog on stop keeps it from staying open behind a screen that is no longer
        // visible.
        if (progressDialog != null) {

            progressDialog.dismiss();
        }
        super.onStop();
    }

}
