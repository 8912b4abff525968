/*
 * Collects server and account details for one of four login modes chosen by the launching intent's
 * "loginType" extra, and either starts a login or saves an edited server entry. Init reads the
 * mode and shapes the form: which address row shows, the title, and, when editing, the prefilled
 * values. DoLogin validates the fields and normalizes the host for the mode. In edit mode it then
 * queues an asynchronous database update and finishes. In every other mode it shows the shared
 * progress dialog and hands the values to a LoginToolsLooksGood task. The bEditDone flag links
 * DoLogin to finish, which reports success to the caller only after an edit was queued.
 */
package as.arc.aivideos.login_phase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.MovieActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.tools.des3.Des3;

import com.asustor.library.login.LoginTool;

import java.util.HashMap;

public class LoginAddServerActivity extends Activity implements OnSQLTaskComplete {

    /**
     * Set only in the edit branch of DoLogin, just before finish; it both stops the login task
     * from starting and makes finish return an OK result.
     */
    private boolean bEditDone;

    private LinearLayout linear_cloud_id;
    private LinearLayout linear_host_ip;
    private EditText mCloudID, mHostIP, mUserName, mPwd, mDescription;
    private ImageView img_delete_cloud_id, img_delete_host_ip, img_delete_user_name, img_delete_password, img_delete_description, img_https;
    private ProgressDialog progressDialog;
    private LoginTool gLoginTool;
    /**
     * Mode read once from the intent in Init; the focus listeners, the options menu, and DoLogin
     * all branch on it.
     */
    private int gLoginType;
    private TextView mainTitle;
    private ImageView imageViewEdit;
    private FrameLayout frameLayoutEdit;
    private Context mContext;

    /**
     * HTTPS toggle state; the switch image is redrawn from it on every tap, and it is stored as 1
     * or 0 when an edit is saved.
     */
    private boolean is_https = false;
    private FrameLayout frameLayout_hint_cloud, frameLayout_hint_host_ip, frameLayout_hint_user_name, frameLayout_hint_password, frameLayout_hint_description;
    private SharedPreferences settings;
    private long break_http_time = 0;

    /**
     * Without bEditDone no result is set, so the caller sees the platform's default result for an
     * activity that ends without one.
     */
    public void finish(){
        Intent it = new Intent();
        if( bEditDone ){
            setResult( Define.RESULT_OK, it);
        }

        super.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform requires window features to be requested before setContentView, or it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_add_server);
        mContext = this;
        LinearLayout topLinearLayout = (LinearLayout)findViewById(R.id.topLinearLayout);
        // The edit button in the top bar always stays visible; in edit mode Init swaps its image
        // to the OK icon.
        frameLayoutEdit = (FrameLayout)topLinearLayout.findViewById(R.id.frameLayoutEdit);
        frameLayoutEdit.setVisibility(View.VISIBLE);
        imageViewEdit = (ImageView)topLinearLayout.findViewById(R.id.imageViewEdit);
        imageViewEdit.setBackgroundResource(R.drawable.tool_bar_login);
        frameLayoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoLogin();
            }
        });

        LinearLayout linearLayout = (LinearLayout)topLinearLayout.findViewById(R.id.linearLayout);
        // The back area simply finishes, so bEditDone is still false and no OK result is returned.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout frameLayoutPop = (FrameLayout)topLinearLayout.findViewById(R.id.frameLayoutPop);
        frameLayoutPop.setVisibility(View.GONE);

        ImageView imageView = (ImageView)topLinearLayout.findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        mainTitle = (TextView)topLinearLayout.findViewById(R.id.mainTitle);
        imageView.setImageResource(R.drawable.tool_bar_back);



        // Must run after setContentView, because FindView looks up views in the inflated layout.
        Init();

        // Built after Init, but nothing reads it until a click reaches DoLogin or
        // showLoginFailMsg.
        progressDialog = new ProgressDialog(this);
        // Cancelling the dialog during a login shows a toast and performs a local logout through
        // CommonClass.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast toast = Toast.makeText(LoginAddServerActivity.this, getString(R.string.NETWORK_CANCEL), Toast.LENGTH_LONG);
                toast.show();
                CommonClass.localLogout(LoginAddServerActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_add_server, menu);
        // Mirrors the top-bar icon swap in Init, so both entry points show OK while editing.
        if(gLoginType == Define.LOGIN_EDIT){ // edit
            MenuItem action_login = menu.findItem(R.id.action_login);
            action_login.setIcon(R.drawable.tool_bar_ok);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id){
            case R.id.action_login:
                DoLogin();
                return  true;
            // finish has no return here, so the event still goes on to the superclass handler.
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void Init(){

        // Views must be bound before the switch below, which changes their visibility and text.
        FindView();
        bEditDone = false;
        gLoginTool = new LoginTool(this);
        // The launching intent must carry extras, or getInt fails on a null bundle; a missing
        // "loginType" reads as 0.
        Bundle bundle = getIntent().getExtras();
        gLoginType = bundle.getInt("loginType");
        String strTitle = "";
        // A value matching no case leaves the title empty and keeps the layout's default
        // visibility.
        switch (gLoginType){
            case Define.LOGIN_CLOUD: // cloud ID
                strTitle = getResources().getString(R.string.title_login_cloud);
                linear_cloud_id.setVisibility(View.VISIBLE);
                linear_host_ip.setVisibility(View.GONE);
                frameLayout_hint_cloud.setVisibility(View.VISIBLE);
                frameLayout_hint_host_ip.setVisibility(View.GONE);
                break;
            case Define.LOGIN_HOST: // host
                strTitle = getResources().getString(R.string.title_login_host);
                linear_cloud_id.setVisibility(View.GONE);
                linear_host_ip.setVisibility(View.VISIBLE);
                frameLayout_hint_cloud.setVisibility(View.GONE);
                frameLayout_hint_host_ip.setVisibility(View.VISIBLE);
                break;
            // Only this case leaves the hint frames as set in the layout, and it puts focus on the
            // user name because the host is prefilled.
            case Define.LOGIN_AUTO: // auto
                strTitle = getResources().getString(R.string.title_login_auto);
                linear_cloud_id.setVisibility(View.GONE);
                linear_host_ip.setVisibility(View.VISIBLE);
                mUserName.requestFocus();
                mHostIP.setText(bundle.getString("loginHostIP").split(":")[0]);
                break;
            case Define.LOGIN_EDIT: // edit
                imageViewEdit.setBackgroundResource(R.drawable.tool_bar_ok);
                strTitle = getResources().getString(R.string.title_login_edit);
                linear_cloud_id.setVisibility(View.GONE);
                linear_host_ip.setVisibility(View.VISIBLE);
                frameLayout_hint_cloud.setVisibility(View.GONE);
                frameLayout_hint_host_ip.setVisibility(View.VISIBLE);
                frameLayout_hint_host_ip.setBackgroundColor(ContextCompat.getColor(mContext, R.color.border_login));
                // The host cannot change while editing because DoLogin uses it to identify the row
                // to update.
                mHostIP.setEnabled(false);
                mHostIP.setText(bundle.getString("host"));
                mUserName.setText(bundle.getString("account"));
                mPwd.setText(bundle.getString("password"));
                mDescription.setText(bundle.getString("description"));
                // Read after FindView has drawn the switch as off, so the image is redrawn here to
                // match the stored value.
                is_https = bundle.getBoolean("is_https");
                img_https.setImageResource( is_https ? R.drawable.switch_on : R.drawable.switch_off);
                break;
        }
        mainTitle.setText(strTitle);
    }

    private void FindView(){
        linear_cloud_id = (LinearLayout)findViewById(R.id.linear_cloud_id);
        linear_host_ip = (LinearLayout)findViewById(R.id.linear_host_ip);
        frameLayout_hint_cloud = (FrameLayout)findViewById(R.id.frameLayout_hint_cloud);
        frameLayout_hint_host_ip = (FrameLayout)findViewById(R.id.frameLayout_hint_host_ip);
        frameLayout_hint_user_name = (FrameLayout)findViewById(R.id.frameLayout_hint_user_name);
        frameLayout_hint_password = (FrameLayout)findViewById(R.id.frameLayout_hint_password);
        frameLayout_hint_description = (FrameLayout)findViewById(R.id.frameLayout_hint_description);

        mHostIP = (EditText)findViewById(R.id.host_ip);
        img_delete_host_ip = (ImageView)findViewById(R.id.img_delete_host_ip);
        // In edit mode the clear button stays hidden, since the host field is disabled; the hint
        // frame still changes color with focus.
        mHostIP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(gLoginType == Define.LOGIN_EDIT){
                    img_delete_host_ip.setVisibility(View.INVISIBLE);
                }else {
                    img_delete_host_ip.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                }
                frameLayout_hint_host_ip.setBackgroundColor( hasFocus ? ContextCompat.getColor(mContext, R.color.progressbar_progress) : ContextCompat.getColor(mContext, R.color.border_login));
            }
        });
        img_delete_host_ip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostIP.setText("");
            }
        });

        mCloudID = (EditText)findViewById(R.id.cloud_id);
        img_delete_cloud_id = (ImageView)findViewById(R.id.img_delete_cloud_id);
        // Each text field repeats this pattern: while focused its clear button shows and its hint
        // frame takes the highlight color; otherwise it returns to the border color.
        mCloudID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                img_delete_cloud_id.setVisibility( hasFocus ? View.VISIBLE : View.INVISIBLE );
                frameLayout_hint_cloud.setBackgroundColor( hasFocus ? ContextCompat.getColor(mContext, R.color.progressbar_progress) : ContextCompat.getColor(mContext, R.color.border_login));
            }
        });
        img_delete_cloud_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloudID.setText("");
            }
        });

        mUserName = (EditText)findViewById(R.id.user_name);
        img_delete_user_name = (ImageView)findViewById(R.id.img_delete_user_name);
        mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                img_delete_user_name.setVisibility( hasFocus ? View.VISIBLE : View.INVISIBLE );
                frameLayout_hint_user_name.setBackgroundColor( hasFocus ? ContextCompat.getColor(mContext, R.color.progressbar_progress) : ContextCompat.getColor(mContext, R.color.border_login));
            }
        });
        img_delete_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName.setText("");
            }
        });

        mPwd = (EditText)findViewById(R.id.password);
        img_delete_password = (ImageView)findViewById(R.id.img_delete_password);
        mPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                img_delete_password.setVisibility( hasFocus ? View.VISIBLE : View.INVISIBLE );
                frameLayout_hint_password.setBackgroundColor( hasFocus ? ContextCompat.getColor(mContext, R.color.progressbar_progress) : ContextCompat.getColor(mContext, R.color.border_login));
            }
        });
        img_delete_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwd.setText("");
            }
        });

        mDescription = (EditText)findViewById(R.id.description);
        img_delete_description = (ImageView)findViewById(R.id.img_delete_description);
        mDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                img_delete_description.setVisibility( hasFocus ? View.VISIBLE : View.INVISIBLE );
                frameLayout_hint_description.setBackgroundColor( hasFocus ? ContextCompat.getColor(mContext, R.color.progressbar_progress) : ContextCompat.getColor(mContext, R.color.border_login));
            }
        });
        img_delete_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDescription.setText("");
            }
        });

        img_https = (ImageView)findViewById(R.id.img_https);
        // At this point is_https is still false, so the switch starts off unless Init's edit
        // branch turns it on.
        img_https.setImageResource( is_https ? R.drawable.switch_on : R.drawable.switch_off);
        img_https.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_https = !is_https;
                img_https.setImageResource( is_https ? R.drawable.switch_on : R.drawable.switch_off);

            }
        });
    }

    /**
     * 透過LoginTool的method 處理 user 輸入的server資訊  <p/>
     */
    public void DoLogin(){
        // The checks run in this order: cloud ID (cloud mode only), host (host mode only), user
        // name, then password. Auto and edit modes skip the host check because their host is
        // prefilled.
        final String cloud_id, user_name, passwd;
        String host_ip;

        cloud_id = mCloudID.getText().toString();
        user_name = mUserName.getText().toString();
        host_ip = mHostIP.getText().toString();
        passwd = mPwd.getText().toString();
        if(cloud_id.length() <= 0 && gLoginType == Define.LOGIN_CLOUD ){
            showLoginFailMsg( getString(R.string.HOST_EMPTY));
            return;
        }

        if(host_ip.length() <= 0 && gLoginType == Define.LOGIN_HOST ){
            showLoginFailMsg( getString(R.string.HOST_EMPTY));
            return;
        }

        if(user_name.length() <= 0){
            showLoginFailMsg( getString(R.string.ACCOUNT_EMPTY));
            return;
        }

        if(passwd.length() <= 0){
            showLoginFailMsg( getString(R.string.PWD_EMPTY));
            return;
        }
        switch (gLoginType){
            case Define.LOGIN_CLOUD: // cloud ID
                // An invalid cloud ID returns without a message or a dialog; any feedback is left
                // to checkCloudId.
                if( gLoginTool.checkCloudId(cloud_id) ){
                    // Builds a host name from the part before any colon plus a fixed domain
                    // suffix, then lowercases it, so "MyNas:8000" turns into "mynas" with the
                    // suffix appended.
                    host_ip = cloud_id.split(":")[0] + ".myasustor.com";
                    host_ip = host_ip.toLowerCase();
                }else{
                    return;
                }
                break;
            case Define.LOGIN_HOST: // host
                // Strips a port only when the address passes checkIPAddress; otherwise the host is
                // used exactly as typed, port included.
                if( gLoginTool.checkIPAddress(host_ip) ){
                    host_ip = host_ip.split(":")[0];
                }
                break;
            case Define.LOGIN_AUTO: // auto
                if( gLoginTool.checkIPAddress(host_ip) ){
                    // Unlike host mode, this keeps the text after the last colon, or the whole
                    // string when it has none.
                    String[] splitSTR = host_ip.split(":");
                    host_ip = splitSTR[splitSTR.length-1];
                }
                break;
            case Define.LOGIN_EDIT: // edit
                try {
                    // The "host" value is the disabled, prefilled field and acts as the row key;
                    // account and password are stored through Des3.encode, and the description
                    // field's Editable is stored as is.
                    HashMap<String, Object> _params = new HashMap<>();
                    _params.put("dataTable", "user");
                    _params.put("host", host_ip);
                    _params.put("account", Des3.encode(user_name));
                    _params.put("password", Des3.encode(passwd));
                    _params.put("description", mDescription.getText());
                    _params.put("is_https", is_https?1:0);
                    // The update runs asynchronously and its result is ignored, so the activity
                    // finishes without waiting for it to complete.
                    executeSQLAsyncTack(_params, ProcessType.update_user);
                    bEditDone = true;
                    finish();
                }catch (Exception e){
                    Toast.makeText(mContext, getString(R.string.ENCRYPT_ERROR), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                break;
        }

        // Reached in every mode except a successful edit. The dialog is shown here and passed to
        // the login task along with the host normalized above.
        if( !bEditDone ){
            progressDialog.setMessage( getString(R.string.LOADING));
            progressDialog.show();
            LoginToolsLooksGood loginTools = new LoginToolsLooksGood(this, host_ip, user_name, passwd, mDescription.getText().toString(), is_https, "", "", MovieActivity.class, progressDialog, 1);
            loginTools.runLoginTask(  );
        }
    }


    /**
     * login失敗時關閉進度對話框
     */
    private void showLoginFailMsg(String msg){
        // Dismisses the progress dialog in case a previous attempt left it open, so the toast is
        // not hidden behind it.
        progressDialog.dismiss();
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Update results are not used; the edit flow has already finished the activity by the time
     * they arrive.
     */
    @Override
    public void onSQLTaskComplete(Object result, ProcessType processType) {

    }

    @Override
    public void executeSQLAsyncTack(HashMap params, ProcessType processType){
        // A new task is created for each call because an AsyncTask instance can be executed only
        // once; this activity serves as both its context and its completion listener.
        AsyncTaskSQLProcess asyncTask = new AsyncTaskSQLProcess( this, processType, this );
        asyncTask.execute(params);
    }
}
