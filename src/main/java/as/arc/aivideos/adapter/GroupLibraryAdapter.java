/*
 * Lists the source paths of one group, each with a delete button. The button asks for confirmation
 * and then sends an edit_gp request carrying the group's remaining sources. The adapter never
 * changes sources_path itself. The request goes through the OnHttpTaskCompleted callback while the
 * shared progress dialog is shown, so the list changes only when it is rebuilt from new data.
 */
package as.arc.aivideos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

public class GroupLibraryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private String[] sources_path;
	private Dialog dialogDelete;
	private String str_sources;
	private ProgressDialog progressDialog;
	private OnHttpTaskCompleted onHttpTaskCompleted;
	private int gp_id;

	public GroupLibraryAdapter(Context context, int gp_id, String[] sources_path, ProgressDialog progressDialog, OnHttpTaskCompleted onHttpTaskCompleted) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.sources_path = sources_path;
		this.progressDialog = progressDialog;
		this.onHttpTaskCompleted = onHttpTaskCompleted;
		this.gp_id = gp_id;
	}

	@Override
	public int getCount() {
		return sources_path.length;
	}

	@Override
	public Object getItem(int position) {
		return sources_path[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's views in the row tag so recycled rows skip findViewById.
	 */
	private class ItemHolder {
		TextView txt_title;
		ImageView img_poster;
		ImageView img_more;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_one_mutilline,
					parent, false);
			itemHolder = new ItemHolder();
			itemHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			itemHolder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
			itemHolder.img_poster = (ImageView) convertView.findViewById(R.id.img_poster);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		itemHolder.txt_title.setText(sources_path[position]);
		itemHolder.img_more.setImageResource(R.drawable.sunmenu_delete);
		itemHolder.img_poster.setImageResource(R.drawable.list_movie_default_icon);

		// The listener captures this row's position. Each tap builds a fresh dialog and stores it
		// in dialogDelete, and the buttons dismiss whatever that field holds.
		itemHolder.img_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete = new Dialog(mContext);
				dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogDelete.setContentView(R.layout.custom_dialog_two);
				TextView textView = (TextView) dialogDelete
						.findViewById(R.id.textView);
				textView.setText(mContext.getString(R.string.SURE_DELETE));

				Button button_yes = (Button) dialogDelete
						.findViewById(R.id.button_yes);
				button_yes.setText(mContext.getString(R.string.YES));
				button_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// rebuild the source list without the removed entry
						str_sources = "[";
						// Every path except the tapped one is quoted and given a trailing comma,
						// so paths a, b, c with position 1 give "['a','c'," before getBrackets is
						// applied.
						for (int i = 0; i < sources_path.length; i++) {
							if(i != position) {
								str_sources += "'" + sources_path[i] + "',";
							}
						}
						str_sources = CommonClass.getBrackets(str_sources);
						progressDialog
								.setMessage(mContext
										.getString(R.string.loading));
						progressDialog.show();
						// The request names the index URL, the edit_gp action, the group id and
						// the rebuilt source string.
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("url", "index");
						hashMap.put("act", "edit_gp");
						hashMap.put("gp_id", gp_id);
						hashMap.put("sources", str_sources);
						onHttpTaskCompleted
								.executeHttpAsyncTack(hashMap);
						// The confirm dialog closes right after the request is handed off, while
						// the progress dialog stays shown because nothing here hides it.
						dialogDelete.dismiss();
					}
				});
				Button button_no = (Button) dialogDelete
						.findViewById(R.id.button_no);
				button_no.setText(mContext.getString(R.string.CANCEL));
				button_no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogDelete.dismiss();
					}
				});

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialogDelete.getWindow().getAttributes());
				// The dialog width is the screen width minus 200 pixels, and the cast requires
				// mContext to be an Activity.
				lp.width = CommonClass.getScreenWidth((Activity) mContext) - 200;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialogDelete.getWindow().setAttributes(lp);

				if (!dialogDelete.isShowing())
					dialogDelete.show();
			}
		});

		return convertView;
	}

}
