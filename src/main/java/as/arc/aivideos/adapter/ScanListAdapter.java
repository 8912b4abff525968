package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.login_phase.AsustorNas;

import java.util.ArrayList;

/**
 * One row per NAS found on the local network: its name, and below it host:port (the same value
 * LoginScanActivity passes on when the row is tapped). Uses the saved-server row layout, whose
 * delete icon stays hidden.
 */
public class ScanListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<AsustorNas> servers;

	public ScanListAdapter(Context context, ArrayList<AsustorNas> servers) {
		mInflater = LayoutInflater.from(context);
		this.servers = servers;
	}

	@Override
	public int getCount() {
		return servers.size();
	}

	@Override
	public Object getItem(int position) {
		return servers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.login_main_item, parent, false);
		}
		AsustorNas nas = servers.get(position);
		String address = nas.getHost() + ":" + nas.getPort();
		String name = nas.getServerName();

		TextView server_name = (TextView) view.findViewById(R.id.server_name);
		server_name.setText(name == null || "".equals(name) ? nas.getHost() : name);
		TextView description = (TextView) view.findViewById(R.id.description);
		description.setText(address);
		return view;
	}
}
