/*
 * Shows CatItem entries as poster cells or as one- or two-line list rows, picked by viewType. The
 * full list sits in ItemAll, while rows read ItemFillter. setData rebuilds ItemFillter from the
 * full list using the optional name filter, so getCount, getItem and getView all follow the
 * filtered view. Posters load through ImageLoader from an HTTP address built by CommonClass and
 * MediaStationDefine. An item without a poster falls back to the res drawable.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.item.CatItem;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.util.ArrayList;
import java.util.List;

public class CatAdapter extends BaseAdapter {
	private List<CatItem> ItemAll = new ArrayList<CatItem>();
	/**
	 * Always a separate list from ItemAll that holds the same CatItem objects, so filtering never
	 * changes the caller's list.
	 */
	private List<CatItem> ItemFillter = new ArrayList<CatItem>();
	private String fillter = "";
	
	private LayoutInflater mInflater;
	private ImageLoader mAsyncImageLoader;
	private Context mContext;
	private int intGridColumnWidth;
	private int res;
	/**
	 * 0 selects poster_item, 1 selects list_item_twoline and 2 selects list_item; the layout is
	 * chosen only when a row is first inflated.
	 */
	private int viewType = -1;
	public CatAdapter(Context context, List<CatItem> ItemAll,int res,int viewType) {
		mContext = context;
		this.ItemAll = ItemAll;
		this.ItemFillter = clone(ItemAll);
		this.viewType = viewType;
		this.res = res;
		intGridColumnWidth = CommonClass.get_grid_cell_width(mContext);
		mAsyncImageLoader = new ImageLoader(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ItemFillter.size();
	}

	@Override
	public Object getItem(int position) {
		return ItemFillter.get(position);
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
			switch (viewType) {
			case 0:
				convertView = mInflater.inflate(R.layout.poster_item, parent, false);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.list_item_twoline, parent, false);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.list_item, parent, false);
				break;
			}	
			
			holder = new ItemHolder();
			holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			holder.img_poster = (ImageView)convertView.findViewById(R.id.img_poster);

			ImageView img_more = (ImageView)convertView.findViewById(R.id.img_more);
			img_more.setVisibility(View.GONE);
			// Types 0 and 1 hide the subtitle and stretch the title over the whole row,
			// left-aligned and vertically centred.
			if(viewType < 2)
			{
				TextView txt_sub_title = (TextView)convertView.findViewById(R.id.txt_sub_title);
				txt_sub_title.setVisibility(View.GONE);
				LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				holder.txt_title.setLayoutParams(params);
				holder.txt_title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			}			
				
					
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// Poster cells are one and a half times the column width tall, plus 50dp for the
			// title. Integer division applies, so a width of 201 gives 201/2*3 = 300 pixels plus
			// 50dp.
			if(viewType == 0)
				params.height = intGridColumnWidth / 2 * 3 + CommonClass.getDp(mContext, 50); 
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		}else {
			holder = (ItemHolder)convertView.getTag();
		}	
		holder.txt_title.setText(ItemFillter.get(position).name);
		// An empty poster path shows the placeholder drawable passed in as res instead of a
		// network image.
		if("".equals(ItemFillter.get(position).poster))
		{
			holder.img_poster.setImageResource(res);
		}
		else
		{
			String http_file_url = CommonClass.get_str_http_url(mContext) + MediaStationDefine.getChromecastPortCheck(mContext) + ItemFillter.get(position).poster;
			mAsyncImageLoader.DisplayImage(http_file_url, holder.img_poster);   
		}		
		return convertView;
	}
	
	private class ItemHolder {
		TextView  txt_title;
		ImageView img_poster;
	}
	
	private List<CatItem> clone(List<CatItem> lisCatItem)
	{
		List<CatItem> lisCatItemCopy = new ArrayList<CatItem>();
		for (CatItem catItem: lisCatItem) {
			lisCatItemCopy.add(catItem);
		}
		return lisCatItemCopy;
	}
	
	public void setData(List<CatItem> catItemAll,String fillter)
	{
		this.fillter =fillter;
		setData(catItemAll);
	}
	public List<CatItem> getData()
	{
		return ItemFillter;
	}
	/**
	 * An empty filter copies every item. Otherwise the code keeps items whose lower-cased name
	 * contains the lower-cased filter, so "Mov" matches "My movie". That filtered list is cleared
	 * and refilled in place, so a list returned earlier by getData changes too.
	 */
	public void setData(List<CatItem> ItemAll)
	{
		this.ItemAll = ItemAll;
		if("".equals(fillter)){
			ItemFillter = clone(ItemAll);
		}else{
			ItemFillter.clear();
			for(int i =0 ;i <ItemAll.size();i++){
				if(ItemAll.get(i).name.toLowerCase().contains(fillter.toLowerCase())){
					ItemFillter.add(ItemAll.get(i));	
				}
			}
		}
	}

}
