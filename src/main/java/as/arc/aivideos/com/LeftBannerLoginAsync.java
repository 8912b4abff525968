/*
 * Fills a list view with the saved servers read through LoginTool and sets its height from the
 * server count. The constructor runs the fill at once by calling onSQLTaskComplete with nulls. The
 * same method runs again whenever an SQL task started through executeSQLAsyncTack completes, and
 * it ignores its arguments.
 */
package as.arc.aivideos.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import as.arc.aivideos.MovieActivity;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;

import com.asustor.library.login.LoginTool;
import com.asustor.library.login.Server;
import com.asustor.ui.login.ServerListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftBannerLoginAsync implements OnSQLTaskComplete {
    private Context mContext;
    private ListView listView_nas;
    private ProgressDialog progressDialog;

    public LeftBannerLoginAsync(Context mContext, ListView listView_nas, ProgressDialog progressDialog) {
        this.mContext = mContext;
        this.listView_nas = listView_nas;
        this.progressDialog = progressDialog;
        this.onSQLTaskComplete(null, null);
    }

    @Override
    public void onSQLTaskComplete(Object object, ProcessType processType) {
        ArrayList<Server> serverList = new LoginTool(mContext).readTable();

        ServerListAdapter adapter = new ServerListAdapter(mContext, serverList, true);
        adapter.setTargetClass(MovieActivity.class);
        listView_nas.setAdapter(adapter);

        // The height value is 72 per server, passed through CommonClass.getDp, so three servers
        // pass 216 and an empty table passes 0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                CommonClass.getDp(mContext, serverList.size() * 72));
        listView_nas.setLayoutParams(layoutParams);
    }

    @Override
    public void executeSQLAsyncTack(HashMap param, ProcessType processType) {
        AsyncTaskSQLProcess asyncTask = new AsyncTaskSQLProcess(mContext, processType, this);
        asyncTask.execute(param);
    }
}
