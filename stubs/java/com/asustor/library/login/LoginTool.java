package com.asustor.library.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.HttpsFunc;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import com.asustor.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Stand-in for the NAS maker's login library (not served). Signs in to the NAS (POST
 * http(s)://host:port/api/auth act=get_sid&account=..&password=..), keeps the session in User and
 * WebServer and the NAS facts of the reply (is_admin, netif, model, full_model, cloud_id) in the
 * app's MediaStationDefine, remembers the servers signed in to (SharedPreferences "asustor_login",
 * key "servers", a JSON array) and opens the app's first screen. An empty host fails as the
 * library's HTTP client does ("Host name may not be null").
 */
public class LoginTool {
	private static final String TAG = "LoginTool";
	private static final String PREFS = "asustor_login";
	private static final String KEY_SERVERS = "servers";
	private static final Pattern CLOUD_ID = Pattern.compile("^[\\w]{1,}[\\w\\-]*[\\w]$", Pattern.CASE_INSENSITIVE);
	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)$");
	private static final Pattern HOST_NAME = Pattern.compile("^[a-z0-9]([a-z0-9\\-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9\\-]*[a-z0-9])?)*$", Pattern.CASE_INSENSITIVE);

	private final Context mContext;

	public LoginTool(Context context) {
		mContext = context;
	}

	/** The servers signed in to before, the last one first. */
	public ArrayList<Server> readTable() {
		ArrayList<Server> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(prefs().getString(KEY_SERVERS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Server server = new Server();
				server.setName(o.optString("name"));
				server.setPort(o.optString("port"));
				server.setAccount(o.optString("account"));
				server.setPassword(o.optString("password"));
				server.setForceSSL(o.optString("ssl"));
				server.setServerName(o.optString("server_name"));
				server.setShow(o.optString("show"));
				list.add(server);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return list;
	}

	private void saveServer(Server server) {
		JSONArray array = new JSONArray();
		array.put(toJson(server));
		for (Server s : readTable()) {
			if (!(s.getName().equals(server.getName()) && s.getPort().equals(str(server.getPort()))
					&& s.getAccount().equals(str(server.getAccount())))) {
				array.put(toJson(s));
			}
		}
		prefs().edit().putString(KEY_SERVERS, array.toString()).apply();
	}

	private static JSONObject toJson(Server s) {
		JSONObject o = new JSONObject();
		try {
			o.put("name", str(s.getName()));
			o.put("port", str(s.getPort()));
			o.put("account", str(s.getAccount()));
			o.put("password", str(s.getPassword()));
			o.put("ssl", str(s.getForceSSL()));
			o.put("server_name", str(s.getServerName()));
			o.put("show", str(s.getShow()));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return o;
	}

	/**
	 * Signs in to server off the main thread; on success starts target (a new task), on failure
	 * shows the app's message for the reply.
	 */
	public void parallelLogin(final Activity activity, final Server server, final Class<?> target, String appName, String unused) {
		boolean ssl = "true".equalsIgnoreCase(server.getForceSSL()) || "1".equals(server.getForceSSL());
		String port = str(server.getPort());
		if (port.length() == 0) {
			port = ssl ? "9907" : "9900";
		}
		final String ipUrl = (ssl ? "https://" : "http://") + server.getName() + ":" + port;
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setMessage(activity.getString(R.string.asustor_signing_in));
		progress.setCancelable(false);
		progress.show();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject reply = str(server.getName()).length() == 0 ? errorReply("Host name may not be null")
						: getSid(ipUrl, server.getAccount(), server.getPassword());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progress.isShowing()) {
							progress.dismiss();
						}
						onReply(activity, server, target, ipUrl, reply);
					}
				});
			}
		}).start();
	}

	private void onReply(Activity activity, Server server, Class<?> target, String ipUrl, JSONObject reply) {
		JSONObject msg = reply.optJSONObject("msg");
		if (reply.optInt("ret") != 200 || msg == null || msg.optString("sid").length() == 0) {
			new AlertDialog.Builder(activity)
					.setMessage(CommonClass.set_exception_status_msg(reply.optString("msg"), activity))
					.setPositiveButton(android.R.string.ok, null)
					.show();
			return;
		}
		User.sid = msg.optString("sid");
		User.account = server.getAccount();
		User.password = server.getPassword();
		User.setServerName(msg.optString("server_name", server.getName()));
		WebServer.setIpUrl(ipUrl);
		MediaStationDefine.set_is_admin(activity, msg.optBoolean("is_admin"));
		MediaStationDefine.setnetif(activity, msg.optString("netif"));
		MediaStationDefine.setmodel(activity, msg.optString("model"));
		MediaStationDefine.setfullmodel(activity, msg.optString("full_model"));
		MediaStationDefine.setcloud_id(activity, msg.optString("cloud_id"));
		server.setServerName(User.getServerName());
		saveServer(server);

		Intent intent = new Intent(activity, target);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	/** The auth reply, or {"ret":777,"msg":..} with the app's transport error words. */
	private static JSONObject getSid(String ipUrl, String account, String password) {
		String error;
		try {
			HttpURLConnection conn = new HttpsFunc().getConnection(ipUrl + "/api/auth");
			String body = "act=get_sid&account=" + URLEncoder.encode(str(account), "UTF-8")
					+ "&password=" + URLEncoder.encode(str(password), "UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return errorReply("undefined_network_error");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			conn.disconnect();
			return new JSONObject(sb.toString());
		} catch (IOException e) {
			String m = String.valueOf(e.getMessage());
			if (e.toString().contains("SocketTimeoutException") || m.contains("timed out")) {
				error = "timed out";
			} else if (m.contains("refused")) {
				error = "refused";
			} else {
				error = m;
			}
		} catch (JSONException e) {
			error = "undefined_network_error";
		}
		Log.e(TAG, "get_sid: " + error);
		return errorReply(error);
	}

	private static JSONObject errorReply(String msg) {
		JSONObject o = new JSONObject();
		try {
			o.put("ret", 777);
			o.put("msg", msg);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return o;
	}

	/** Forgets the session (the saved servers stay). */
	public void doLogout(Context context) {
		User.sid = "";
		User.account = "";
		User.password = "";
		User.setServerName("");
		WebServer.setIpUrl(null);
	}

	/** A cloud id (letters, digits, '_' and '-', optionally followed by ":port"). */
	public boolean checkCloudId(String cloudId) {
		String id = cloudId.contains(":") ? cloudId.substring(0, cloudId.lastIndexOf(":")) : cloudId;
		return CLOUD_ID.matcher(id).matches();
	}

	/** An IPv4 address or a host name, optionally followed by ":port". */
	public boolean checkIPAddress(String address) {
		String host = address;
		int colon = address.lastIndexOf(':');
		if (colon >= 0) {
			host = address.substring(0, colon);
			String port = address.substring(colon + 1);
			if (!port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
				return false;
			}
		}
		if (host.matches("[\\d.]+")) {
			return IPV4.matcher(host).matches();
		}
		return HOST_NAME.matcher(host).matches();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
