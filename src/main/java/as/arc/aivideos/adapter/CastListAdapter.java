/*
 * Feeds an array of cast target names into rows built from cast_item, each showing one name and a
 * check icon. Besides the names, the adapter holds a single flag given at construction. Every row
 * uses the same icon: checked when the flag is true, unchecked otherwise.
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

public class CastListAdapter extends BaseAdapter{
	private String[] arrCastName ;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * One flag covers the whole list rather than one per row, so it cannot mark a single entry.
	 */
	private Boolean isChromeCast;
	public CastListAdapter(Context context,String[] strCastName,Boolean bChromeCast) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.arrCastName = strCastName;
		this.isChromeCast = bChromeCast;
	}
	@Override
	public int getCount() {
		return arrCastName.length;
	}

	@Override
	public Object getItem(int position) {
		return arrCastName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 项目中Item的View 
		ItemHolder holder;
		// A row is inflated once and its child views are cached in an ItemHolder tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cast_item, parent, false);					
			holder = new ItemHolder();
			holder.item_name = (TextView)convertView.findViewById(R.id.item_name);
			holder.imageview = (ImageView)convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		}else {
			holder = (ItemHolder)convertView.getTag();
		}

		holder.item_name.setText(arrCastName[position]);
		holder.imageview.setImageResource(isChromeCast? R.drawable.list_icon_check:R.drawable.list_icon_check_non);
		return convertView;
	}	
	
	private class ItemHolder{
		ImageView imageview;
		TextView  item_name;
	}
	
}
