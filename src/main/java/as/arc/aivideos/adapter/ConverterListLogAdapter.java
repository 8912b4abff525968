/*
 * Shows finished conversion entries as a file name plus a status icon. The data comes from two
 * parallel arrays, paths and result codes, which setParams replaces together. getFilePath and
 * getResult give callers the raw values for a position, and getCount follows the path array.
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
import as.arc.aivideos.com.CommonClass;

public class ConverterListLogAdapter extends BaseAdapter{
	private String[] arrFilePath ;
	private int[] arrResult ;
	
	private LayoutInflater mInflater;
	/**
	 * arrResult must be at least as long as arrSambaPath, since each row indexes both arrays with
	 * the same position.
	 */
	public ConverterListLogAdapter(Context context, String[] arrSambaPath,int[] arrResult) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		setParams(arrSambaPath,arrResult);
	}
	
	public void setParams(String[] arrSambaPath,int[] arrResult)
	{
		this.arrFilePath = arrSambaPath;
		this.arrResult = arrResult;
	}
	public String getFilePath (int position)
	{
		return arrFilePath[position];
	}
	
	public int getResult (int position)
	{
		return arrResult[position];
	}
	private Context mContext;
	@Override
	public int getCount() {
		return arrFilePath.length;
	}

	@Override
	public Object getItem(int position) {
		return arrFilePath[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 项目中Item的View 
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.converter_log_item, parent, false);					
			holder = new ItemHolder();
			holder.item_name = (TextView)convertView.findViewById(R.id.item_name);		
			holder.item_result = (ImageView)convertView.findViewById(R.id.item_result);					
			convertView.setTag(holder);
		}else {
			holder = (ItemHolder)convertView.getTag();
		}
		holder.item_name.setText(CommonClass.getFileName(arrFilePath[position]));
		
		// Code 0 shows the OK icon, 1, 2 and 5 the error icon, and 3 and 4 the warning icon. Any
		// other code sets nothing, so a recycled row keeps the icon of the entry it showed before.
		switch (arrResult[position]) {
		case 0:
			holder.item_result.setImageResource(R.drawable.tasking_ok);
			break;
		case 1:
		case 2:
		case 5:
			holder.item_result.setImageResource(R.drawable.tasking_error);
			break;
		case 3:
		case 4:
			holder.item_result.setImageResource(R.drawable.tasking_warning);
			break;
		}		
		return convertView;
	}	
	
	private class ItemHolder{
		TextView  item_name;
		ImageView  item_result;
	}
	
}
