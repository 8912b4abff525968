/*
 * Starts a file download in two asynchronous steps. run shows the dialog and posts a get_m_info
 * request for physical_path. onHttpTaskCompleted dismisses the dialog, checks free space against
 * the reported size and, if the file fits, inserts a download row. onSQLTaskComplete then creates
 * a ThreadDownLoadSamba, adds it to the shared CommonClass.lisDownload, and starts it only while
 * the active count is under the limit. Threads that were not started here are started later by
 * finishing downloads through startAnother.
 */
package as.arc.aivideos.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import as.arc.aivideos.R;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAsync implements OnHttpTaskCompleted, OnSQLTaskComplete {
    private Context mContext;
    private String physical_path;
    private ProgressDialog progressDialog;
    private long content_length;
    private String title;

    /**
     * mContext must be an Activity, because onSQLTaskComplete casts it for unlockOrientation.
     */
    public DownloadAsync(Context mContext, String physical_path, ProgressDialog progressDialog) {
        this.mContext = mContext;
        this.physical_path = physical_path;
        this.progressDialog = progressDialog;
    }

    public void run() {
        progressDialog.setMessage(mContext.getString(R.string.loading));
        progressDialog.show();

        HashMap<String, String> parm = new HashMap<String, String>();
        // onHttpTaskCompleted acts only when act is get_m_info.
        parm.put("url", "stream");
        parm.put("act", "get_m_info");
        parm.put("src_path", physical_path);

        executeHttpAsyncTack(parm);
    }

    @Override
    public void onSQLTaskComplete(Object object, ProcessType processType) {
        // Only insert_download is handled, and other process types are ignored.
        switch (processType) {
            case insert_download:
                CommonClass.unlockOrientation((Activity) mContext, progressDialog);
                ThreadDownLoadSamba downLoadSamba = new ThreadDownLoadSamba(mContext, physical_path);
                // The thread joins the shared list before the limit check. A thread not started
                // here waits with active 0 until a finishing ThreadDownLoadSamba starts it in
                // startAnother.
                CommonClass.lisDownload.add(downLoadSamba);

                // If the limit were 2 and two downloads were already active, the new thread would
                // wait and the later-download toast would show.
                if (CommonClass.getLisDownloadActivityCount() < MediaStationDefine.int_download_limit) {
                    downLoadSamba.start();
                    Toast.makeText(mContext, mContext.getString(R.string.DOWNLOAD_START),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.DOWNLOAD_LATER),
                            Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void executeSQLAsyncTack(HashMap parm, ProcessType processType) {
        AsyncTaskSQLProcess asyncTask = new AsyncTaskSQLProcess(mContext, processType, this);
        asyncTask.execute(parm);
    }

    @Override
    public void onHttpTaskCompleted(JSONObject result, String act, long starttime, HashMap parm) throws JSONException {
        // The dialog is dismissed before any parsing, so it closes even when the JSON lacks msg or
        // size.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            if ("get_m_info".equals(act)) {
                // Needs strictly more free bytes than the reported size, so equal space counts as
                // too little and no row is inserted.
                if (CommonClass.bytesAvailable(mContext) <= result.getJSONObject("msg").getInt("size")) {
                    Toast.makeText(mContext, mContext.getString(R.string.FREESPACE_REQUIRE), Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<Object, Object> parmInsert = new HashMap<Object, Object>();
                    HashMap<String, Object> parmValue = new HashMap<String, Object>();
                    // dataTable names the target table, and the row values sit under the key 0.
                    parmInsert.put("dataTable", "download");

                    parmValue.put("local_path", CommonClass.getFileName(physical_path));
                    parmValue.put("physical_path", physical_path);
                    parmValue.put("host", MediaStationDefine.gethost(mContext));
                    // add_time is epoch milliseconds.
                    parmValue.put("add_time", System.currentTimeMillis());
                    parmValue.put("content_length", result.getJSONObject("msg").getLong("size"));
                    parmInsert.put(0, parmValue);

                    executeSQLAsyncTack(parmInsert, ProcessType.insert_download);
                }
            }
        } catch (JSONException e) {
            Log.e("Folder JSONException", e.getMessage());
        }

    }

    @Override
    public void executeHttpAsyncTack(HashMap parm) {
        AsyncTaskHttpPost asyncTask = new AsyncTaskHttpPost(mContext, this);
        asyncTask.execute(parm);
    }
}
