/*
 * Shows conversion tasks from three parallel arrays: task id, file path and quality label. A task
 * can be deleted while in edit mode. setParams swaps in new arrays and rows read them by position,
 * so all three must be at least as long as arrTaskId, which sets the count. The static
 * ConverterActivity.isEdit decides whether each row shows the swap icon or the delete icon.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.ConverterActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

public class ConverterListAdapter extends BaseAdapter{
	private int[] arrTaskId ;
	private String[] arrFilePath ;
	private String[] arrPq ;
	
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The context must implement OnHttpTaskCompleted, because the delete listener casts it in
	 * order to send the request.
	 */
	public ConverterListAdapter(Context context, int[] arrTaskId,String[] arrSambaPath, String[] arrPq) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		setParams(arrTaskId,arrSambaPath, arrPq);
	}
	
	public void setParams(int[] arrTaskId,String[] arrSambaPath, String[] arrPq)
	{
		this.arrPq = arrPq;
		this.arrFilePath = arrSambaPath;
		this.arrTaskId = arrTaskId;
	}
	@Override
	public int getCount() {
		return arrTaskId.length;
	}

	@Override
	public Object getItem(int position) {
		return arrTaskId[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public int getTaskId(int position)
	{
		return arrTaskId[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 项目中Item的View 
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.converter_item, parent, false);					
			holder = new ItemHolder();
			holder.item_name = (TextView)convertView.findViewById(R.id.item_name);
			holder.item_pq = (TextView)convertView.findViewById(R.id.item_pq);
			holder.img_swap = (ImageView)convertView.findViewById(R.id.img_swap);
			holder.img_delete = (ImageView)convertView.findViewById(R.id.img_delete);
			holder.content = (LinearLayout)convertView.findViewById(R.id.content);			
			convertView.setTag(holder);
		}else {
			holder = (ItemHolder)convertView.getTag();
		}

		// Only the file-name part of the path is shown, via CommonClass.getFileName.
		holder.item_name.setText(CommonClass.getFileName(arrFilePath[position]));
		holder.item_pq.setText(arrPq[position]);
		if(ConverterActivity.isEdit == true)
		{
			holder.img_swap.setVisibility(View.GONE);
			holder.img_delete.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.img_swap.setVisibility(View.VISIBLE);
			holder.img_delete.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, so a recycled row deletes the task at its current
		// position. The request map names the "converter" endpoint, the "del_task" action and the
		// task id.
		holder.img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("url", "converter");
				map.put("act",  "del_task");
				map.put("task_id", arrTaskId[position]);
				((OnHttpTaskCompleted)mContext).executeHttpAsyncTack(map);
			}
		});
		return convertView;
	}	
	
	private class ItemHolder{
		ImageView img_swap;
		ImageView img_delete;
		TextView  item_name;
		TextView  item_pq;
		LinearLayout content;
	}
	
}
