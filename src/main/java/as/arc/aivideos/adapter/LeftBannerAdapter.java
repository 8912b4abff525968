/*
 * Builds a menu of rows from parallel arrays of title string ids, image ids and activity classes,
 * and starts the row's activity on tap. getCount follows arrTitle, so arrImage and arrClass must
 * be at least as long.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;

public class LeftBannerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private int[] arrTitle;
	private int[] arrImage;
	private Class[] arrClass;
	private int intCurrentClass;

	@Override
	public int getCount() {
		return arrTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return arrTitle.length;
	}

	public LeftBannerAdapter(Context context, int[] arrTitle, int[] arrImage, Class[] arrClass,int intCurrentClass) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.arrTitle = arrTitle;
		this.arrImage = arrImage;
		this.arrClass = arrClass;
		this.intCurrentClass = intCurrentClass;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.login_main_item_without_description,
					parent, false);
		}

		TextView serverName = (TextView) convertView
				.findViewById(R.id.server_name);
		// Titles are string resource ids resolved here, not literal text.
		serverName.setText(mContext.getString(arrTitle[position]));

		ImageView img_server = (ImageView) convertView
				.findViewById(R.id.img_server);
		img_server.setImageResource(arrImage[position]);


		// Each bind sets a new listener, so a recycled row opens the activity for its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain explicit intent is used, so the tap launches the activity class with no
				// extras or flags.
				Intent intent = new Intent();
				intent.setClass(mContext,arrClass[position]);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

}
