package com.asustor.ui.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.asustor.library.login.LoginTool;
import com.asustor.library.login.Server;
import com.asustor.ui.R;

import java.util.ArrayList;

/**
 * Stand-in for the NAS maker's UI library (not served): rows of saved servers (72dp high); a tap
 * signs in to that server through LoginTool and opens the target class. The context must be an
 * Activity. inDrawer (the side menu's list) changes nothing here.
 */
public class ServerListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Server> mServers;
	private Class<?> mTargetClass;

	public ServerListAdapter(Context context, ArrayList<Server> servers, boolean inDrawer) {
		mContext = context;
		mServers = servers;
	}

	public void setTargetClass(Class<?> targetClass) {
		mTargetClass = targetClass;
	}

	@Override
	public int getCount() {
		return mServers.size();
	}

	@Override
	public Object getItem(int position) {
		return mServers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.asustor_server_item, parent, false);
		final Server server = mServers.get(position);
		String title = server.getServerName().length() > 0 ? server.getServerName() : server.getShow();
		String address = server.getName() + (server.getPort().length() > 0 ? ":" + server.getPort() : "");
		((TextView) row.findViewById(R.id.server_name)).setText(title + "\n" + server.getAccount() + " @ " + address);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoginTool(mContext).parallelLogin((Activity) mContext, server, mTargetClass, "looksgood", "");
			}
		});
		return row;
	}
}
