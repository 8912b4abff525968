/*
 * Lists dongles by name with a running number, one row per DongleItem. Rows are recycled without a
 * holder, so each bind looks up both text views again.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.item.DongleItem;

import java.util.ArrayList;

public class DongleListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	ArrayList<DongleItem> dongleList;
	Context mContext;

	public DongleListAdapter(Context context, ArrayList<DongleItem> dongleList) {
		this.mInflater = LayoutInflater.from(context);
		this.dongleList = dongleList;
		mContext = context;

	}

	@Override
	public int getCount() {
		return dongleList.size();
	}

	@Override
	public Object getItem(int position) {
		return dongleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dongle_item, parent, false);
		}
		
		TextView textViewDongleName = (TextView)convertView.findViewById(R.id.dongle_name);
		textViewDongleName.setText(dongleList.get(position).getName());
		// The dongle id is kept as the name view's tag so code holding the view can recover it.
		textViewDongleName.setTag(dongleList.get(position).getId());
		
		TextView dongle_count = (TextView)convertView.findViewById(R.id.dongle_count);
		
		// The number is the 1-based position, so the first row shows "1" whatever the dongle's id.
		dongle_count.setText(String.valueOf(position+1));
		
		return convertView;
	}
}
