/*
 * Scans the local network for servers and lists what it finds, so one can be picked and added.
 * Init builds a ThreadDiscoverer from the device's Wi-Fi IPv4 address, and DiscoveryServer starts
 * it with a progress dialog and a four-second timer; results arrive through callbackDiscovered.
 * The scanflag field is exposed through getScanflag and is set true when a scan starts; it is
 * cleared by the timer, by cancelling the dialog, and on pause or destroy. Pull-to-refresh builds
 * a new discoverer and scans again, and tapping a result opens LoginAddServerActivity in auto mode
 * with host:port.
 */
package as.arc.aivideos.login_phase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.adapter.ScanListAdapter;

import com.asustor.library.login.LoginTool;

import java.util.ArrayList;

public class LoginScanActivity extends Activity implements IDiscoverReceiver {
	private static final String TAG = LoginScanActivity.class.getSimpleName();

	TextView showMsg;
	ThreadDiscoverer threadDiscoverer;
	ListView lvScan;
	private ProgressDialog progressDialog;
	private FrameLayout frameLayoutEdit;
	private ImageView imageViewEdit;
	private SwipeRefreshLayout swipeRefreshLayout;
	String txtFormat;

	Handler handler = new Handler();
	/**
	 * Set true only when a scan starts; set false by the timer, a dialog cancel, onPause or
	 * onDestroy.
	 */
	Boolean scanflag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_scan);
		FindView();
		Init();
		progressDialog = new ProgressDialog(this);
		// Cancelling the loading dialog clears the scan flag and stops the refresh spinner.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				scanflag = false;
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		// The scan starts before swipeRefreshLayout is looked up below; the layout is touched only
		// later, by the timer and cancel callbacks.
		DiscoveryServer();

		LinearLayout topLinearLayout = (LinearLayout) findViewById(R.id.topLinearLayout);

		frameLayoutEdit = (FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutEdit);
		frameLayoutEdit.setVisibility(View.INVISIBLE);
		imageViewEdit = (ImageView) topLinearLayout.findViewById(R.id.imageViewEdit);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A new ThreadDiscoverer is needed because a Java thread can be started only once;
				// DiscoveryServer then starts the fresh one.
				Init();
				DiscoveryServer();
			}
		});
		LinearLayout linearLayoutBack = (LinearLayout) topLinearLayout.findViewById(R.id.linearLayout);
		linearLayoutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView back = (ImageView) topLinearLayout.findViewById(R.id.imageView);
		back.setVisibility(View.VISIBLE);
		FrameLayout frame_pop = (FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutPop);
		frame_pop.setVisibility(View.GONE);

		TextView main_title = (TextView) topLinearLayout.findViewById(R.id.mainTitle);
		main_title.setText(getString(R.string.title_login_auto));

		ImageView imageView_back = (ImageView) topLinearLayout.findViewById(R.id.imageView);
		imageView_back.setImageResource(R.drawable.tool_bar_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clears the flag on pause, the same as the timer does.
		scanflag = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		scanflag = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_scan, menu);
		return true;
	}

	private void DiscoveryServer() {
		// A thread that was already started and is still running is skipped. A freshly built one
		// from Init is not alive yet, so it passes.
		if (threadDiscoverer != null && !threadDiscoverer.isAlive()) {
			progressDialog.setMessage(getString(R.string.LOADING));
			progressDialog.show();
			scanflag = true;
			threadDiscoverer.start();
			// Stop scanning after 4 seconds
			Handler handler = new Handler();
			// The timer also closes the dialog and the spinner, and it runs even if the scan
			// finishes sooner.
			handler.postDelayed(new Runnable() {
				public void run() {
					scanflag = false;
					progressDialog.dismiss();
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 4000);
		}
	}

	private void Init() {
		txtFormat = getResources().getString(R.string.FIND_SERVER_MSG);

		new LoginTool(this);
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// The Wi-Fi address int holds the first octet in its low byte, so the bytes are read from
		// low to high: 0x0101A8C0 gives 192.168.1.1.
		String myip = String.format("%d.%d.%d.%d",
				(wifiInfo.getIpAddress() & 0xff),
				(wifiInfo.getIpAddress() >> 8 & 0xff),
				(wifiInfo.getIpAddress() >> 16 & 0xff),
				(wifiInfo.getIpAddress() >> 24 & 0xff));

		threadDiscoverer = new ThreadDiscoverer(this, myip);
	}

	private void FindView() {
		lvScan = (ListView) findViewById(R.id.scan_list);
		showMsg = (TextView) findViewById(R.id.discovery_msg);

	}

	@Override
	public void callbackDiscovered(final ArrayList<AsustorNas> servers) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ScanListAdapter serverListAdapter = new ScanListAdapter(LoginScanActivity.this, servers);
				lvScan.setAdapter(serverListAdapter);
				lvScan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(LoginScanActivity.this, LoginAddServerActivity.class); //FIND AUTO
						Bundle bundle = new Bundle();
						bundle.putInt("loginType", Define.LOGIN_AUTO);
						bundle.putString("loginHostIP", servers.get(position).getHost() + ":" + servers.get(position).getPort());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// The message format is filled with the list's row count; for example, three found
				// servers put 3 into txtFormat.
				String showInfo = String.format(txtFormat, lvScan.getCount());
				showMsg.setText(showInfo);
				showMsg.setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	public boolean getScanflag() {
		return scanflag;
	}

}
