package com.asustor.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.asustor.library.login.LoginTool;
import com.asustor.library.login.Server;
import com.asustor.ui.R;

/**
 * Stand-in for the NAS maker's UI library (not served): the list of the NAS signed in to before,
 * plus "Add a NAS" (address host[:port], account, password, HTTPS). A tap signs in through
 * LoginTool and opens the activity named by the "class" extra. The layout holds the row
 * R.id.mobile_file_layout (img_server, server_name) for subclasses.
 */
public class ServerList extends Activity {
	private LoginTool mLoginTool;
	private Class<?> mTargetClass;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asustor_server_list);
		mLoginTool = new LoginTool(this);
		try {
			mTargetClass = Class.forName(getIntent().getStringExtra("class"));
		} catch (Exception e) {
			Log.e("ServerList", "no target class: " + e);
		}
		mListView = (ListView) findViewById(R.id.asustor_server_listview);
		findViewById(R.id.asustor_add_server).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddServer();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerListAdapter adapter = new ServerListAdapter(this, mLoginTool.readTable(), false);
		adapter.setTargetClass(mTargetClass);
		mListView.setAdapter(adapter);
	}

	private void showAddServer() {
		final View view = getLayoutInflater().inflate(R.layout.asustor_add_server, null);
		new AlertDialog.Builder(this)
				.setTitle(R.string.asustor_add_server)
				.setView(view)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.asustor_sign_in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String address = text(view, R.id.asustor_host);
						if (address.length() > 0 && !mLoginTool.checkIPAddress(address)) {
							Toast.makeText(ServerList.this, R.string.asustor_bad_address, Toast.LENGTH_LONG).show();
							return;
						}
						int colon = address.lastIndexOf(':');
						Server server = new Server();
						server.setName(colon > 0 ? address.substring(0, colon) : address);
						server.setPort(colon > 0 ? address.substring(colon + 1) : "");
						server.setShow(address);
						server.setAccount(text(view, R.id.asustor_account));
						server.setPassword(((EditText) view.findViewById(R.id.asustor_password)).getText().toString());
						server.setForceSSL(String.valueOf(((Switch) view.findViewById(R.id.asustor_ssl)).isChecked()));
						mLoginTool.parallelLogin(ServerList.this, server, mTargetClass, "looksgood", "");
					}
				})
				.show();
	}

	private static String text(View parent, int id) {
		return ((EditText) parent.findViewById(id)).getText().toString().trim();
	}
}
