/*
 * Shows a list of titles, each with a check icon reflecting the public arrSelect flag at the same
 * index. The int constructor takes string resource ids and uses the multi-select row layout. The
 * String constructor takes literal titles, uses the single-select layout and also tints the
 * background of selected rows.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.R;

public class MutiSelectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private int arrTitle[];
	/**
	 * Parallel to the titles; getView reads it on each bind, and only setAll replaces it here.
	 */
	public boolean arrSelect[];
	private boolean isIconFront;
	private String arrStrTitle[];

	public MutiSelectAdapter(Context context, int arrTitle[],
			boolean arrSelect[]) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		isIconFront = false;
		this.arrTitle = arrTitle;
		this.arrSelect = arrSelect;
	}

	public MutiSelectAdapter(Context context, String arrStrTitle[],
			boolean arrSelect[]) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		isIconFront = true;
		this.arrStrTitle = arrStrTitle;
		this.arrSelect = arrSelect;
	}
	/**
	 * The new array is sized from arrStrTitle, so this needs the String constructor; since it
	 * installs a new array, a reference to the old arrSelect taken earlier no longer tracks the
	 * shown state.
	 */
	public void setAll(boolean is_select) {
		arrSelect = new boolean[(arrStrTitle.length)];
		for (int i = 0; i < arrStrTitle.length; i++) {
			arrSelect[i] = is_select;
		}
	}
	@Override
	public int getCount() {
		// Whichever title array the constructor filled decides the count; arrTitle is null only
		// for the String form.
		return arrTitle == null ? arrStrTitle.length : arrTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return arrTitle == null ? arrStrTitle[position] : arrTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			if (isIconFront) {
				convertView = mInflater.inflate(
						R.layout.single_select_icon_item, parent, false);
			} else {
				convertView = mInflater.inflate(
						R.layout.muti_select_icon_item, parent, false);
			}

			holder = new ItemHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		if (arrTitle != null) {
			holder.textView.setText(mContext.getString(arrTitle[position]));
		} else {
			holder.textView.setText(arrStrTitle[position]);
		}
		// Only the String form colours the row: the popup colour when selected and the default
		// colour otherwise.
		if (isIconFront) {
			holder.linearLayout.setBackgroundColor(ContextCompat
					.getColor(mContext,
							arrSelect[position] ? R.color.popup_bg_color
									: R.color.default_bg));
		}
		holder.imageView
				.setImageResource(arrSelect[position] ? R.drawable.list_icon_check
						: R.drawable.list_icon_check_non);

		return convertView;
	}

	private class ItemHolder {
		TextView textView;
		ImageView imageView;
		LinearLayout linearLayout;
	}
}
