/*
 * Lists local files with their name, formatted date and size, and keeps a checked flag for each
 * row in isCheck, which is sized once from the list given to the constructor. getView binds each
 * recycled row and wires its checkbox to write back into isCheck. A tap on the row's left area
 * toggles that checkbox in edit mode, or plays the file otherwise. setBEditMode and setBSelectAll
 * change the state that the next bind shows.
 */
package as.arc.aivideos.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.item.LocalFileItem;

import java.util.List;

import org.wordpress.passcodelock.AppLockManager;

public class LocalFileAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<LocalFileItem> lisLocalFileItem;
	private Context context;
	private boolean bEditMode=false;
	private boolean bSelectAll=false;
	/**
	 * One flag per list entry, indexed by position; it is sized at construction and never resized,
	 * so it covers only the entries present then.
	 */
	public boolean[] isCheck ;
	public LocalFileAdapter(Context context, List<LocalFileItem> lisLocalFileItem) {
		super();
		this.lisLocalFileItem = lisLocalFileItem;
		mInflater = LayoutInflater.from(context);
		isCheck = new boolean[lisLocalFileItem.size()];

		for(int i=0;i<isCheck.length;i++){
			isCheck[i]= false;
		}
		this.context=context;
	}

	public void setBEditMode(boolean bEditMode) {
		this.bEditMode = bEditMode;
	}

	/**
	 * Sets every flag to the same value. getView shows each row's flag on its checkbox as the
	 * row is bound.
	 */
	public void setBSelectAll(boolean bSelectAll) {
		this.bSelectAll = bSelectAll;
		for(int i=0;i<isCheck.length;i++){
			isCheck[i]= bSelectAll;
		}
	}

	@Override
	public int getCount() {
		return lisLocalFileItem.size();
	}

	@Override
	public Object getItem(int position) {
		return lisLocalFileItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	private class ItemHolder {

		CheckBox chkSelect;
		TextView textViewName;
		TextView textViewDate;
		TextView textViewSize;
		LinearLayout linearLayoutLeft;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_local_folder_edit_list, parent, false);
			holder = new ItemHolder();
			holder.chkSelect = (CheckBox) convertView.findViewById(R.id.chkSelect);
			holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			holder.textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
			holder.linearLayoutLeft = (LinearLayout) convertView.findViewById(R.id.linearLayoutLeft);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final LocalFileItem localFileItem=lisLocalFileItem.get(position);
		holder.textViewName.setText(localFileItem.filename);
		holder.textViewDate.setText(CommonClass.getDateTimeFromSecond(localFileItem.modify_time, false));
		holder.textViewSize.setText(CommonClass.getFileSizeFormat(localFileItem.file_size));
		holder.chkSelect.setTag(localFileItem.filename);
		// Outside edit mode the checkbox is hidden, but it still gets its checked state below.
		holder.chkSelect.setVisibility(bEditMode? View.VISIBLE:View.GONE);
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheck[position] = isChecked;

			}


		};

		// The new listener goes on before setChecked because a recycled view still carries the
		// listener of the row it showed last; setting the state first would write this row's value
		// into that other row's flag.
		holder.chkSelect.setOnCheckedChangeListener(checkListener);
		holder.chkSelect.setChecked(isCheck[position]);

		holder.linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bEditMode){
					// Toggling the checkbox fires the listener above, so isCheck follows the tap.
					holder.chkSelect.setChecked(!holder.chkSelect.isChecked());
				}else {
					AppLockManager.getInstance().setExtendedTimeout();
					CommonClass.LocalVideoPlay((Activity) context, "file://" + localFileItem.physical_path);
				}
			}
		});
		return convertView;
	}
}
