/*
 * Shows download entries as list rows and turns row taps into starting or cancelling download
 * threads held in the shared CommonClass.lisDownload list. getView binds each DownLoadItem's name,
 * size and status. It also wires the row's checkbox and click handler back to that item's
 * isChecked flag. The bEditMode flag decides whether a tap selects the row or toggles its
 * download, and it shows or hides the checkboxes on the next bind. setData, setBEditMode and the
 * check setters only change state, so the caller must call notifyDataSetChanged to redraw the
 * rows.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.ThreadDownLoadSamba;
import as.arc.aivideos.item.DownLoadItem;
import as.arc.aivideos.mediaStation.MediaStationDefine;

public class DownloadAdapter extends BaseAdapter {
	private DownLoadItem[] arrDownLoadItems;
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Records, per position, the holder last bound by getView. It is reallocated to the item count
	 * whenever the item array is replaced.
	 */
	private ItemHolder[] arrView;
	private boolean bEditMode = false;

	public class ItemHolder {
		public CheckBox chkSelect;
		public TextView textViewFileName, txtStatus;
		public LinearLayout linearLayout_main;
		public ProgressBar progressBar;
		public TextView textViewSize;
	}

	public void setBEditMode(boolean bEditMode) {
		this.bEditMode = bEditMode;
	}

	/**
	 * Returns a new array with one flag per item in the same order, so a caller can save the
	 * selection and restore it later with setAllCheck.
	 */
	public boolean[] getAllCheck() {
		int len = arrDownLoadItems.length;
		boolean rtn[] = new boolean[len];
		for (int i = 0; i < len; i++) {
			rtn[i] = arrDownLoadItems[i].isChecked;
		}
		return rtn;
	}

	/**
	 * arrCheck must not be longer than the item array. A shorter array leaves the remaining items
	 * unchanged.
	 */
	public void setAllCheck(boolean[] arrCheck) {
		for (int i = 0; i < arrCheck.length; i++) {
			arrDownLoadItems[i].isChecked = arrCheck[i];
		}
	}
	/**
	 * Marks every item checked or unchecked without redrawing; visible checkboxes change only
	 * after the list rebinds.
	 */
	public void setBSelectAll(boolean bSelectAll)
	{
		for (int i = 0; i < arrDownLoadItems.length; i++) {
			arrDownLoadItems[i].isChecked =bSelectAll;
		}
	}

	@Override
	public int getCount() {
		return arrDownLoadItems.length;
	}

	@Override
	public Object getItem(int position) {
		return arrDownLoadItems[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The item array is kept as given, so changes to its elements show on the next bind; a null
	 * array throws on the length read below.
	 */
	public DownloadAdapter(Context context, DownLoadItem[] arrItems) {
		this.arrDownLoadItems = arrItems;
		arrView = new ItemHolder[arrItems.length];
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Only swaps the arrays. Callers must call notifyDataSetChanged themselves.
	 */
	public void setData(DownLoadItem[] arrItems) {
		this.arrDownLoadItems = arrItems;
		arrView = new ItemHolder[arrItems.length];
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder itemHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.download_samba_item, parent,
					false);
			itemHolder = new ItemHolder();
			itemHolder.chkSelect = (CheckBox) convertView.findViewById(R.id.chkSelect);
			itemHolder.textViewFileName = (TextView) convertView.findViewById(R.id.textViewFileName);
			itemHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			itemHolder.textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
			itemHolder.linearLayout_main = (LinearLayout) convertView.findViewById(R.id.linearLayout_main);
			itemHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		itemHolder.textViewFileName.setText(CommonClass.getFileName(arrDownLoadItems[position].physical_path));
		itemHolder.chkSelect.setVisibility(bEditMode ?View.VISIBLE:View.GONE);
		itemHolder.textViewSize.setText(arrDownLoadItems[position].getFileSize());
		
		// The status picks the progress value and the label. Any other value leaves both as the
		// recycled row last had them.
		switch (arrDownLoadItems[position].status) {
		case 0:// pause
			itemHolder.progressBar.setProgress(0);
			itemHolder.txtStatus.setText(mContext.getString(R.string.PAUSE));
			break;
		case 1:// downloading:
			itemHolder.progressBar.setProgress(arrDownLoadItems[position].getProgress());
			itemHolder.txtStatus.setText("");
			break;
		case 2:// download waiting:
			itemHolder.progressBar.setProgress(0);
			itemHolder.txtStatus.setText(mContext.getString(R.string.WAIT));
			break;
		}

		// The listener is replaced before setChecked below, so restoring this row's state cannot
		// write into the item that a recycled view showed before. The new listener only writes the
		// same value back.
		itemHolder.chkSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						arrDownLoadItems[position].isChecked = isChecked;
					}
				});
		itemHolder.chkSelect.setChecked(arrDownLoadItems[position].isChecked);
		itemHolder.linearLayout_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside edit mode a tap toggles the download. It searches the shared thread list
				// for a thread with the same physical_path and takes the first match.
				if (!bEditMode) {
					int index = -1;
					for (int i = 0; i < CommonClass.lisDownload.size(); i++) {
						if (arrDownLoadItems[position].physical_path
								.equals(CommonClass.lisDownload.get(i).physical_path)) {
							index = i;
							break;
						}
					}
					// A found thread means this file is already queued or running, so the tap
					// cancels it and clears the bar.
					if (index > -1) {
						itemHolder.progressBar.setProgress(0);
						// The removed thread is only flagged with active = 0. It is not
						// interrupted here.
						CommonClass.lisDownload.get(index).active = 0;
						CommonClass.lisDownload.remove(CommonClass.lisDownload
								.get(index));
					} else {
						// Otherwise a new thread is always queued, but it is started only while
						// fewer than int_download_limit threads are active. For example, with a
						// limit of 2 and two threads active, it is added without being started.
						ThreadDownLoadSamba threadDownLoadSamba = new ThreadDownLoadSamba(
								mContext, arrDownLoadItems[position].physical_path);
						CommonClass.lisDownload.add(threadDownLoadSamba);
						if (CommonClass.getLisDownloadActivityCount() < MediaStationDefine.int_download_limit) {
							threadDownLoadSamba.active = 1;
							threadDownLoadSamba.start();
						}
					}
				} else {
					// In edit mode a tap flips the selection; setChecked then fires the listener,
					// which stores the same value again.
					arrDownLoadItems[position].isChecked = !arrDownLoadItems[position].isChecked;
					itemHolder.chkSelect.setChecked(arrDownLoadItems[position].isChecked);
				}
			}
		});
		arrView[position] = itemHolder;
		return convertView;
	}
}
