/*
 * Shows one media library group, picked by the gp_id extra of the launching intent, and lets the
 * user change its language and add source folders. Opening the screen posts get_gp; that reply
 * fills the language label and folder list and then posts get_langs, whose reply fills the arrays
 * the language picker reads. Picking a language posts edit_gp, whose reply reruns get_gp, and
 * coming back from the folder search screen also reruns get_gp. Every request goes through
 * executeHttpAsyncTack and every reply lands in onHttpTaskCompleted, which routes it by act and
 * ignores replies sent before break_http_time.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.GroupLibraryAdapter;
import as.arc.aivideos.adapter.SingleChoiceAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.ui.TypeApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP completion listener, so replies to all four acts (get_gp, get_langs,
 * edit_gp and retried requests) come back to the same callback.
 */
public class GroupLibraryActivity extends Activity implements OnHttpTaskCompleted{

    private Context mContext;
    private Dialog dialogChoiceLang;
    private ProgressDialog progressDialog;
    /**
     * Cutoff time in milliseconds: replies whose send_time is earlier are ignored. It starts at 0,
     * so nothing is dropped until the progress dialog is cancelled or a failed request is retried.
     */
    private long break_http_time = 0;
    private TextView txt_language;
    private ListView listView;

    private int gp_id;
    /**
     * Filled in step with lang_code from the get_langs reply, so the same index gives a language's
     * id here and its code there; both stay null until that reply arrives.
     */
    private int[] lang_id;
    private String[] lang_code;

    /**
     * Folder paths of this group, rebuilt on each matching get_gp reply and shared with the list
     * adapter and the folder search screen.
     */
    private String[] sources_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_library);
        mContext = this;
        progressDialog = new ProgressDialog(mContext);
        // Cancelling the dialog does not stop the running request; stamping the time makes its
        // reply, and any reply sent earlier, be discarded when it arrives.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(mContext, getString(R.string.NETWORK_CANCEL), Toast.LENGTH_SHORT).show();

                break_http_time = System.currentTimeMillis();
            }
        });

        // The launching intent must carry extras with gp_id, since getExtras returns null when
        // there are none.
        gp_id = getIntent().getExtras().getInt("gp_id");
        
        LinearLayout topLinearLayout = findViewById(R.id.topLinearLayout);
        FrameLayout frameLayout = topLinearLayout.findViewById(R.id.frameLayoutForPopup);
        frameLayout.setVisibility(View.INVISIBLE);
        LinearLayout linearLeft = topLinearLayout.findViewById(R.id.linearLayoutLeft);
        linearLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mainTitle = topLinearLayout.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.LIBRARY));
        ImageView imageView = topLinearLayout.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.tool_bar_back);
        txt_language = findViewById(R.id.txt_language);
        listView = findViewById(R.id.listView);
        LinearLayout line_language = findViewById(R.id.line_language);
        line_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChoiceLang = new Dialog(mContext);
                dialogChoiceLang.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogChoiceLang.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View dialogView = inflater.inflate(R.layout.single_choice_listview, null);

                ListView mListView = dialogView.findViewById(R.id.list_view);

                // The picker lists lang_code in server order, so a tapped row's position is also
                // its index into lang_id.
                SingleChoiceAdapter adapter = new SingleChoiceAdapter(mContext, lang_code, false, 1);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        progressDialog.setMessage(mContext.getString(R.string.loading));
                        progressDialog.show();

                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("url", "index");
                        params.put("act", "edit_gp");
                        params.put("gp_id", gp_id);
                        // Sends the numeric id for the chosen row, not the code shown to the user.
                        params.put("lang", lang_id[position]);

                        executeHttpAsyncTack(params);
                        // The dialog closes right after the request is queued; the label is only
                        // updated once the edit_gp reply triggers a fresh get_gp.
                        dialogChoiceLang.dismiss();
                    }
                });
                dialogChoiceLang.setContentView(dialogView);
                dialogChoiceLang.show();
            }
        });
        LinearLayout line_add = findViewById(R.id.line_add);
        line_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchServerFolderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("search_type", 2);
                bundle.putInt("gp_id", gp_id);
                // Passes the group's current folders along with gp_id, and uses the request code
                // so coming back reloads the group.
                bundle.putStringArray("sources", sources_path);
                intent.putExtras(bundle);
                startActivityForResult(intent, request);
            }
        });

        // Starts the load chain get_gp then get_langs; the language picker has no data until both
        // replies have come back.
        send_get_gp();
    }

    private void send_get_gp() {
        progressDialog.setMessage(mContext.getString(R.string.loading));
        progressDialog.show();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", "index");
        params.put("act", "get_gp");

        executeHttpAsyncTack(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Reloads on any result code, including a cancelled search, so the folder list always
            // matches the server after returning.
            case request:
                send_get_gp();
                break;
        }
    }

    @Override
    public void onHttpTaskCompleted(JSONObject result, String act, long send_time,
                                    HashMap params_cache) throws JSONException {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A response whose send_time is earlier than the last cancel or retry time is dropped. The
        // progress dialog is still dismissed above, so a stale reply also closes a newer request's
        // dialog.
        if(break_http_time > send_time){
            return;
        }

        // A request that failed with the exception status gets a blocking dialog that offers
        // either resending the same request or logging out.
        if(result.getInt("ret") == MediaStationDefine.int_http_exception_status){

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String msg = CommonClass.set_exception_status_msg(result.getString("msg"), (Activity)mContext);
            builder.setMessage(msg).setCancelable(false).setPositiveButton(
                    getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {

                            // Moving the cutoff forward before resending means only replies sent
                            // from now on, including the retry's own, are handled.
                            break_http_time = System.currentTimeMillis();
                            executeHttpAsyncTack(params_cache);
                        }
                    }).setNegativeButton(getResources().getString(R.string.LOGOUT),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logging out opens the server list screen, asking it to return to the
                            // movie screen afterwards, and closes this one.
                            Intent intent = new Intent();
                            intent.setClass(GroupLibraryActivity.this, ServerListExtension.class);
                            intent.putExtra("from_launcher", false);
                            intent.putExtra("type_app", TypeApp.APP_AIVIDEO);
                            intent.putExtra("class", "as.arc.aivideos.MovieActivity");
                            startActivity(intent);
                            finish();
                        }
                    }).show();
        }else {

            // When the message says the session must log in again, the only choice offered leaves
            // the app through CommonClass.exit.
            if (CommonClass.booReLogin(result.getString("msg"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(getResources().getString(R.string.SERVER_LOGOUT))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        CommonClass.exit(mContext);
                                    }
                                }).show();
            } else {

                if ("get_gp".equals(act)) {

                    // get_gp returns every group, so the loop scans them for this gp_id and stops
                    // at the first match; if none matches, the label and list keep their old
                    // contents but get_langs is still sent.
                    for (int i = 0; i < result.getJSONObject("msg").getJSONArray("groups").length(); i++) {

                        if (gp_id == result.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getInt("gp_id")) {

                            JSONObject jObj = result.getJSONObject("msg").getJSONArray("groups").getJSONObject(i);

                            txt_language.setText(jObj.getJSONObject("lang").getString("code"));

                            // Sized to the group's sources array so each folder_path lands at the
                            // same index as its source entry.
                            sources_path = new String[jObj.getJSONArray("sources").length()];
                            for(int r = 0; r < sources_path.length; r++){

                                sources_path[r] = jObj.getJSONArray("sources").getJSONObject(r).getString("folder_path");
                            }

                            // The adapter shares this screen's progress dialog and uses this
                            // activity as its HTTP listener, so its replies also come through
                            // onHttpTaskCompleted.
                            GroupLibraryAdapter library_adapter = new GroupLibraryAdapter(mContext, gp_id, sources_path, progressDialog, this);
                            // 72dp per row plus a 1dp divider between rows
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                            // For example, 3 folders give 72*3 + 2 = 218, which getDp converts
                            // from dp to the pixel height the list is fixed to.
                            params.height = CommonClass.getDp(mContext, (72*sources_path.length+(sources_path.length-1)));
                            listView.setLayoutParams(params);
                            listView.setAdapter(library_adapter);

                            break;
                        }
                    }

                    // get_langs is sent after every get_gp reply, so the language list is
                    // refreshed each time the group reloads, including after an edit.
                    progressDialog.setMessage(mContext.getString(R.string.loading));
                    progressDialog.show();

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("url", "index");
                    params.put("act", "get_langs");

                    executeHttpAsyncTack(params);

                }else if("get_langs".equals(act)){

                    // Both arrays are sized from the same langs array and filled in one loop,
                    // keeping their indexes aligned for the picker.
                    lang_id = new int[result.getJSONObject("msg").getJSONArray("langs").length()];
                    lang_code = new String[result.getJSONObject("msg").getJSONArray("langs").length()];
                    for(int h = 0; h < result.getJSONObject("msg").getJSONArray("langs").length(); h++){

                        lang_id[h] = result.getJSONObject("msg").getJSONArray("langs").getJSONObject(h).getInt("id");
                        lang_code[h] = result.getJSONObject("msg").getJSONArray("langs").getJSONObject(h).getString("code");
                    }

                }else if("edit_gp".equals(act)){
                    // No fields change here; the reload shows the language the server actually
                    // saved.
                    send_get_gp();
                }
            }
        }

    }

    @Override
    public void executeHttpAsyncTack(HashMap params) {

        // A new task is built per call because an AsyncTask instance can be executed only once;
        // this activity receives its result.
        AsyncTaskHttpPost task = new AsyncTaskHttpPost(mContext, this);
        task.execute(params);
    }

    /**
     * Request code for the folder search screen, checked in onActivityResult to trigger the
     * reload.
     */
    private final int request = 1;
}
