package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import as.arc.aivideos.adapter.PlayListAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The playlists of side-menu slot 7, through PlayListAdapter. get_pls gives the lists; then
 * get_pl_items is asked for each list in turn (load_index) to fill its file paths, poster and item
 * count. The adapter sends edit_pl and del_pl through this class, and calls createVideo to play.
 */
public class PlayListActivity extends DrawerBaseActivity implements OnHttpTaskCompleted {

    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private ListView listView;
    private ProgressDialog progressDialog;
    private long break_http_time = 0;

    private PlayListAdapter playListAdapter;
    private int[] pls_id;
    private int[] pls_item_count;
    /**
     * The file paths of every item of each playlist, indexed like the adapter rows. The adapter
     * plays, shares or opens a playlist only when its entry is non-empty.
     */
    public String[][] selected_path;
    /**
     * Row whose get_pl_items the loading chain waits for.
     */
    private int load_index = 0;
    /**
     * pl_id whose get_pl_items reply starts playback, -1 when none.
     */
    private int play_pl_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);

        mContext = this;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                break_http_time = System.currentTimeMillis();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        initToolbar();
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerList(7, progressDialog);
        send_get_pls();
    }

    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.PLAYLIST);
        super.initToolbar();
    }

    private void send_get_pls() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("url", "index");
        map.put("act", MediaStationDefine.get_pls);
        executeHttpAsyncTack(map);
    }

    private void send_get_pl_items(int pl_id) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("url", "index");
        map.put("act", MediaStationDefine.get_pl_items);
        map.put("pl_id", pl_id);
        executeHttpAsyncTack(map);
    }

    /**
     * Plays playlist position: asks for its items again and starts PlayerPreviewActivity with the
     * first item that has files, as a title is played elsewhere.
     */
    public void createVideo(int position) {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        play_pl_id = pls_id[position];
        send_get_pl_items(pls_id[position]);
    }

    private void startPlay(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray files = item.getJSONArray("files");
            if (files.length() == 0) {
                continue;
            }
            int[] f_id = new int[files.length()];
            String[] path = new String[files.length()];
            for (int j = 0; j < files.length(); j++) {
                f_id[j] = files.getJSONObject(j).getInt("id");
                path[j] = files.getJSONObject(j).getString("file_path");
            }
            String poster = CommonClass.get_main_poster(item.getJSONObject("main_poster"));
            String post = "".equals(poster) ? "" : CommonClass.get_str_http_url(mContext)
                    + MediaStationDefine.getChromecastPortCheck(mContext) + poster;
            // m_type 1 items are episodes (they carry ts_id), played with ts_type 1; -1 leaves
            // ts_type out of get_m.
            CommonClass.startPlayerPreviewActivity(mContext, item.getJSONObject("group").getInt("id"),
                    item.getInt("m_id"), item.getInt("m_type") == 1 ? 1 : -1, f_id, path, post);
            return;
        }
        Toast.makeText(mContext, getString(R.string.LEAST_ONE_FILE_IN_PLAYLIST), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHttpTaskCompleted(JSONObject json, String act, long time, final HashMap hashMapCache) throws JSONException {
        try {
            // Replies of the loading chain leave the dialog to the request that showed it.
            boolean chainReply = MediaStationDefine.get_pl_items.equals(act)
                    && !String.valueOf(play_pl_id).equals(String.valueOf(hashMapCache.get("pl_id")));
            if (progressDialog != null && progressDialog.isShowing() && !chainReply) {
                progressDialog.dismiss();
            }
            if (break_http_time > time) {
                return;
            }

            if (json.getInt("ret") == MediaStationDefine.int_http_exception_status) {
                String strTemp = CommonClass.set_exception_status_msg(json.getString("msg"), (Activity) mContext);
                new AlertDialog.Builder(mContext)
                        .setMessage(strTemp)
                        .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                executeHttpAsyncTack(hashMapCache);
                                break_http_time = System.currentTimeMillis();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonClass.exit(mContext);
                            }
                        }).show();
                return;
            }

            if (CommonClass.booReLogin(json.getString("msg"))) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getResources().getString(R.string.SERVER_LOGOUT))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CommonClass.exit(mContext);
                            }
                        })
                        .show();
                return;
            }

            if (MediaStationDefine.get_pls.equals(act)) {
                JSONArray lists = json.getJSONObject("msg").getJSONArray("lists");
                String[] pls_name = new String[lists.length()];
                String[] pls_created_datetime = new String[lists.length()];
                pls_item_count = new int[lists.length()];
                pls_id = new int[lists.length()];
                selected_path = new String[lists.length()][];
                for (int i = 0; i < lists.length(); i++) {
                    pls_id[i] = lists.getJSONObject(i).getInt("pl_id");
                    pls_name[i] = lists.getJSONObject(i).getString("name");
                    pls_created_datetime[i] = lists.getJSONObject(i).optString("created_datetime", "");
                }
                playListAdapter = new PlayListAdapter(mContext, this, pls_name, pls_created_datetime,
                        pls_item_count, pls_id, this, progressDialog);
                listView.setAdapter(playListAdapter);

                load_index = 0;
                if (pls_id.length > 0) {
                    send_get_pl_items(pls_id[0]);
                }
            } else if (MediaStationDefine.get_pl_items.equals(act)) {
                int pl_id = Integer.valueOf(hashMapCache.get("pl_id").toString());
                JSONArray items = json.getJSONObject("msg").getJSONArray("items");
                int index = -1;
                for (int i = 0; pls_id != null && i < pls_id.length; i++) {
                    if (pls_id[i] == pl_id) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    // Every reply refreshes the row, whether it came from the loading chain or
                    // from a play request.
                    List<String> paths = new ArrayList<String>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONArray files = items.getJSONObject(i).getJSONArray("files");
                        for (int j = 0; j < files.length(); j++) {
                            paths.add(files.getJSONObject(j).getString("file_path"));
                        }
                    }
                    selected_path[index] = paths.toArray(new String[0]);
                    pls_item_count[index] = items.length();
                    String poster = items.length() > 0
                            ? CommonClass.get_main_poster(items.getJSONObject(0).getJSONObject("main_poster")) : "";
                    playListAdapter.arrStrPoster[index] = "".equals(poster) ? null : poster;
                    playListAdapter.notifyDataSetChanged();
                }
                if (pl_id == play_pl_id) {
                    play_pl_id = -1;
                    startPlay(items);
                }
                if (index > -1 && index == load_index) {
                    load_index++;
                    if (load_index < pls_id.length) {
                        send_get_pl_items(pls_id[load_index]);
                    }
                }
            } else if (MediaStationDefine.edit_pl.equals(act) || MediaStationDefine.del_pl.equals(act)) {
                send_get_pls();
            }
        } catch (JSONException ex) {
            Log.e(act + "  PlayList JSON", ex.getMessage());
        }
    }

    @Override
    public void executeHttpAsyncTack(HashMap hashMap) {
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext, this);
        asyncTaskHttpPost.execute(hashMap);
    }

    @Override
    public void onBackPressed() {
        CommonClass.ActivityLogout(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PlayListDetialActivity (started by the adapter for 15) may have changed the items.
        if (requestCode == ActivityResultCodeDefine.PlayList) {
            send_get_pls();
        }
    }
}
