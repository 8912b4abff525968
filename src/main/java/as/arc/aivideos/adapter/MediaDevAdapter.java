/*
 * Shows a list of device entries, each a title from arrTitle with an icon picked from the code at
 * the same index of arrType. setData swaps both arrays, and the row count follows arrTitle alone.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;

public class MediaDevAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private String arrTitle[];
	private int arrType[];

	/**
	 * arrTitle and arrType are parallel arrays; arrType must be at least as long as arrTitle,
	 * since getView indexes both by the same position.
	 */
	public MediaDevAdapter(Context context, String arrTitle[], int arrType[]) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.arrTitle = arrTitle;
		this.arrType = arrType;
	}
	/**
	 * Swaps the arrays without refreshing the list view itself.
	 */
	public void setData(String arrTitle[], int arrType[])
	{
		this.arrTitle = arrTitle;
		this.arrType = arrType;
	}
	@Override
	public int getCount() {
		return arrTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return arrTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.single_select_icon_item,
					parent, false);
			holder = new ItemHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.textView.setText(arrTitle[position]);
		// Codes 3 to 5 mirror 0 to 2, with the plain icon in place of the on icon; 7 falls through
		// and shares code 5's icon, and 6 gets the phone icon. A code outside 0–7 sets no image,
		// so a recycled row keeps whatever icon it showed before.
		switch (arrType[position]) {
			case 0:
				//dlna on
				holder.imageView.setImageResource(R.drawable.list_icon_dlna_on);
				break;
			case 1:
				//airplay on
				holder.imageView.setImageResource(R.drawable.list_icon_airplay_on);
				break;
			case 2:
				//chromecast on
				holder.imageView.setImageResource(R.drawable.list_icon_chromcast_on);
				break;
			case 3:
				//disconn dlna
				holder.imageView.setImageResource(R.drawable.list_icon_dlna);
				break;
			case 4:
				//disconn airplay
				holder.imageView.setImageResource(R.drawable.list_icon_airplay);
				break;
			case 5:
				//disconn chromecast
			case 7:
				//unable/busy chromecast
				holder.imageView.setImageResource(R.drawable.list_icon_chromcast);
				break;
			case 6:
				//local phone
				holder.imageView.setImageResource(R.drawable.list_icon_phone);
				break;
		}

		return convertView;
	}

	private class ItemHolder {
		TextView textView;
		ImageView imageView;
	}
}
