/*
 * Drives one sign-in. runLoginTask writes the connection settings, shows the progress dialog and
 * posts the credentials through AsyncTaskHttpPost, with this object as its listener. The dialog's
 * visibility is the only state linking request and reply: if it was closed meanwhile, the reply is
 * dropped. A good reply is copied into the stored settings and the login library's static fields.
 * saveUser then queues the database write and the target activity starts without waiting, since
 * onSQLTaskComplete does nothing.
 */
package as.arc.aivideos.login_phase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.tools.des3.Des3;

import com.asustor.library.login.User;
import com.asustor.library.login.WebServer;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Signs in to a NAS for LoginMainActivity (a saved server, mode 0) and LoginAddServerActivity (a
 * new one, mode 1): POST auth act=get_sid with account and password on the fixed ports. On success
 * it keeps the session in MediaStationDefine and in the login library's User/WebServer (read by
 * MovieActivity), inserts (mode 1, account/password Des3-encoded) or updates the "user" row, and
 * opens the target activity. A failure shows the app's message for the reply. Cancelling the
 * progress dialog abandons the login.
 */
public class LoginToolsLooksGood implements OnHttpTaskCompleted, OnSQLTaskComplete {
	private final Activity mActivity;
	private final String mHost;
	private final String mAccount;
	private final String mPassword;
	private final String mDescription;
	private final boolean mHttps;
	/**
	 * Used for netif and cloud_id when the reply leaves them out.
	 */
	private final String mNetif;
	private final String mCloudId;
	private final Class<?> mTarget;
	/**
	 * Shown by runLoginTask and dismissed on the reply; whether it is still showing tells the
	 * reply whether the login was cancelled.
	 */
	private final ProgressDialog mProgressDialog;
	/**
	 * 1 inserts a new row with encoded credentials; any other value takes the update path.
	 */
	private final int mMode;

	public LoginToolsLooksGood(Activity activity, String host, String account, String password, String description,
			boolean isHttps, String netif, String cloudId, Class<?> target, ProgressDialog progressDialog, int mode) {
		mActivity = activity;
		mHost = host;
		mAccount = account;
		mPassword = password;
		mDescription = description;
		mHttps = isHttps;
		mNetif = netif;
		mCloudId = cloudId;
		mTarget = target;
		mProgressDialog = progressDialog;
		mMode = mode;
	}

	public void runLoginTask() {
		// Stored before the request and never restored, so a failed login still replaces the
		// previous host and scheme.
		MediaStationDefine.sethost(mActivity, mHost);
		MediaStationDefine.sethttps(mActivity, mHttps);
		MediaStationDefine.setdefault_port(mActivity, "9900");
		MediaStationDefine.setchromecast_port(mActivity, "9901");
		MediaStationDefine.setdefault_https_port(mActivity, "9907");
		MediaStationDefine.setchromecast_https_port(mActivity, "9908");
		// The message is set only when the dialog is not already up, so a dialog the caller opened
		// keeps its own text.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(mActivity.getString(R.string.LOADING));
			mProgressDialog.show();
		}
		HashMap map = new HashMap();
		map.put("url", MediaStationDefine.auth);
		map.put("act", MediaStationDefine.get_sid);
		map.put("account", mAccount);
		map.put("password", mPassword);
		executeHttpAsyncTack(map);
	}

	@Override
	public void onHttpTaskCompleted(JSONObject result, String action, long postTime, HashMap params) {
		// The user closed the dialog while waiting, so the reply is ignored and nothing is stored.
		if (!mProgressDialog.isShowing()) {
			return; // cancelled
		}
		mProgressDialog.dismiss();
		JSONObject msg = result.optJSONObject("msg");
		// Success needs ret 200, an msg object and a non-empty sid. Otherwise msg is read as text
		// for the alert.
		if (result.optInt("ret") != 200 || msg == null || msg.optString("sid").length() == 0) {
			new AlertDialog.Builder(mActivity)
					.setMessage(CommonClass.set_exception_status_msg(result.optString("msg"), mActivity))
					.setPositiveButton(R.string.OK, null)
					.show();
			return;
		}
		String sid = msg.optString("sid");
		String serverName = msg.optString("server_name", mHost);
		// The fallback applies only when the key is missing; str turns a null fallback into "".
		String netif = str(msg.optString("netif", mNetif));
		String cloudId = str(msg.optString("cloud_id", mCloudId));

		MediaStationDefine.setsid(mActivity, sid);
		MediaStationDefine.set_account(mActivity, mAccount);
		MediaStationDefine.set_password(mActivity, mPassword);
		MediaStationDefine.setnetif(mActivity, netif);
		MediaStationDefine.setcloud_id(mActivity, cloudId);
		MediaStationDefine.set_is_admin(mActivity, msg.optBoolean("is_admin"));
		MediaStationDefine.setmodel(mActivity, msg.optString("model"));
		MediaStationDefine.setfullmodel(mActivity, msg.optString("full_model"));
		User.sid = sid;
		User.account = mAccount;
		User.password = mPassword;
		User.setServerName(serverName);
		WebServer.setIpUrl((mHttps ? "https://" : "http://") + mHost + ":" + (mHttps ? "9907" : "9900"));

		// The database write is asynchronous, so the target activity may start before the row is
		// written.
		saveUser(serverName, netif, cloudId);
		mActivity.startActivity(new Intent(mActivity, mTarget));
	}

	private void saveUser(String serverName, String netif, String cloudId) {
		HashMap map = new HashMap();
		map.put("dataTable", "user");
		if (mMode == 1) {
			HashMap row = new HashMap();
			try {
				// If encoding fails, the toast shows and no row is saved, but the target activity
				// still starts.
				Des3.createSecretKey();
				row.put("account", Des3.encode(mAccount));
				row.put("password", Des3.encode(mPassword));
			} catch (Exception e) {
				Toast.makeText(mActivity, mActivity.getString(R.string.ENCRYPT_ERROR), Toast.LENGTH_LONG).show();
				return;
			}
			row.put("host", mHost);
			row.put("hostname", serverName);
			row.put("description", str(mDescription));
			// Stored as 1 or 0.
			row.put("is_https", mHttps ? 1 : 0);
			row.put("netif", netif);
			row.put("cloud_id", cloudId);
			// Epoch milliseconds at the moment of saving.
			row.put("access_time", System.currentTimeMillis());
			map.put("user", row); // the table's host is unique: a server added again replaces its row
			executeSQLAsyncTack(map, ProcessType.insert_user);
		} else {
			map.put("hostname", serverName);
			map.put("netif", netif);
			map.put("cloud_id", cloudId);
			executeSQLAsyncTack(map, ProcessType.update_user_login);
		}
	}

	@Override
	public void executeHttpAsyncTack(HashMap parameters) {
		new AsyncTaskHttpPost(mActivity, this).execute(parameters);
	}

	/**
	 * The write's result is not used.
	 */
	@Override
	public void onSQLTaskComplete(Object result, ProcessType processType) {
	}

	@Override
	public void executeSQLAsyncTack(HashMap map, ProcessType processType) {
		new AsyncTaskSQLProcess(mActivity, processType, this).execute(map);
	}

	/**
	 * Maps null to "" so stored columns never hold null.
	 */
	private static String str(String s) {
		return s == null ? "" : s;
	}
}
