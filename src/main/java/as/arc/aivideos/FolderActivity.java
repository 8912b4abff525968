/*
 * Lets the user browse the media server's shares as a folder list with a clickable path bar, and
 * sends a tapped video to a cast session or an external player. The work runs as asynchronous
 * steps: each AsyncTaskHttpPost reply comes back through onHttpTaskCompleted, keyed by its act
 * string, and each AsyncTaskSQLProcess result comes back through onSQLTaskComplete, keyed by its
 * ProcessType; each handler then sends the next request. The static path, selectPhysicalPath and
 * FolderItem.str_current_file_path carry the current folder and file between these steps and the
 * adapter. ProgressDialogPreload is shown and released across the steps, and scroll offsets for
 * each folder are kept in a static map.
 */
package as.arc.aivideos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.SambaFileAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.AlphanumComparator;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.DownLoadType;
import as.arc.aivideos.com.DownloadAsync;
import as.arc.aivideos.com.OnDownLoadComplete;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.FolderItem;
import as.arc.aivideos.item.SambaFile;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.StreamRunnable;
import as.arc.aivideos.refplayer.CastModelActivity;
import as.arc.aivideos.refplayer.ChromeCastDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

/**
 * Lists samba folders from the media server and plays, casts, downloads or converts the files. A
 * reload runs in four chained steps: clear the folder table, fetch the server listing, insert it,
 * then query and draw it. Playback also runs in steps: get_m_info, create, the stream runnable,
 * get_subtitle, get_film, then the player.
 * This is the media explorer of side-menu slot 11 too (the menu's "Folder2Activity"). The rows are
 * drawn by SambaFileAdapter, written for that screen: its file and folder menus (quality, detail,
 * download, conversion in several qualities) and its picture viewer act here; taps on folders and
 * videos stay this screen's own.
 */
public class FolderActivity extends CastModelActivity
        implements
        OnHttpTaskCompleted, OnSQLTaskComplete, TopLayoutOnClick, OnDownLoadComplete {

    private Context mContext;
    /**
     * Only ever assigned here, so every redraw through resetLayout queries with name-ascending
     * order, and the draw code puts folders before files.
     */
    private ProcessType currentProcessType = ProcessType.get_folder_order_by_name_asc;
    /**
     * One dialog is shared by the reload chain, the playback chain, SambaFileAdapter and
     * DownloadAsync. Its cancel listener, set in onCreate, is what aborts a running playback
     * chain.
     */
    private ProgressDialog ProgressDialogPreload;
    /**
     * Maps a folder path to the ScrollView's scrollY when that folder was last left. It is static,
     * so it outlives a recreated activity; the draw step reads it to restore the position and
     * scrolls to the top when the path has no entry.
     */
    private static HashMap map_scroll_to = new HashMap();
    private ImageView imgSearch;
    private EditText txtSearch;
    /**
     * The folder listed (share-relative, "" for the shares). Static, like selectPhysicalPath,
     * isGetPq and int_selection, because SambaFileAdapter writes them as FolderActivity.*. onCreate
     * starts again at the root.
     */
    public static String path = "";
    /**
     * Time of the last user cancel. Replies whose request time is earlier are dropped at the top
     * of onHttpTaskCompleted; at 0 no reply with a non-negative time is dropped.
     */
    private long break_http_time = 0;
    private Uri[] arrUrlSubtitle;
    /**
     * Sorted qualities from the latest quality-mode get_m_info reply. The dialog's click listener
     * reads this field at click time and indexes it with the chosen row.
     */
    private String[] STRArr_Pq_available;
    /**
     * Physical path of the file last tapped, or whose menu SambaFileAdapter opened.
     */
    public static String selectPhysicalPath = "";
    private String tempStrTxtSearch = "";// restored from savedInstanceState
    /**
     * Cleared in onPause and set in onResume. The delete_table step checks it so the loading
     * dialog is not shown while the screen is paused.
     */
    private boolean isActivityActive = true;
    /**
     * Set by the file menu's quality item: the next get_m_info reply shows the choice instead of
     * playing.
     */
    public static boolean isGetPq = false;
    /**
     * Row of the folder SambaFileAdapter opened; only the adapter writes it.
     */
    public static int int_selection;
    /**
     * Replaced on every draw. Its lisSambaFileLocal holds the rows now on screen, and the quality
     * branch of get_m_info searches that list.
     */
    private SambaFileAdapter sambaFileAdapter;
    /**
     * Never set to false here, so each quality choice is stored for the file through
     * FolderItem.set_pq.
     */
    private boolean booIsLifeTrans = true;

    /**
     * This first instance is never started. The create reply starts a new runnable on its own
     * thread only while isRun is false, and cancel, playback start and redraw all clear isRun.
     */
    private StreamRunnable streamRunnable = new StreamRunnable(this, this,
            true);

    /**
     * True from an up-level request until the redrawn list is shown. While it is true, further
     * setUpLevel calls do nothing; a dialog cancel during that time only clears it and does not
     * abort network work.
     */
    private boolean booBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        mContext = this;
        // A fresh start always lists the shares. A recreated activity takes the saved folder and
        // search text from the bundle instead.
        path = "";

        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            tempStrTxtSearch = savedInstanceState.getString("txtSearch");
        }

        ProgressDialogPreload = new ProgressDialog(this);
        CommonClass.lockOrientation(this, ProgressDialogPreload,
                getString(R.string.LOADING));

        ProgressDialogPreload.setOnCancelListener(new DialogInterface
                .OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // A cancel while going up a level consumes the booBack flag and does not run the
                // abort steps below.
                if (booBack) {
                    booBack = false;
                } else {

                    // Undoes the 70000 timeout that postOnImageViewVideoPlayClick sets for
                    // playback.
                    MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
                    CommonClass.unlockOrientation(FolderActivity.this);
                    Toast.makeText(FolderActivity.this, getString(R
                            .string
                            .NETWORK_CANCEL), Toast.LENGTH_LONG).show();

                    // Marks the cancel moment, so replies to requests sent before it are ignored.
                    // Any listing or playback step already in flight therefore stops acting.
                    break_http_time = System.currentTimeMillis();
                    streamRunnable.isRun = false;

                    CommonClass.resetFilm();
                    streamRunnable.stopKeepStream();
                }

            }
        });

        // boo_start is true so no scroll offset is saved for the previous path, which the first
        // load does not have.
        setPathAndReload(path, true);

        initOptionsMenu();

        // The get_config reply fills the converter qualities and output formats that
        // SambaFileAdapter's conversion dialogs offer.
        HashMap map_config = new HashMap();
        map_config.put("url", "stream");
        map_config.put("act", "get_config");
        executeHttpAsyncTack(map_config);


    }

    /**
     * Dispatches each server reply on its act string; most branches end by sending the next
     * request of their chain. A JSONException anywhere is logged, and the rest of that branch is
     * skipped.
     */
    @Override
    public void onHttpTaskCompleted(JSONObject jSONObject, String
            act, long time, HashMap hashMapCache) {

        try {

            // Runs before any branch, so a stale reply or one with ret 777 never reaches the
            // dispatch, whatever its act.
            if (break_http_time > time || jSONObject
                    .getInt("ret") == 777) {
                return;
            }

            if ("get_samba_file_list".equals(act)) {

                // Builds the insert payload: "dataTable" names the table, and the entries are
                // keyed by Integer index 0..n-1 in server order.
                HashMap map = new HashMap();
                HashMap map_file_list;
                map.put("dataTable", "folder");

                for (int i = 0; i < jSONObject.getJSONObject
                        ("msg")
                        .getJSONArray
                                ("data").length(); i++) {

                    map_file_list = new HashMap();

                    JSONObject jSONObjectFileList = jSONObject
                            .getJSONObject("msg")
                            .getJSONArray
                                    ("data").getJSONObject(i);


                    map_file_list.put("filename",
                            jSONObjectFileList.getString
                                    ("filename"));
                    map_file_list.put("file_path",
                            jSONObjectFileList.getString
                                    ("file_path"));
                    map_file_list.put("physical_path",
                            jSONObjectFileList.getString
                                    ("physical_path"));

                    // Normalises is_dir to 0 or 1; for example a server value of 2 is stored as 1
                    // and treated as a folder.
                    map_file_list.put("is_dir",
                            jSONObjectFileList.getLong("is_dir") == 0 ? 0 :
                                    1);

                    map_file_list.put("file_size",
                            jSONObjectFileList.getLong(
                                    "file_size"));

                    String str_modify_time = jSONObjectFileList
                            .getString
                                    ("modify_time");

                    // An empty modify_time leaves the key out; otherwise the string becomes
                    // seconds through CommonClass.getSecondFromString.
                    if (!"".equals(str_modify_time)) {

                        map_file_list.put("modify_time",
                                CommonClass
                                        .getSecondFromString
                                                (str_modify_time));

                    }

                    map.put(i, map_file_list);

                    // Only files (is_dir 0) are registered with FolderItem under their file_path,
                    // and a path already present is not added twice. The quality and resume
                    // lookups use that key.
                    if (jSONObjectFileList.getLong("is_dir") == 0
                            && !FolderItem.has(jSONObjectFileList.getString
                            ("file_path")))
                        FolderItem.put(jSONObjectFileList
                                .getString("file_path"));

                }
                // Its completion, insert_folder, runs resetLayout, which queries the table and
                // draws it.
                executeSQLAsyncTack(map, ProcessType.insert_folder);
            } else if ("get_m_info".equals(act)) {

                if (jSONObject.getInt("ret") == 200) {

                    // isGetPq marks a get_m_info sent from the resolution menu item. Its response
                    // shows a choice dialog instead of starting playback, and the flag is cleared
                    // so the next get_m_info plays.
                    if (isGetPq) {

                        isGetPq = false;
                        // The adapter's menu sets only selectPhysicalPath; FolderItem is keyed by
                        // the row's file_path.
                        for (SambaFile sambaFile : sambaFileAdapter.lisSambaFileLocal) {
                            // If no row matches, str_current_file_path keeps its earlier value. If
                            // several match, the last one wins.
                            if (sambaFile.physical_path.equals(selectPhysicalPath)) {
                                FolderItem.str_current_file_path = sambaFile.file_path;
                            }
                        }
                        JSONArray JSONArr_Pq_available = jSONObject.getJSONObject
                                ("msg").getJSONObject("video").getJSONArray
                                ("pq_available");

                        STRArr_Pq_available = new String[JSONArr_Pq_available
                                .length()];

                        for (int i = 0; i < STRArr_Pq_available.length; i++) {
                            STRArr_Pq_available[i] =
                                    JSONArr_Pq_available.getString(i);
                        }

                        STRArr_Pq_available = CommonClass
                                .sortPq(STRArr_Pq_available);

                        LayoutInflater inflater = (LayoutInflater) this
                                .getSystemService(Context
                                        .LAYOUT_INFLATER_SERVICE);

                        // Preselects the stored quality of the file. When none of the offered
                        // values equals it, row 0 of the sorted list is checked.
                        int iSelect = 0;

                        for (int i = 0; i < STRArr_Pq_available.length; i++) {
                            if (FolderItem.get_pq(
                                    FolderItem.str_current_file_path)
                                    .equals(STRArr_Pq_available[i])) {
                                iSelect = i;
                                break;
                            }
                        }

                        final CharSequence[] items = STRArr_Pq_available;

                        new AlertDialog.Builder(new ContextThemeWrapper
                                (this, android.R.style
                                        .Theme_Dialog))
                                .setTitle(R.string.RESOLUTION)
                                .setSingleChoiceItems(items, iSelect,
                                        new
                                                DialogInterface
                                                        .OnClickListener
                                                        () {
                                            @Override
                                            public void onClick(DialogInterface
                                                                        dialog, int
                                                                        item) {

                                                if (booIsLifeTrans) {
                                                    FolderItem.set_pq
                                                            (FolderItem
                                                                    .str_current_file_path,
                                                                    STRArr_Pq_available[item]);
                                                }
                                                // The choice also goes to ChromeCastDefine.pq. The
                                                // update_folder_pq completion then calls
                                                // prePostOnImageViewVideoPlayClick, so picking a
                                                // quality starts playback at that quality.
                                                ChromeCastDefine
                                                        .pq = STRArr_Pq_available[item];

                                                HashMap map =
                                                        new
                                                                HashMap();
                                                map.put("dataTable",
                                                        "folder");
                                                map.put("filename",
                                                        FolderItem
                                                                .str_current_file_path);
                                                map.put("pq",
                                                        STRArr_Pq_available[item]);
                                                executeSQLAsyncTack(map,
                                                        ProcessType
                                                                .update_folder_pq);

                                            }
                                        }).show();

                        // Quality mode sends no create request, so playback starts only from the
                        // dialog choice.
                        return;

                    }

                    int
                            intSubtitleCount = jSONObject.getJSONObject("msg")
                            .getJSONArray("subtitle").length();

                    CommonClass.resetFilm();

                    // Create request for the tapped file at its stored quality. A stored resume
                    // second above 0 is sent as "start"; for example 125 sends start 125, and 0
                    // leaves the key out.
                    HashMap maps = new HashMap();
                    maps.put("url", "stream");
                    maps.put("act", "create");
                    maps.put("src_path", selectPhysicalPath);
                    maps.put("pq", FolderItem.get_pq(FolderItem
                            .str_current_file_path));

                    if (mCastManager
                            .isConnected()) {

                        // The .vtt external subtitle format is requested only while a cast session
                        // is connected.
                        maps.put("ext_sub_format", ".vtt");
                    }

                    if (FolderItem.get_last_second(FolderItem.str_current_file_path) > 0) {
                        maps.put("start", FolderItem.get_last_second
                                (FolderItem.str_current_file_path));
                    }

                    // StreamRunnable waits for the event service's "film ready", as in
                    // PlayerPreviewActivity. This screen waits for no subtitles (as on a fresh
                    // start); those Play settings registered for its last file would never come.
                    MediaStationDefine.setSubArray(new int[0]);
                    CommonClass.startGetEvent(this, true);
                    executeHttpAsyncTack(maps);

                } else {
                    Toast.makeText(FolderActivity.this,
                            getResources().getString(R
                                    .string.VIDEO_INFORMATION_FAIL), Toast.LENGTH_LONG).show();
                }

            } else if ("create".equals(act)) {

                // Keeps the stream_id through MediaStationDefine.setstream_id, where get_film
                // reads it back. A new StreamRunnable thread starts only if the current one has
                // isRun false, so one running runnable is not joined by a second.
                if (jSONObject.getInt("ret") == 200) {

                    MediaStationDefine.setstream_id(FolderActivity.this, jSONObject
                            .getJSONObject("msg")
                            .get("stream_id").toString());

                    if (mCastManager.isConnected()) {
                    }

                    if (!streamRunnable.isRun) {

                        streamRunnable = new StreamRunnable(this, this,
                                true);
                        new Thread(streamRunnable).start();

                    }

                } else {
                    Toast.makeText(FolderActivity.this,
                            getResources().getString(R
                                    .string.VIDEO_CREATE_FAIL), Toast.LENGTH_LONG).show();
                }

            } else if ("get_subtitle".equals(act)) {

                // get_film is requested only when MediaStationDefine.intFileFinish equals 7; with
                // any other value this reply sends nothing further. resetFilm below runs in both
                // cases.
                if (MediaStationDefine.intFileFinish == 7) {

                    HashMap map = new HashMap();
                    map.put("url", "stream");
                    map.put("act", "get_film");
                    map.put("stream_id", MediaStationDefine.getstream_id(FolderActivity.this));
                    executeHttpAsyncTack(map);

                    if (mCastManager.isConnected()) {
                    }
                }

                CommonClass.resetFilm();

            } else if ("get_film".equals(act)) {

                // The loading dialog is released before ret is checked, so a failed reply also
                // unblocks the screen.
                CommonClass.unlockOrientation(FolderActivity.this,
                        ProgressDialogPreload);

                if (jSONObject.getInt("ret") == 200) {

                    Log.e("jSONObject", jSONObject.toString());

                    // Asks the passcode lock for its extended timeout before control passes to a
                    // player.
                    AppLockManager.getInstance().setExtendedTimeout();

                    // The URL is the http prefix, then the port string from getDefaultPortCheck,
                    // then msg.path. For "Original" quality the port string comes from
                    // getChromecastPortCheck instead.
                    String http_file_url = CommonClass.get_str_http_url
                            (this) + MediaStationDefine.getDefaultPortCheck(mContext) + jSONObject
                            .getJSONObject("msg").get("path");

                    if ("Original".equals(FolderItem.get_pq
                            (FolderItem.str_current_file_path))) {
                        http_file_url = CommonClass.get_str_http_url
                                (this) +
                                MediaStationDefine.getChromecastPortCheck(mContext) +
                                jSONObject.getJSONObject
                                        ("msg").getString("path");
                    }

                    if (mCastManager.isConnected()) {

                        // Casting passes the stored quality and resume second with the URL,
                        // together with arrUrlSubtitle.
                        CommonClass.castPlay(http_file_url, mCastManager, this,
                                selectPhysicalPath, FolderItem.get_pq
                                        (FolderItem.str_current_file_path), FolderItem
                                        .get_last_second(FolderItem.str_current_file_path),
                                arrUrlSubtitle);
                    } else {

                        if (CommonClass.isMXplayerInstalled(this)) {

                            // Only "Original" quality seeks the player to the resume second. A
                            // transcoded stream was already created with "start", so it plays from
                            // position 0. For example, with a stored second of 600 the original
                            // file opens at 600, while the transcode opens at 0 of a stream that
                            // begins at 600.
                            int mx_position = 0;
                            if ("Original".equals(FolderItem.get_pq(FolderItem
                                    .str_current_file_path))) {
                                mx_position = FolderItem.get_last_second
                                        (FolderItem.str_current_file_path);
                            }
                            CommonClass.VideoPlay(this, http_file_url,
                                    arrUrlSubtitle, mx_position, ActivityResultCodeDefine.VideoPlay);
                        } else {
                            // Without the player that CommonClass.isMXplayerInstalled checks for,
                            // the URL is played without subtitles, and no resume position is
                            // passed.
                            CommonClass.VideoPlayNoSubTitle(this,
                                    http_file_url, ActivityResultCodeDefine.VideoPlay);

                        }

                    }

                    // Saves this folder's scroll offset before the player opens, so the redraw in
                    // onActivityResult returns to the same row.
                    map_scroll_to.put(path, ((ScrollView) findViewById(R
                            .id.scrollView)).getScrollY());


                } else {

                    // A failed get_film ends the kept stream, releases the dialog and tells the
                    // user that creation failed.
                    streamRunnable.stopKeepStream();
                    CommonClass.unlockOrientation(FolderActivity.this,
                            ProgressDialogPreload);
                    Toast.makeText(FolderActivity.this,
                            getResources().getString(R
                                    .string.VIDEO_CREATE_FAIL), Toast.LENGTH_LONG).show();
                }
            } else if ("stop".equals(act)) {

                Log.e("call stop 2 ", CommonClass
                        .getTime());

            } else if ("get_config".equals(act)) {

                // The converter dialogs (SambaFileAdapter) offer these qualities and formats.
                JSONArray pqs = jSONObject.getJSONObject("msg").getJSONArray("converter_pq_available");
                JSONArray formats = jSONObject.getJSONObject("msg").getJSONArray("output_format");
                String[] arrPq = new String[pqs.length()];
                for (int i = 0; i < arrPq.length; i++)
                    arrPq[i] = pqs.getString(i);
                String[] arrFormat = new String[formats.length()];
                for (int i = 0; i < arrFormat.length; i++)
                    arrFormat[i] = formats.getString(i);
                // Both arrays are stored through MediaStationDefine with this context. A reply
                // missing either key throws before this step, so nothing is stored.
                MediaStationDefine.set_converter_pq_available(this, arrPq);
                MediaStationDefine.set_output_format(this, arrFormat);
            }

        } catch (JSONException e) {
            Log.e("Folder JSONException", e.getMessage());
        }

    }

    /**
     * A new AsyncTaskHttpPost is created for each call. Several requests can run at once, and each
     * reply comes back through onHttpTaskCompleted with its act.
     */
    @Override
    public void executeHttpAsyncTack(HashMap map) {

        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
        asyncTaskHttpPost.execute(map);

    }

    /**
     * Runs each table step's next action by ProcessType; types with no case do nothing.
     */
    @Override
    public void onSQLTaskComplete(Object objResult, ProcessType
            processType) {

        switch (processType) {

            case delete_table:
                // Shows the loading dialog for the listing unless it is already showing or the
                // screen is paused.
                if (!ProgressDialogPreload.isShowing() && isActivityActive)
                    CommonClass.lockOrientation(this, ProgressDialogPreload,
                            getString(R.string.LOADING));

                HashMap map_get_samba_file_list = new HashMap();
                map_get_samba_file_list.put("url", "system");
                map_get_samba_file_list.put("act", "get_samba_file_list");
                // At the root (path "") no "path" key is sent, and the reply lists the shares.
                // Otherwise the folder path, for example "/music", is sent.
                if (!"".equals(path)) {
                    map_get_samba_file_list.put("path", path);
                }
                executeHttpAsyncTack(map_get_samba_file_list);
                break;

            case insert_folder:
                resetLayout();
                break;

            // SambaFileAdapter's download item asks for the queued downloads of this host first.
            case get_download:
                // objResult holds the queued download rows. A row whose physical_path equals
                // selectPhysicalPath stops the download with a toast; otherwise DownloadAsync is
                // run for the selected file.
                for (Map<String, Object> row : (List<Map<String, Object>>) objResult) {
                    if (selectPhysicalPath.equals(row.get("physical_path"))) {
                        Toast.makeText(this, getString(R.string.scr2_download_queued),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                new DownloadAsync(this, selectPhysicalPath, ProgressDialogPreload).run();
                break;

            case update_folder_pq:
                prePostOnImageViewVideoPlayClick();
                break;

            // All six ordering types draw the list. Only the two name orders are re-sorted here
            // into folders then files; the size and date orders keep the row order of objResult.
            case get_folder_order_by_name:
            case get_folder_order_by_name_asc:
            case get_folder_order_by_size:
            case get_folder_order_by_size_asc:
            case get_folder_order_by_date:
            case get_folder_order_by_date_asc:

                List<Map<String, Object>> maps = (List<Map<String, Object>>)
                        objResult;

                // Starts as descending, and name-ascending switches it. With ascending, folders
                // come first in ascending name order, followed by the files in the same order.
                AlphanumComparator.sort_type name_sort_type =
                        AlphanumComparator.sort_type
                                .sort_name_desc;

                if (processType == ProcessType.get_folder_order_by_name_asc
                        || processType == ProcessType
                        .get_folder_order_by_name) {

                    if (processType == ProcessType
                            .get_folder_order_by_name_asc) {
                        name_sort_type = AlphanumComparator.sort_type
                                .sort_name_asc;
                    } else if (processType == ProcessType
                            .get_folder_order_by_name) {
                        name_sort_type = AlphanumComparator.sort_type
                                .sort_name_desc;
                    }

                    List<Map<String, Object>> maps_dir = new
                            ArrayList
                                    <Map<String, Object>>();
                    List<Map<String, Object>> maps_file = new
                            ArrayList
                                    <Map<String, Object>>();

                    for (int i = 0; i < maps.size(); i++) {
                        // is_dir arrives as an object and is compared through its string form; 1
                        // puts the row in the folder list.
                        if (1 == Integer
                                .valueOf(maps.get(i).get("is_dir")
                                        .toString())) {
                            maps_dir.add(maps.get(i));
                        } else {
                            maps_file.add(maps.get(i));
                        }
                    }

                    AlphanumComparator cmp = new AlphanumComparator
                            (AlphanumComparator
                                    .sort_for
                                    .folder,
                                    name_sort_type);

                    // folders first, then files
                    Collections.sort(maps_dir, cmp);
                    Collections.sort(maps_file, cmp);
                    maps_dir.addAll(maps_file);
                    maps = maps_dir;
                }

                LinearLayout linearLayoutContent = (LinearLayout)
                        findViewById
                                (R.id.linearLayoutContent);
                LinearLayout linearLayoutBar = (LinearLayout) findViewById
                        (R.id
                                .linearLayoutBar);

                // Both the rows and the path bar are rebuilt from scratch on each draw. Without
                // this, the views from earlier draws would stay on screen.
                linearLayoutContent.removeAllViews();
                linearLayoutBar.removeAllViews();

                // top layout
                final FrameLayout frameLayoutBackUp
                        = (FrameLayout)
                        findViewById(R.id.frameLayoutBackUp);
                frameLayoutBackUp.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                layoutParams.setMargins(CommonClass
                                .getDp(this, 6), 0, CommonClass.getDp
                        (this,
                                6), 0);

                frameLayoutBackUp.setLayoutParams(layoutParams);

                CommonClass.setViewBackground(frameLayoutBackUp, getResources()
                        .getDrawable(R.drawable.top_layout_state_press_only));

                ImageView imageViewUpLevel = new ImageView(this);

                CommonClass.setViewBackground(imageViewUpLevel, getResources()
                        .getDrawable(R.drawable.tool_bar_back));
                frameLayoutBackUp.addView(imageViewUpLevel);

                // The up-level button is always visible but does nothing at the root, where its
                // listener is removed.
                if (!"".equals(path)) {
                    frameLayoutBackUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setUpLevel();
                        }
                    });
                } else {
                    frameLayoutBackUp.setOnClickListener(null);
                }

                // end top layout

                final String[] arrTempStr = path.split("/");
                // Paths begin with "/", so split yields an empty first element, and each later
                // element gets one view. For example "/music/live" gives ["", "music", "live"] and
                // two labels, "music/" and "live/". For "" split yields [""], and only the root
                // "/" label is drawn.
                final TextView[] arrTextView = new TextView[arrTempStr.length
                        - 1];

                // add / for bar
                TextView textViewRoot = new TextView(this);
                // The root label has no click listener, so it is not a link.
                textViewRoot.setText("/");
                textViewRoot.setTextSize(18);
                textViewRoot.setTypeface(null, Typeface.BOLD);
                textViewRoot.setLayoutParams(new LinearLayout
                        .LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                textViewRoot.setGravity(Gravity.CENTER_VERTICAL);
                linearLayoutBar.addView(textViewRoot);

                // end of add

                for (int i = 1; i < arrTempStr.length; i++) {

                    arrTextView[i - 1] = new TextView(this);
                    arrTextView[i - 1].setText(arrTempStr[i] + "/");
                    arrTextView[i - 1].setTextSize(18);
                    arrTextView[i - 1].setTypeface(null, Typeface.BOLD);
                    arrTextView[i - 1].setLayoutParams(new LinearLayout
                            .LayoutParams(LinearLayout
                            .LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    arrTextView[i - 1].setGravity(Gravity.CENTER_VERTICAL);
                    arrTextView[i - 1].setTextColor(getResources()
                            .getColorStateList(R.color.folder_bar_text_selector));
                    linearLayoutBar.addView(arrTextView[i - 1]);

                    final int ifinal = i;
                    arrTextView[i - 1].setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String tempStr = "";

                            // Rebuilds the path up to the tapped segment. For "/music/live",
                            // tapping "music/" (ifinal 1) reloads "/music", and tapping "live/"
                            // (ifinal 2) reloads the same folder.
                            for (int j = 0; j < ifinal; j++) {

                                tempStr = tempStr + "/" + arrTempStr[j + 1];
                            }
                            setPathAndReload(tempStr, false);

                        }
                    });

                }

                // The adapter is created empty and filled one row at a time. Each getView call
                // asks for the last index, so it inflates the row just added, and the row goes
                // into linearLayoutContent directly.
                sambaFileAdapter = new SambaFileAdapter(this, new ArrayList<SambaFile>(), path, 0,
                        "", ProgressDialogPreload);

                for (int i = 0; i < maps.size(); i++) {

                    boolean b_is_file = (Integer
                            .valueOf(maps.get(i).get("is_dir").toString
                                            ()) ==
                            0);

                    boolean is_pic = false;
                    if (b_is_file) {
                        // Splits on a literal dot. For example "Clip.Final.MKV" gives "mkv" after
                        // lower-casing, which is then checked against the picture list and the
                        // player list.
                        String[] arrFileName = maps.get(i).get("filename")
                                .toString()
                                .split("\\.");
                        is_pic = Arrays.asList(CommonClass.arrStringImageSupportType)
                                .contains(arrFileName[arrFileName.length - 1].toLowerCase());
                        // A file is listed only if its last dot-separated part, lower-cased, is in
                        // arrStringMxplayerSupportType or is a picture's. A name without a dot is
                        // tested whole. Folders are never filtered by extension.
                        if (!is_pic && !Arrays.asList(CommonClass
                                .arrStringMxplayerSupportType)
                                .contains(arrFileName[arrFileName.length - 1]
                                        .toLowerCase())) {
                            continue;
                        }
                    }

                    // Any entry, file or folder, whose name begins with "." is left out.
                    if (".".equals(maps.get(i).get("filename").toString()
                            .substring(0, 1))) {
                        continue;
                    }

                    // SambaFileAdapter draws the row with its icon, its menu button (file or folder
                    // menu) and its picture tap; the taps on videos and folders are set below.
                    sambaFileAdapter.lisSambaFileLocal.add(new SambaFile(
                            maps.get(i).get("filename").toString(),
                            maps.get(i).get("file_path").toString(),
                            maps.get(i).get("physical_path").toString(), !b_is_file,
                            Long.valueOf(maps.get(i).get("file_size").toString()),
                            b_is_file ? Long.valueOf(maps.get(i).get("modify_time").toString()) : 0));
                    LinearLayout rowLayout = (LinearLayout) sambaFileAdapter.getView(
                            sambaFileAdapter.getCount() - 1, null, linearLayoutContent);

                    TextView textViewName = (TextView) rowLayout.findViewById
                            (R.id.textViewName);
                    textViewName.setText(maps.get(i).get("filename")
                            .toString());

                    TextView textViewDate = (TextView) rowLayout.findViewById
                            (R.id
                                    .textViewDate);
                    // Files show their modification date and time. Folders show the share label at
                    // the root and the folder label deeper down.
                    textViewDate.setText(b_is_file ? CommonClass
                            .getDateTimeFromSecond(
                                    Long
                                            .valueOf(maps.get(i).get("modify_time")
                                                    .toString()), true) : (
                            "".equals
                                    (path) ?
                                    getString(R.string.SHARE_FOLDER) :
                                    getString(R.string
                                            .VIDEO_TAB_HEADER_FOLDER)
                    ));

                    TextView textViewSize = (TextView) rowLayout.findViewById
                            (R.id
                                    .textViewSize);

                    // Only files get a size text; a folder's size view keeps what the inflated row
                    // holds.
                    if (b_is_file) {
                        textViewSize.setText(CommonClass
                                .getFileSizeFormat(
                                        Long.valueOf(maps.get(i).get("file_size")
                                                .toString())));
                    }

                    ImageView imageView = (ImageView) rowLayout.findViewById
                            (R.id
                                    .imageView);

                    final String file_path = maps.get(i).get("file_path")
                            .toString();

                    final String physical_path = maps.get(i).get
                            ("physical_path").toString();

                    LinearLayout linearLayoutLeft = (LinearLayout)
                            rowLayout
                                    .findViewById
                                            (R.id.linearLayoutLeft);

                    if (is_pic) {
                        // SambaFileAdapter's tap opens the picture in a viewer.
                    } else if (b_is_file) {

                        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Both statics are set before any playback step, because the
                                // get_m_info, create and get_film steps read them.
                                FolderItem.str_current_file_path = file_path;
                                selectPhysicalPath = physical_path;

                                if ("iso".equals(CommonClass
                                        .getFileSubName(physical_path))) {

                                    // play iso directly over smb when the host is on the local network
                                    boolean isLan = false;

                                    // The host is the part of the stored host string before the
                                    // first ":". The LAN test is true when it equals any entry of
                                    // the comma-separated interface list.
                                    String host = MediaStationDefine
                                            .gethost(FolderActivity.this).split
                                                    (":")[0];


                                    String[] netif = MediaStationDefine
                                            .getnetif
                                                    (FolderActivity
                                                            .this).split(",");
                                    for (int i = 0; i < netif.length; i++) {
                                        if (host
                                                .equals(netif[i])) {
                                            isLan = true;
                                            break;
                                        }
                                    }

                                    String str;

                                    if (isLan) {
                                        // Over the LAN the file is opened by smb URL: the host,
                                        // then physical_path without its first eight characters.
                                        // Otherwise CommonClass builds an HTTP file URL for
                                        // "samba" from the physical path.
                                        str = "smb://" + host + physical_path
                                                .substring(8);
                                    } else {

                                        str = CommonClass
                                                .get_file_http_url
                                                        (FolderActivity
                                                                        .this,
                                                                "samba",
                                                                physical_path);

                                    }

                                    // An iso goes straight to a player with request code -1,
                                    // skipping get_m_info, stream creation and the resume prompt.
                                    CommonClass.VideoPlayNoSubTitle(
                                            FolderActivity.this, str, -1);

                                } else {
                                    prePostOnImageViewVideoPlayClick
                                            ();
                                }

                            }
                        });

                    } else {

                        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A folder's file_path is the path that the next listing and the
                                // path bar use.
                                setPathAndReload
                                        (file_path, false);

                            }
                        });

                    }

                    linearLayoutContent.addView(rowLayout);

                }

                final HorizontalScrollView horizontalScrollView =
                        (HorizontalScrollView) findViewById(R.id
                                .horizontalScrollView);

                // Posted so it runs after layout; it shows the right end of the path bar, where
                // the deepest folder is.
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });

                final ScrollView scrview = (ScrollView) findViewById(R.id
                        .scrollView);

                // Restores this folder's saved offset after layout, or goes to the top for a
                // folder with no entry. The runnable reads path when it runs, not when it is
                // posted.
                if (map_scroll_to.containsKey(path)) {

                    scrview.post(new Runnable() {
                        @Override
                        public void run() {
                            scrview.scrollTo(0, Integer.valueOf
                                    (map_scroll_to
                                            .get(path).toString()));
                        }
                    });

                } else {

                    scrview.post(new Runnable() {
                        @Override
                        public void run() {
                            scrview.scrollTo(0, 0);
                        }
                    });

                }

                // The draw has finished, so the next up-level request is accepted.
                booBack = false;

                CommonClass.unlockOrientation(this, ProgressDialogPreload);

                // bCreateFlag and mActionBar are inherited. The cast route button is attached
                // once, on the first draw after creation.
                if (bCreateFlag) {
                    bCreateFlag = false;
                    MediaRouteButton mediaRouteButton = (MediaRouteButton)
                            mActionBar
                                    .getCustomView()
                                    .findViewById(R.id.mediaRouteButton);
                    mCastManager.addMediaRouterButton(mediaRouteButton);
                }

                break;

            default:
                break;

        }

    }

    /**
     * A new AsyncTaskSQLProcess is created for each call, and its result returns through
     * onSQLTaskComplete with the same processType.
     */
    @Override
    public void executeSQLAsyncTack(HashMap map, ProcessType processType) {
        AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this,
                processType, this);
        asyncTaskSQLProcess.execute(map);

    }

    @Override
    public void leftImageOnclick(View v) {
        finish();
    }

    /**
     * Opens the folder menu. One item reloads the current folder and the other opens the search
     * box in the action bar.
     */
    @Override
    public void rightImageOnclick(View v) {

        FrameLayout frameLayoutForPopup = (FrameLayout) v.findViewById
                (R.id.frameLayoutForPopup);

        //creating a popup menu
        PopupMenu popup = new PopupMenu(FolderActivity.this, frameLayoutForPopup);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.folder_menu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu
                .OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.one:
                        // Reloads the same folder: its scroll offset is saved, the table is
                        // cleared and the folder is fetched again.
                        setPathAndReload(path, false);
                        break;

                    case R.id.two:

                        imgSearch.setVisibility(View.VISIBLE);
                        txtSearch.setVisibility(View.VISIBLE);

                        txtSearch.requestFocus();

                        final InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager
                                .SHOW_FORCED, 0);

                        // The keyboard is shown by force above and hidden again when the field
                        // loses focus.
                        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    imm.hideSoftInputFromWindow(txtSearch
                                            .getWindowToken(), 0);
                                }
                            }
                        });

                        final TextView mainTitle = (TextView) mActionBar
                                .getCustomView()
                                .findViewById(R.id.mainTitle);
                        mainTitle.setText("");

                        imgSearch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Clearing the text fires the text watcher once one has been
                                // added, so the list redraws without a filter.
                                imgSearch.setVisibility(View.GONE);
                                txtSearch.setVisibility(View.GONE);
                                txtSearch.setText("");
                                mainTitle.setText(getResources()
                                        .getString(R.string.MEDIA_EXPLORER));

                            }
                        });

                        txtSearch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int
                                    after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // Each edit queries the table again with the current text as
                                // search_text and redraws the list.
                                resetLayout();

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        break;


                    default:
                        break;
                }


                return true;
            }
        });
        //end of adding click listener

        //displaying the popup
        popup.show();


    }

    /**
     * Order matters: the old folder's offset is saved under the old path, and path is changed
     * before delete_table. The delete_table step then requests the listing for the new folder.
     * boo_start skips the save when there is no previous folder.
     */
    private void setPathAndReload(String string_path, Boolean boo_start) {

        if (!boo_start) {
            map_scroll_to.put(path, ((ScrollView) findViewById(R.id
                    .scrollView)).getScrollY());
        }

        path = string_path;

        // clear the folder table; the file list is requested once this completes
        HashMap map = new HashMap();
        map.put("folder", "folder");
        executeSQLAsyncTack(map, ProcessType
                .delete_table);

    }

    /**
     * Drops the last path segment. "/a/b" splits to ["", "a", "b"], and the loop joins "" and "a"
     * into "/a". "/a" splits to two elements and goes to "". At the root "" there is one element,
     * and nothing is reloaded.
     */
    private void setUpLevel() {
        if (!booBack) {

            booBack = true;

            String[] arrTempStr = path.split("/");
            String temp = "";

            switch (arrTempStr.length) {
                case 1:
                    break;
                case 2:
                    temp = "";
                    setPathAndReload(temp, false);
                    break;
                default:
                    for (int i = 0; i < arrTempStr.length - 1; i++) {
                        temp = temp + arrTempStr[i];
                        if (i < arrTempStr.length - 2) {
                            temp = temp + "/";
                        }
                    }
                    setPathAndReload(temp, false);
                    break;
            }

        }

    }

    @Override
    public void onBackPressed() {

        // At the root Back leaves the screen; anywhere else it goes up one level.
        if ("".equals(path)) {
            finish();
        } else {
            setUpLevel();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        final InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that the search field may have forced open.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView()
                .getWindowToken(), 0);

        isActivityActive = false;
    }

    @Override
    protected void onResume() {

        isActivityActive = true;

        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The path and search text return in onCreate's bundle. The scroll offset is written to
        // the static map instead, under the current path.
        outState.putString("path", path);
        if (txtSearch != null) {
            outState.putString("txtSearch", txtSearch.getText().toString());
        }

        map_scroll_to.put(path, ((ScrollView) findViewById(R.id
                .scrollView)).getScrollY());

    }

    /**
     * Checks before playback. While casting, a transcoded quality is refused when getmodel returns
     * "7" or "5", and an extension in the Chromecast unsupported list is refused. Otherwise the
     * resume check runs. Without casting, the resume prompt appears only when the external player
     * is installed.
     */
    private void prePostOnImageViewVideoPlayClick() {


        // Clearing isRun lets the coming create reply start a new StreamRunnable.
        streamRunnable.isRun = false;

        if (mCastManager.isConnected()) {

            // The extension is the last dot-separated part of the current file_path, lower-cased
            // when compared.
            String[] arrFileName = FolderItem.str_current_file_path.split("\\.");

            if (!"Original".equals(FolderItem.get_pq(FolderItem.str_current_file_path))
                    && ("7".equals(MediaStationDefine.getmodel(this)) || "5".equals
                    (MediaStationDefine.getmodel(this)))) {
                Toast.makeText(this, R.string.TRANSCODE_NOT_AVAILABLE_FOR_CHROMECAST,
                        Toast.LENGTH_LONG)
                        .show();
            } else if (Arrays.asList(CommonClass
                    .arrStrChromecastNotSupportType).contains(arrFileName[arrFileName.length - 1].toLowerCase
                            ())) {
                Toast.makeText(this, R.string.FAILED_TO_LOAD_VIDEO,
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                checkLastTimePlay();
            }

        } else {

            if (CommonClass.isMXplayerInstalled(this)) {

                checkLastTimePlay();

            } else {
                postOnImageViewVideoPlayClick();
            }

        }

    }

    /**
     * Starts the playback chain with get_m_info. isGetPq is false here, so the reply goes on to
     * create the stream.
     */
    private void postOnImageViewVideoPlayClick() {

        HashMap map_get_m_info = new HashMap();
        map_get_m_info.put("url", "stream");
        map_get_m_info.put("act", "get_m_info");
        // isGetPq is not set, so the response goes on to create the stream.
        map_get_m_info.put("src_path", selectPhysicalPath);
        executeHttpAsyncTack(map_get_m_info);

        // The timeout is raised to 70000 for this chain. Both onActivityResult and a dialog cancel
        // set it back to the default.
        MediaStationDefine.int_timeout = 70000;

        CommonClass.lockOrientation(this, ProgressDialogPreload,
                getString(R
                        .string.VIDEO_LOADING));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Every result releases the dialog and restores the timeout. Only the VideoPlay request
        // code updates the resume point and redraws.
        super.onActivityResult(requestCode, resultCode, data);

        CommonClass.unlockOrientation(this, ProgressDialogPreload);
        MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;

        if (requestCode == ActivityResultCodeDefine.VideoPlay) {
            if (data != null) {

                // For "Original" the returned position is absolute and replaces the stored second.
                // A transcoded stream began at the stored second, so its position is added: with
                // 600 stored and 120 returned, 720 is kept.
                if ("Original".equals(FolderItem.get_pq(FolderItem
                        .str_current_file_path))) {
                    FolderItem.set_last_second(FolderItem
                            .str_current_file_path, data
                            .
                                    getIntExtra("position", 0));
                } else {
                    FolderItem.set_last_second(FolderItem
                                    .str_current_file_path,
                            FolderItem.get_last_second
                                    (FolderItem
                                            .str_current_file_path) + data
                                    .
                                            getIntExtra("position", 0));
                }

            }

            // The redraw shows the list again after playback, and the kept stream is then ended.
            resetLayout();

            streamRunnable.stopKeepStream();
            CommonClass.resetFilm();
        }

    }

    /**
     * Redraws from the table without fetching from the server. search_text is added only for
     * non-empty search text, and the Editable itself is put as its value.
     */
    private void resetLayout() {

        HashMap map = new HashMap();
        map.put("dataTable", "folder");
        if (txtSearch != null && !"".equals(txtSearch.getText().toString())) {
            map.put("search_text", txtSearch.getText());
        }
        executeSQLAsyncTack(map, currentProcessType);

    }

    @Override
    public void OnDownLoadComplete(DownLoadType downLoadType,
                                   File[] fileDownload) {

    }

    @Override
    protected void onStop() {
        if (ProgressDialogPreload != null) {
            // Dismissed here so the dialog does not stay attached to a stopped activity.
            ProgressDialogPreload.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    protected void initOptionsMenu() {
        super.initOptionsMenu();

        // Binds the action bar's custom view. Its left area finishes the screen, and its popup
        // area opens the folder menu.
        mActionBar.setCustomView(R.layout
                .top_layout_fillter_cast);

        LinearLayout
                linearLayoutLeft = (LinearLayout) mActionBar.getCustomView()
                .findViewById(R.id
                        .linearLayoutLeft);
        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftImageOnclick(v);
            }
        });

        TextView mainTitle = (TextView) mActionBar
                .getCustomView()
                .findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.MEDIA_EXPLORER));

        imgSearch = (ImageView) mActionBar.getCustomView().findViewById(R
                .id.imgSearch);

        txtSearch = (EditText) mActionBar.getCustomView().findViewById(R
                .id.txtSearch);
        // Restores the saved search text. No watcher is attached yet, so this causes no redraw;
        // the first resetLayout, which runs after onCreate returns, still filters by it.
        txtSearch.setText(tempStrTxtSearch);

        FrameLayout frameLayoutForPopup = (FrameLayout) mActionBar
                .getCustomView()
                .findViewById(R.id
                        .frameLayoutForPopup);
        frameLayoutForPopup.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageOnclick(v);
            }
        });

    }

    /**
     * Offers to resume when a resume second is stored. The positive button, labelled NO, sets it
     * to 0 first, so create sends no "start"; the negative button, labelled YES, keeps it. For
     * example, with 90 stored, YES creates the stream with start 90.
     */
    private void checkLastTimePlay() {
        if (FolderItem.get_last_second(FolderItem
                .str_current_file_path) > 0) {

            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string
                            .RESUME_PLAYBACK_FROM)
                            + CommonClass
                            .getVideoTimeFormat(
                                    FolderItem
                                            .get_last_second
                                                    (FolderItem
                                                            .str_current_file_path
                                                    )
                            ))
                    .setPositiveButton(getResources().getString(R
                                    .string.NO),
                            new
                                    DialogInterface
                                            .OnClickListener
                                            () {
                                public void
                                onClick(DialogInterface dialog, int whichButton) {
                                    FolderItem.set_last_second(
                                            FolderItem
                                                    .str_current_file_path,
                                            0);
                                    postOnImageViewVideoPlayClick();
                                }
                            })
                    .setNegativeButton(getResources().getString
                                    (R.string.YES),
                            new
                                    DialogInterface
                                            .OnClickListener
                                            () {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postOnImageViewVideoPlayClick();
                                }
                            }).show();


        } else {
            postOnImageViewVideoPlayClick();
        }

    }

}
