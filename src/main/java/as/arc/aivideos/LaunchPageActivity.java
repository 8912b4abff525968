/*
 * Shows a launch screen and then decides where the user goes next. onCreate either opens
 * GdprActivity for a result or calls launchApp directly, and onActivityResult resumes the flow.
 * GoToLoginPage waits two seconds, then sends the user to UseNoteActivity, to the
 * ServerListExtension screen, or to autoSignIn. Which one depends on a preference flag named
 * through CommonClass.get_onstart_message, a stored "autologin_key" and encrypted Apk_* extras on
 * the launching intent. autoSignIn decodes those extras into a Server and hands it to
 * LoginTool.parallelLogin, and any exception sends it back to the server list.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.login_phase.UseNoteActivity;
import as.arc.tools.des3.Des3;

import com.asustor.library.login.BundleKey;
import com.asustor.library.login.LoginTool;
import com.asustor.library.login.Server;
import com.asustor.ui.GdprActivity;
import com.asustor.ui.TypeApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LaunchPageActivity extends Activity {

    /**
     * Created when the activity is constructed; its only use is to post the routing decision 2000
     * ms later.
     */
    Handler handler = new Handler();
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Filled and decoded in GoToLoginPage only; autoSignIn reads the intent extras again into
     * locals of the same names, so these decoded values are not what it logs in with.
     */
    private String host = "";
    private String account = "";
    private String pass = "";

    /**
     * 進到登入頁面
     */
    private void GoToLoginPage() {

        // Every routing step runs inside this delayed Runnable. The activity finishes itself only
        // on the server-list branches.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Bundle bundle = getIntent().getExtras();
                SharedPreferences settings = getSharedPreferences("autologin",
                        MODE_PRIVATE);
                SharedPreferences settingsCan = getSharedPreferences(
                        CommonClass.get_onstart_message(mContext, false),
                        MODE_PRIVATE);
                // chk is true only when the preference file named by get_onstart_message(mContext,
                // false) holds the key named by get_onstart_message(mContext, true). When it is
                // false, any stored autologin_key is dropped, so the test below cannot take the
                // stored-login branch.
                boolean chk = settingsCan.contains(CommonClass
                        .get_onstart_message(mContext, true));

                if (!chk) {
                    SharedPreferences.Editor PE = settings.edit();
                    PE.remove("autologin_key");
                    PE.apply();
                }

                // Reached when there is no Apk_Host extra and no autologin_key. Every other case,
                // including any stored autologin_key, goes to the else branch.
                if ((bundle == null || bundle.getString("Apk_Host") == null)
                        && !settings.contains("autologin_key")) {

                    // Same preference file and key as chk above, read again.
                    SharedPreferences firstsettings = getSharedPreferences(
                            CommonClass.get_onstart_message(mContext, false),
                            MODE_PRIVATE);
                    boolean firstchk = firstsettings
                            .contains(CommonClass.get_onstart_message(mContext,
                                    true));

                    if (!firstchk) {
                        CommonClass.setUseNote((Activity) mContext,
                                UseNoteActivity.class);
                    } else {

                        // This server-list intent (from_launcher, type_app, class naming
                        // MovieActivity) is built identically in four places; keep them in step
                        // when changing extras.
                        Intent i = new Intent();
                        i.setClass(LaunchPageActivity.this,
                                ServerListExtension.class);
                        i.putExtra("from_launcher", true);
                        i.putExtra("type_app", TypeApp.APP_AIVIDEO);
                        i.putExtra("class",
                                "as.arc.aivideos.MovieActivity");
                        startActivity(i);
                        finish();

                    }
                } else {

                    // On this path, no autologin_key means the else was taken because Apk_Host is
                    // non-null. That implies bundle is non-null here, so these getString calls
                    // cannot hit a null bundle.
                    if (!settings.contains("autologin_key")) {
                        host = bundle.getString("Apk_Host");
                        account = bundle.getString("Apk_Account");
                        pass = bundle.getString("Apk_Password");
                        try {
                            if (host != null && account != null && pass != null) {
                                // The key is created before any decode, in the same order
                                // autoSignIn uses.
                                Des3.createSecretKey();
                                account = Des3.decode(account);
                                pass = Des3.decode(pass);

                                settings = getSharedPreferences(
                                        CommonClass
                                                .get_onstart_message(mContext, false),
                                        MODE_PRIVATE);
                                chk = settings
                                        .contains(CommonClass
                                                .get_onstart_message(mContext, true));

                                if (!chk) {
                                    CommonClass.setUseNote((Activity) mContext,
                                            UseNoteActivity.class);

                                } else {

                                    // autoSignIn does not receive the values just decoded; it
                                    // re-reads the raw extras itself.
                                    autoSignIn();
                                }

                            }
                        } catch (Exception e) {
                            // A failed decode leaves the user on the launch page with only a
                            // toast; no navigation follows.
                            Toast.makeText(mContext, e.getMessage(),
                                    Toast.LENGTH_LONG).show();

                        }
                    } else {

                        // A stored autologin_key always leads to the server list, whatever extras
                        // arrived.
                        Intent i = new Intent();
                        i.setClass(LaunchPageActivity.this,
                                ServerListExtension.class);
                        i.putExtra("from_launcher", true);
                        i.putExtra("type_app", TypeApp.APP_AIVIDEO);
                        i.putExtra("class",
                                "as.arc.aivideos.MovieActivity");
                        startActivity(i);
                        finish();

                    }

                }

            }

        }, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_launch_page);
        mContext = this;
        progressDialog = new ProgressDialog(mContext);
        // Cancelling this dialog sends the user to the server list, like the other fallbacks.
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent i = new Intent();
                        i.setClass(LaunchPageActivity.this,
                                ServerListExtension.class);
                        i.putExtra("from_launcher", true);
                        i.putExtra("type_app", TypeApp.APP_AIVIDEO);
                        i.putExtra("class",
                                "as.arc.aivideos.MovieActivity");
                        startActivity(i);
                        finish();
                    }
                });

        // ShouldShow defaults to true, so an absent preference opens GdprActivity; 9633 is matched
        // in onActivityResult.
        if (shouldShowGdpr()) {
            Intent intent = new Intent(this, GdprActivity.class);
            this.startActivityForResult(intent, 9633);
        } else {
            launchApp();
        }
    }

    /**
     * gdpr判斷
     */
    public boolean shouldShowGdpr() {
        // 判断是否需要显示GDPR
        SharedPreferences preferences = this.getSharedPreferences("GDPR",
                MODE_PRIVATE);
        return preferences.getBoolean("ShouldShow", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After GdprActivity returns, routing continues only if the preference now reads false;
        // otherwise the launch page stays as is. Request code 2 restarts routing unconditionally.
        if (requestCode == 9633 && !shouldShowGdpr()) {
            launchApp();
        }
        if (requestCode == 2) {
            launchApp();
        }
    }

    private void launchApp() {

        GoToLoginPage();
    }


    /**
     * 檢查CloudId
     */
    public boolean checkCloudId(String CloudId) {
        String eachCloudId = "";

        if (CloudId.contains(":")) {
            eachCloudId = CloudId.substring(0, CloudId.lastIndexOf(":"));
        } else {
            eachCloudId = CloudId;
        }

        Pattern pattern = null;
        Matcher matcher = null;
        CharSequence inputStr = eachCloudId;
        String expression = "^[\\w]{1,}[\\w\\-]*[\\w]$";
        pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 自動登入
     */
    private void autoSignIn() {
        try {
            Bundle bundle = getIntent().getExtras();
            // A null bundle makes this throw, which lands in the catch and the server-list
            // fallback.
            String host = bundle.getString("Apk_Host");
            String account = bundle.getString("Apk_Account");
            String pass = bundle.getString("Apk_Password");
            String Port = bundle.getString("Apk_Port");
            String CloudId = bundle.getString("Apk_CloudId");
            String IsCloudId = bundle.getString("Apk_Is_CloudId");
            String SSL = bundle.getString("Apk_SSL");
            // If any of the three is null, nothing is decoded and the raw strings go into the
            // Server unchanged.
            if (host != null && account != null && pass != null) {
                Des3.createSecretKey();
                account = Des3.decode(account);
                pass = Des3.decode(pass);
                Port = Des3.decode(Port);
                SSL = Des3.decode(SSL);
                if (Boolean.parseBoolean(IsCloudId)) {
                    host = Des3.decode(CloudId);
                } else {
                    if (host.contains(":")) {
                        host = host.substring(0, host.indexOf(":"));
                    }
                }
            }


            String[] Myip_Array = new String[]{};
            Server serv = new Server();
            serv.setAccount(account);
            serv.setPassword(pass);
            serv.setName(host);
            serv.setDescri("");
            serv.setServerName("");
            // setLoginType
            if (checkCloudId(host)) {
                serv.setLoginType(BundleKey.loginType.CLOUD.name());
                serv.setCloudId(host);
            } else {
                serv.setLoginType(BundleKey.loginType.HOST.name());
            }
            serv.setShow(host);
            serv.setIpArray(Myip_Array);
            serv.setNotifySwitch(String.valueOf(0));
            serv.setPort(Port);
            serv.setForceSSL(SSL);
            // Login and navigation to MovieActivity are left to LoginTool; this activity is not
            // finished here.
            new LoginTool(this).parallelLogin(this, serv, MovieActivity.class, "looksgood", "");
        } catch (Exception e) {
            // Any failure while building or starting the login falls back to the server list.
            Intent i = new Intent();
            i.setClass(LaunchPageActivity.this, ServerListExtension.class);
            i.putExtra("from_launcher", true);
            i.putExtra("type_app", TypeApp.APP_AIVIDEO);
            i.putExtra("class", "as.arc.aivideos.MovieActivity");
            startActivity(i);
            finish();

        }
    }
}
