/*
 * Shows the servers saved in the local database and lets the user log in to one, edit one, or
 * start adding one; it also offers a local-files shortcut, an about box and passcode settings.
 * onCreate wires the toolbar and calls ShowServerListAivideo, which starts an asynchronous
 * get_user_list query. The result comes back through onSQLTaskComplete, which decodes each row
 * into a Server, refills serverList and binds a new adapter. The bEditMode flag is shared by the
 * toolbar, the item click handler and the adapter. When it is false a tap starts a login; when it
 * is true a tap opens LoginAddServerActivity for editing, and the return is handled in
 * onActivityResult, which reloads the list.
 */
package as.arc.aivideos.login_phase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import as.arc.aivideos.LocalFileActivity;
import as.arc.aivideos.MovieActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.adapter.ServerListAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.tools.des3.Des3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wordpress.passcodelock.PasscodePreferencesActivity;

public class LoginMainActivity extends Activity implements OnSQLTaskComplete {
	private static final String TAG = LoginMainActivity.class.getSimpleName();

	ListView lvServerList;
	SlidingDrawer sdMenu;
	private Context mContext;
	private ProgressDialog progressDialog;

	private FrameLayout frameLayoutAdd;
	private FrameLayout frameLayoutEdit;
	private FrameLayout frameLayoutPop;
	private ImageView imageViewAdd;
	private ImageView imageViewEdit;
	/**
	 * Toggled by EditServer and onActivityResult. It decides whether a list tap logs in or opens
	 * the editor, and is passed to ServerListAdapter each time the list is rebuilt.
	 */
	private boolean bEditMode = false;
	private Dialog dialog;
	/**
	 * Request code shared by both permission requests in askPermissions and matched in
	 * onRequestPermissionsResult. As a final field with a constant initializer it is a constant
	 * expression, which lets it serve as a switch case label.
	 */
	private final int intRequestCode = 200;

	/**
	 * Cleared and refilled on every get_user_list result. List taps index into it by position, so
	 * it must stay in the same order as the adapter's data.
	 */
	private ArrayList<Server> serverList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonClass.setAppLock(getApplication());
		CommonClass.setUseNote(this, UseNoteActivity.class);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_main);
		// Must run before ShowServerListAivideo, which uses lvServerList, and before EditServer,
		// which uses sdMenu.
		FindView();

		mContext = this;

		PackageManager packageManager = getPackageManager();
		// Stays 0 if the package lookup fails, so the one-time notice below is then skipped.
		int versionCode = 0;
		try {
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A notice shown only when the installed version code equals 21. The key
		// delete_database_msg in the mediaValue preferences records that OK was pressed, so after
		// that the dialog no longer appears; it is not cancelable, so OK is the only way to close
		// it.
		if (versionCode == 21) {
			SharedPreferences sharedPref = getSharedPreferences("mediaValue", Context.MODE_PRIVATE);
			if (!sharedPref.contains("delete_database_msg")) {
				new AlertDialog.Builder(mContext)
						.setMessage("Data structure change: Deleting old data.")
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferences sharedPref = getSharedPreferences("mediaValue", Context.MODE_PRIVATE);
								SharedPreferences.Editor preEdt = sharedPref.edit();
								// Only the presence of the key is checked, so the stored value
								// itself is never read.
								preEdt.putString("delete_database_msg", "aa");
								preEdt.apply();
							}
						})
						.show();
			}
		}

		LinearLayout topLinearLayout = (LinearLayout) findViewById(R.id.topLinearLayout);
		frameLayoutAdd = (FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutAdd);
		frameLayoutAdd.setVisibility(View.VISIBLE);
		imageViewAdd = (ImageView) topLinearLayout.findViewById(R.id.imageViewAdd);
		imageViewAdd.setBackgroundResource(R.drawable.tool_bar_add);
		// Uses the listener field so that EditServer and onActivityResult can reattach the same
		// instance after edit mode ends.
		frameLayoutAdd.setOnClickListener(frameLayoutAddOnClickListener);

		frameLayoutEdit = (FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutEdit);
		frameLayoutEdit.setVisibility(View.VISIBLE);
		frameLayoutPop = (FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutPop);
		frameLayoutPop.setVisibility(View.VISIBLE);
		imageViewEdit = (ImageView) topLinearLayout.findViewById(R.id.imageViewEdit);
		imageViewEdit.setBackgroundResource(R.drawable.tool_bar_edit);

		ImageView image_icon = (ImageView) topLinearLayout.findViewById(R.id.image_icon);
		image_icon.setVisibility(View.VISIBLE);

		frameLayoutEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditServer();
			}
		});
		frameLayoutPop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopRight();
			}
		});

		// Created before ShowServerListAivideo, which shows it, and later handed to
		// LoginToolsLooksGood for each login run.
		progressDialog = new ProgressDialog(this);
		LinearLayout mobile_file_layout = (LinearLayout) findViewById(R.id.mobile_file_layout);
		CommonClass.setViewBackground(mobile_file_layout, CommonClass.getViewDrawable(mContext, R.color.image_tvseries));
		ImageView image_server = (ImageView) mobile_file_layout.findViewById(R.id.img_server);
		image_server.setImageResource(R.drawable.server_icon_local_play);
		TextView server_name = (TextView) mobile_file_layout.findViewById(R.id.server_name);
		server_name.setText(getString(R.string.LOCAL_FILES));
		mobile_file_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginMainActivity.this, LocalFileActivity.class);
				Bundle bundle = new Bundle();
				// Local files are browsed from the folder that MediaStationDefine reports as the
				// HTTP download path.
				bundle.putString("file_path", MediaStationDefine.get_http_download_path(mContext));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ShowServerListAivideo(); //From DB

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the activity finishes and the app process is killed,
		// which ends every activity and task running in it.
		super.onBackPressed();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		// Dismissing here avoids a leaked dialog window if the activity is destroyed while the
		// list is still loading.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch (id) {
			// The menu entries route to the same add and edit actions as the toolbar buttons.
			case R.id.action_add:
				AddServer();
				return true;
			case R.id.action_edit:
				EditServer();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * findViewById
	 */
	private void FindView() {
		sdMenu = (SlidingDrawer) findViewById(R.id.drawer_menu);
		lvServerList = (ListView) findViewById(R.id.nas_list);
	}

	/**
	 * Loads the saved server list from the database and sets up item clicks.
	 */
	private void ShowServerListAivideo() {
		// The dialog stays up until onSQLTaskComplete handles the get_user_list result and
		// dismisses it.
		progressDialog.setMessage(getString(R.string.LOADING));
		progressDialog.show();
		HashMap map = new HashMap();
		map.put("dataTable", "user");
		// The query runs asynchronously, so serverList still holds the previous rows at this
		// point; the listener below reads it only when a row is tapped.
		executeSQLAsyncTack(map, ProcessType.get_user_list);
		// One Intent is reused for every edit tap; putExtras merges the new bundle over the old
		// one, and every key is written again on each tap.
		final Intent it = new Intent(this, LoginAddServerActivity.class);
		lvServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches serverList because the adapter is built from this same
				// list.
				final Server server = serverList.get(position);
				if (!bEditMode) {
					// In normal mode the stored host, account, password, description, HTTPS flag,
					// WAN address and cloud id feed a login run targeting MovieActivity, which
					// reuses this screen's progress dialog.
					LoginToolsLooksGood loginToolsLooksGood = new LoginToolsLooksGood(LoginMainActivity.this, server.getDescri(), server.getAccount(), server.getPassword(), server.getShow(), server.isHttps(), server.getWanIp(), server.getCloudId(), MovieActivity.class, progressDialog, 0);
					loginToolsLooksGood.runLoginTask();
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("loginType", Define.LOGIN_EDIT);
					bundle.putString("host", server.getDescri());
					bundle.putString("account", server.getAccount());
					bundle.putString("password", server.getPassword());
					bundle.putString("description", server.getShow());
					bundle.putBoolean("is_https", server.isHttps());
					it.putExtras(bundle);
					// The return from the editor arrives in onActivityResult with
					// REQUEST_CODE_EDIT_SERVER.
					startActivityForResult(it, Define.REQUEST_CODE_EDIT_SERVER);
				}
			}
		});
	}

	/**
	 * Flips edit mode. Entering it hides and detaches the add and popup buttons, closes the add
	 * drawer and shows the OK icon; leaving it restores them. Either way it reloads the list, so
	 * the adapter is rebuilt with the new bEditMode.
	 */
	private void EditServer() {
		bEditMode = !bEditMode;
		if (bEditMode) {
			frameLayoutAdd.setVisibility(View.GONE);
			frameLayoutPop.setVisibility(View.GONE);
			frameLayoutAdd.setOnClickListener(null);
			frameLayoutPop.setOnClickListener(null);

			// Closes the add drawer in case it was open when edit mode started.
			sdMenu.close();
			imageViewEdit.setBackgroundResource(R.drawable.tool_bar_ok);
		} else {
			frameLayoutAdd.setVisibility(View.VISIBLE);
			frameLayoutPop.setVisibility(View.VISIBLE);
			frameLayoutAdd.setOnClickListener(frameLayoutAddOnClickListener);
			// A new popup listener is created on each exit from edit mode; it does the same as the
			// one set in onCreate.
			frameLayoutPop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopRight();
				}
			});
			imageViewEdit.setBackgroundResource(R.drawable.tool_bar_edit);
		}
		ShowServerListAivideo(); //From DB
	}

	/**
	 * Runs for any RESULT_OK and for every return from the edit screen. It flips bEditMode,
	 * restores the add and popup buttons and the edit icon, then reloads the list without showing
	 * the progress dialog. Example: a tap in edit mode (true) opens the editor, and returning
	 * flips the flag to false, matching the restored normal toolbar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if ((resultCode == Define.RESULT_OK) || (requestCode == Define.REQUEST_CODE_EDIT_SERVER)) //LoginAddServerActivity
		{
			bEditMode = !bEditMode;
			frameLayoutAdd.setVisibility(View.VISIBLE);
			frameLayoutAdd.setOnClickListener(frameLayoutAddOnClickListener);
			frameLayoutPop.setVisibility(View.VISIBLE);
			frameLayoutPop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopRight();
				}
			});
			imageViewEdit.setBackgroundResource(R.drawable.tool_bar_edit);
			HashMap map = new HashMap();
			map.put("dataTable", "user");
			executeSQLAsyncTack(map, ProcessType.get_user_list);

		}
	}

	/**
	 * Kept in a field so the same listener can be reattached after edit mode ends.
	 */
	private View.OnClickListener frameLayoutAddOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AddServer();
		}
	};

	/*
	Add to list
	 */
	private void AddServer() {
		// Adding starts by opening the sliding drawer; nothing is saved here.
		sdMenu.animateOpen();
	}

	/*
	add to list methods
	 */
	public void AddByCloud(View v) {
		Intent it = new Intent(this, LoginAddServerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("loginType", Define.LOGIN_CLOUD);
		it.putExtras(bundle);
		startActivity(it);
		// Closes the drawer after the new screen is launched.
		sdMenu.animateClose();
	}

	public void AddByHost(View v) {
		Intent it = new Intent(this, LoginAddServerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("loginType", Define.LOGIN_HOST);
		it.putExtras(bundle);
		startActivity(it);
		sdMenu.animateClose();
	}

	public void AddByAuto(View v) {
		// Auto add goes through the network scan screen instead of going straight to the add form.
		Intent it = new Intent(this, LoginScanActivity.class);
		startActivity(it);
		sdMenu.animateClose();
	}

	public void DoCancel(View v) {
		sdMenu.animateClose();
	}

	/**
	 * popup Right dialog
	 */
	private void PopRight() {
		// Anchored to the popup toolbar button.
		PopupMenu popup = new PopupMenu(mContext, frameLayoutPop);

		CommonClass.trySetPopupMenuIcon(popup);

		popup.getMenuInflater().inflate(R.menu.login_setting, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				switch (id) {
					// The about box shows versionName followed by versionCode in parentheses; for
					// example, name X with code 5 gives "X  (5)". If the lookup fails, it shows an
					// empty name and 0.
					case R.id.info:
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						LayoutInflater inflater = LayoutInflater.from(mContext);
						final View vInfoLayout = inflater.inflate(R.layout.aboutus, null);
						builder.setView(vInfoLayout);
						TextView textVersion = (TextView) vInfoLayout.findViewById(R.id.textVersion);
						String versionNumber = "";
						int versionCode = 0;
						PackageManager packageManager = getPackageManager();
						try {
							PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
							versionNumber = info.versionName;
							versionCode = info.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						textVersion.setText(versionNumber + "  (" + versionCode + ")");
						builder.setNegativeButton(R.string.OK, null);
						builder.show();
						break;
					case R.id.pass:
						Intent it2 = new Intent(mContext, PasscodePreferencesActivity.class);
						startActivity(it2);
						break;
					default:
						break;
				}
				// Returns true for every item, so each click counts as handled.
				return true;
			}
		});
		popup.show();
	}

	@Override
	public void onSQLTaskComplete(Object result, ProcessType processType) {
		switch (processType) {
			case get_user_list:
				// Each row is a map keyed by column name. Every column read below must be present
				// and non-null, or toString throws and the row goes to the catch.
				List<Map<String, Object>> user_list = (List<Map<String, Object>>) result;
				serverList.clear();
				for (int i = 0; i < user_list.size(); i++) {
					try {
						// The key is created again for each row before the account and password
						// are decoded.
						Des3.createSecretKey();
						Server server = new Server();
						server.setAccount(Des3.decode(user_list.get(i).get("account").toString()));
						server.setPassword(Des3.decode(user_list.get(i).get("password").toString()));
						server.setServerName(user_list.get(i).get("hostname").toString());
						server.setDescri(user_list.get(i).get("host").toString());
						server.setShow(user_list.get(i).get("description").toString());
						server.setWanIp(user_list.get(i).get("netif").toString());
						server.setCloudId(user_list.get(i).get("cloud_id").toString());
						// is_https is stored as a number and only 1 means HTTPS; a non-numeric
						// value throws into the catch.
						server.setIsHttps(Integer.valueOf(user_list.get(i).get("is_https").toString()) == 1);
						serverList.add(server);
					} catch (Exception ex) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						;
						final String host = user_list.get(i).get("host").toString();
						builder.setMessage(getString(R.string.DATA_CORRUPT_ERROR) + " : " + host)
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										HashMap map = new HashMap();
										map.put("dataTable", "user");
										map.put("host", host);
										// The delete result comes back through the delete_user
										// branch, which reloads the list.
										executeSQLAsyncTack(map, ProcessType.delete_user);
									}
								})
								;
						AlertDialog alert = builder.create();
						alert.show();


					}


				}
				// A new adapter is built on each load and captures the current bEditMode, so a
				// change of mode shows only after this reload.
				ServerListAdapter serverListAdapter = new ServerListAdapter(this, serverList, bEditMode);
				serverListAdapter.setSender(this);
				lvServerList.setAdapter(serverListAdapter);
				serverListAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
				break;
			case delete_user:
				// After any delete the list is queried again, so the removed row disappears.
				HashMap map = new HashMap();
				map.put("dataTable", "user");
				executeSQLAsyncTack(map, ProcessType.get_user_list);
				break;

		}
	}

	@Override
	public void executeSQLAsyncTack(HashMap map, ProcessType processType) {
		// Each query gets a new AsyncTaskSQLProcess with this activity as its listener; results
		// return through onSQLTaskComplete.
		AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this, processType, this);
		asyncTaskSQLProcess.execute(map);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, so the requests are made again each time the activity becomes
		// visible.
		if (shouldAskPermissions()) {
			askPermissions();
		}
	}

	protected boolean shouldAskPermissions() {
		// Runtime permission requests apply from API 23 upward, which matches the TargetApi
		// annotation on askPermissions.
		return (Build.VERSION.SDK_INT > 22);
	}

	@TargetApi(23)
	protected void askPermissions() {
		String[] permissions = {
				"android.permission.WRITE_EXTERNAL_STORAGE"
		};
		// Write and read storage are requested one after the other under the same request code.
		requestPermissions(permissions, intRequestCode);
		permissions = new String[]{
				"android.permission.READ_EXTERNAL_STORAGE",
		};
		requestPermissions(permissions, intRequestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case intRequestCode:
				if (grantResults.length > 0) {
					switch (grantResults[0]) {
						case PackageManager.PERMISSION_DENIED:
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setCancelable(false);
							builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							View view = getLayoutInflater().inflate(R.layout.permission_manual, null);
							// Fixed 200 by 200 pixel layout params for the explanation view.
							view.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
							alert.setView(view);
							// The title is removed before show, because window features must be
							// requested before the dialog's content is created.
							alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
							ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
							imageView.setImageResource(R.drawable.use_note_dts);
							TextView textView = (TextView) view.findViewById(R.id.textView);
							textView.setText(getString(R.string.PLEASE_SET_PERMISSION_ALLOW_MANUAL));
							alert.show();
							break;
					}
				}
				break;
		}
	}
}
