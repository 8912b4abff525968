/*
 * Holds the state of one browsing tab: its views, adapters, loaded lists, running total, and the
 * filter and sort settings used to fill it. All fields are public and set by callers. The
 * constructors differ only in the isMedia flag and in which settings they fill. The cat form
 * leaves isMedia false, and the order forms set it true.
 */
package as.arc.aivideos.item;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.CatAdapter;
import as.arc.aivideos.adapter.MediaAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabItem {
	public boolean isMedia;

	public CatAdapter catAdapter;
	public MediaAdapter mediaAdapter;

	public GridView gridView;
	public ListView listView;
	
	public TextView textViewTotal;
	public ImageView imageViewPoster;
	public ImageView imageViewSort;
	public TextView txt_load;
	public int intTabItemTotal = 0;
	public int filter = 0;
	public int order_by = 0;
	public int order = 0;
	public List<MovieItem> mediaItems = new ArrayList<MovieItem>();
	public List<CatItem> catItems = new ArrayList<CatItem>();
	public boolean twoType = false;
	
	public String recordFilter="";
	
	public SwipeRefreshLayout swipeRefreshLayout;
	public int cat;
	public boolean isTabSelected = false;

	
	/**
	 * Leaves isMedia, cat, filter and both sort fields at their defaults of false and 0.
	 */
	public TabItem() {
		this.isTabSelected=false;
	}
	/**
	 * order_by and order keep their default 0 here, and twoType stays false.
	 */
	public TabItem(boolean isTabSelected, int cat, int filter) {
		isMedia = false;
		this.filter = filter;
		this.isTabSelected = isTabSelected;
		this.cat = cat;
	}

	public TabItem(boolean isTabSelected, int filter, int order_by, int order) {
		// Delegates with twoType set to false.
		this(isTabSelected, filter, order_by, order, false);
	}
	
	public TabItem(boolean isTabSelected, int filter, int order_by, int order, boolean twoType) {
		isMedia = true;
		this.isTabSelected = isTabSelected;
		this.filter = filter;
		this.order = order;
		this.order_by = order_by;
		this.twoType = twoType;
	}
}
