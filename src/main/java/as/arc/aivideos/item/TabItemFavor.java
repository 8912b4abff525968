/*
 * Holds the state of one favourites tab: its grid, labels, refresh layout, adapter, loaded items,
 * running total and sort settings. All of these are public and filled in by callers.
 */
package as.arc.aivideos.item;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.adapter.MediaAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabItemFavor {
	public	GridView gridView;
	
	public TextView txt_load;
	public TextView textViewTotal;
	public ImageView imageViewPoster;
	public ImageView imageViewSort;
	
	public SwipeRefreshLayout swipeRefreshLayout;
	

	public int intTabItemTotal = 0;
	public int order_by = 0;
	public int order = 0;

	public MediaAdapter mediaAdapter;
	public List<MovieItem> mediaItems = new ArrayList<MovieItem>();
	
	public int index;
	public int m_type;
	public int post_image;
	public boolean isTabSelected = false;
	
	/**
	 * Only the selection flag, index, media type and poster image are set here. Both sort fields
	 * start at 0 and the item list starts empty.
	 */
	public TabItemFavor(boolean isTabSelected, int index,int m_type,int post_image)
	{
		this.isTabSelected = isTabSelected;
		this.index = index;
		this.m_type = m_type;
		this.post_image = post_image;
	}
}
