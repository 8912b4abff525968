/*
 * Lists the media that match one filter (actor, year or genre) and key passed in the intent, in a
 * grid loaded 20 items at a time from get_m_list requests. onHttpTaskCompleted appends each page
 * to mediaItems, which the MediaAdapter shares, and records the server's total. That total lets
 * the scroll listener ask for the next page only while more remain. Pull-to-refresh, sort toggling
 * and dialog cancel all stamp break_http_time so that replies to earlier requests are dropped.
 * Refresh and sort also clear the list before reloading from offset 0. Server error replies open
 * dialogs that either resend the cached request or exit.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.MediaAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFillterResultActivity extends Activity implements OnHttpTaskCompleted{

	private Context mContext;
	/**
	 * Taken from the intent and sent with every request; the values 2, 3 and 4 also choose the
	 * title prefix (year, genre, actor).
	 */
	private int filter;
	private String key;
	/**
	 * keyDisplay is used only in the title, while key is what goes to the server.
	 */
	private String keyDisplay;
	/**
	 * Sent with requests, stored in each MovieItem and passed on when a detail screen is opened.
	 */
	private int gp_id;
	/**
	 * Responses whose timeMillis is earlier than this are ignored in onHttpTaskCompleted. It is
	 * set on dialog cancel, on retry, on refresh and on sort.
	 */
	private long break_http_time = 0;
	/**
	 * Holds every page loaded so far, in arrival order; the adapter is given this same list.
	 */
	private List<MovieItem> mediaItems = new ArrayList<MovieItem>();
	private MediaAdapter moviePosterAdapter;
	/**
	 * Adapter mode 0 is poster and 1 is list; toggled by the poster button.
	 */
	private boolean isPoster = true;
	private GridView gridView;	
	/**
	 * Taken from the latest reply; it decides whether per-file arrays are parsed and is passed to
	 * the detail screen.
	 */
	private int m_type;
	/**
	 * The value from get_grid_cell_col_num in poster mode, 1 in list mode.
	 */
	private int intGridColumnNum;
	/**
	 * Server-reported total; it is 0 until the first reply, which keeps the scroll listener from
	 * paging before then.
	 */
	private int intItemTotal;
	
	private FrameLayout frameLayoutForPoster ;
	private ImageView imageViewPoster;
	
	private FrameLayout frameLayoutForSort ;
	private ImageView imageViewSort;
	private int order = 0; //default is asc -> 0, [1] is desc
	
	private ProgressDialog progressDialog;
	/**
	 * Visible while a further page is loading; the scroll listener treats that visibility as
	 * "request pending" and sends nothing more until it is hidden again.
	 */
	private TextView txt_load;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private TextView mainTitle;
	private String mainTitleTitle = "";
	
	private TextView textViewItem;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fillter_result);
        mContext = this;
        
        filter = this.getIntent().getExtras().getInt("filter");
        key = this.getIntent().getExtras().getString("key");
        keyDisplay = this.getIntent().getExtras().getString("keyDisplay");
        gp_id = this.getIntent().getExtras().getInt("gp_id");
        
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Stamping the cancel time makes onHttpTaskCompleted discard the reply the user
				// gave up on.
				VideoFillterResultActivity.this.break_http_time = System.currentTimeMillis();		
			}
		});
        
        /* top layout */
        View mainView = findViewById(R.id.RelativeLayout_Main);
        FrameLayout mainLayout = (FrameLayout)mainView.findViewById(R.id.mainLayout);
        
        txt_load = (TextView) mainLayout.findViewById(R.id.txt_load);
        
        swipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	swipeRefreshLayout.setRefreshing(true);
            	// Items are appended by the callback, so the list is emptied before reloading from
            	// offset 0, and a page still in flight is dropped.
            	mediaItems.clear();
            	break_http_time = System.currentTimeMillis();
                // Reloads the first page of 20 with the current order.
                send_get_m_list(0, 20);
            }
        });
        
        intGridColumnNum = CommonClass.get_grid_cell_col_num((android.app.Activity) mContext);        
        
        gridView = (GridView) mainLayout.findViewById(R.id.gridView);
        gridView.setNumColumns(intGridColumnNum);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        			long id) {
        			// The adapter's item id for the tapped position is used as the media id.
        			CommonClass.startDetial(mContext, gp_id, (int)moviePosterAdapter.getItemId(position), m_type, -1);	
        	}        	
        });   
        
        View topView = mainView.findViewById(R.id.topLinearLayout);
        
        ImageView imageViewLeft = (ImageView) topView.findViewById(R.id.imageView);
		imageViewLeft.setImageResource(R.drawable.tool_bar_back);
		
		LinearLayout linearLayoutLeft = (LinearLayout) topView.findViewById(R.id.linearLayoutLeft);
		linearLayoutLeft.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {							
				VideoFillterResultActivity.this.finish();						
			}
		}); 
		
		FrameLayout frameLayoutForStream = (FrameLayout) topView.findViewById(R.id.frameLayoutForStream);		
		frameLayoutForStream.setVisibility(View.GONE);
		
		mainTitle = (TextView) topView.findViewById(R.id.mainTitle);
		// Any other filter value leaves the prefix empty, so the title reads " - " followed by
		// keyDisplay.
		switch(filter) {
			case 4:
				mainTitleTitle = getString(R.string.ACTOR); 
				break;
			case 2:
				mainTitleTitle = getString(R.string.YEAR);
				break;
			case 3:
				mainTitleTitle = getString(R.string.GENRE);
				break;			
		}
		mainTitle.setText(mainTitleTitle + " - " + keyDisplay);
		
		FrameLayout frameLayoutForSearch = (FrameLayout) topView.findViewById(R.id.frameLayoutForSearch);		
		frameLayoutForSearch.setVisibility(View.INVISIBLE);
		
		
		LinearLayout movie_middle_layout = (LinearLayout) mainView.findViewById(R.id.movie_middle_layout);		
		textViewItem = (TextView) movie_middle_layout.findViewById(R.id.textViewItem);	
		
		imageViewPoster = (ImageView) movie_middle_layout.findViewById(R.id.imageViewPoster);
		imageViewSort = (ImageView) movie_middle_layout.findViewById(R.id.imageViewSort);
		imageViewSort.setImageResource(R.drawable.path_sorting_atoz);
		
		frameLayoutForPoster = (FrameLayout) movie_middle_layout.findViewById(R.id.frameLayoutForPoster);
		frameLayoutForPoster.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				VideoFillterResultActivity.this.isPoster = !VideoFillterResultActivity.this.isPoster;
				
				intGridColumnNum = CommonClass.get_grid_cell_col_num((android.app.Activity) mContext);        
		        
				// The icon shows the mode the user can switch to: the list icon in poster mode, or
				// the poster icon set below in list mode.
				imageViewPoster.setImageResource(R.drawable.path_sorting_list);
				if (isPoster){		        	
		        	gridView.setNumColumns(intGridColumnNum);
		        }
		        else{
		        	imageViewPoster.setImageResource(R.drawable.path_sorting_post);
		        	gridView.setNumColumns(1);
		        }
				
				// A new adapter wraps the same mediaItems list, so switching mode reloads nothing
				// from the server.
				moviePosterAdapter = new MediaAdapter(mContext, mediaItems, R.drawable.post_movie, (isPoster?0:1), true, progressDialog);
		    	gridView.setAdapter(moviePosterAdapter);
			}
		});
						
		frameLayoutForSort = (FrameLayout) movie_middle_layout.findViewById(R.id.frameLayoutForSort);
		frameLayoutForSort.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				// A new order invalidates loaded pages, so the list is cleared and reloaded from
				// offset 0, and a page still in flight is dropped.
				mediaItems.clear();				
				break_http_time = System.currentTimeMillis();
				
				// Flips order between 0 and 1, and the icon and toast follow the new value.
				VideoFillterResultActivity.this.order = (VideoFillterResultActivity.this.order==1?0:1);
				imageViewSort.setImageResource(VideoFillterResultActivity.this.order==0?R.drawable.path_sorting_atoz:R.drawable.path_sorting_ztoa);
				Toast.makeText(mContext, getString(VideoFillterResultActivity.this.order==0?R.string.SORT_BY_NAME:R.string.SORT_BY_NAME_DESC, 0), Toast.LENGTH_SHORT).show();
				
				VideoFillterResultActivity.this.send_get_m_list(0, 20);
			}
		});
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {				
									
				int size = mediaItems.size();				
				// Loads more only when the last loaded item is on screen, no page is pending and
				// fewer than the server total are shown. For example, with 20 loaded, a total of
				// 45 and items 14 to 19 visible (14 + 6 = 20), it requests start 20, count 20.
				if (firstVisibleItem + visibleItemCount == size && txt_load.getVisibility() == View.GONE && totalItemCount < intItemTotal) {
					txt_load.setVisibility(View.VISIBLE);					
					VideoFillterResultActivity.this.send_get_m_list(mediaItems.size(), 20);
				}
			}
		});
		//http get start		
		this.send_get_m_list(0, 20);		
						
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
	}
	
	/**
	 * start is the offset into the server's result, usually the number of items already loaded;
	 * order_by is always 0, while order follows the sort toggle.
	 */
	private void send_get_m_list(int start, int count) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", "index");
		map.put("act", "get_m_list");
		map.put("gp_id", gp_id);		
		map.put("filter", filter);
		map.put("key", key);		
		
		map.put("start", start);
		map.put("count", count);
		
		map.put("order_by", 0);
		map.put("order", order);
		
		executeHttpAsyncTack(map);
	}
	
	@Override
	protected void onStop() {
		// The dialog is dismissed when the activity stops, so it does not outlive the screen.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onStop();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Poster mode recomputes the column count for the new configuration, while list mode stays
        // at one column.
        int iNumColumn = 1;
        
        if (isPoster){
        	iNumColumn = CommonClass.get_grid_cell_col_num((android.app.Activity) mContext);
        }        		
        
        intGridColumnNum  = iNumColumn;
        gridView.setNumColumns(intGridColumnNum);
	}
	
	@Override
	public void onHttpTaskCompleted(JSONObject json, String act, long timeMillis, HashMap hashMapCache) {

		try {
			// The dialog is closed even for replies that are then discarded as stale.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			// For example, after a sort at time 5000, a reply carrying timeMillis 4000 belongs to
			// the old order and is ignored, so its items are never appended.
			if (this.break_http_time > timeMillis) {
				return;
			}
			
			// For this status, OK stamps the time and resends hashMapCache, the request map
			// returned with the reply, and the second button exits.
			if (json.getInt("ret") == MediaStationDefine.int_http_exception_status) {
				String erroString = CommonClass.set_exception_status_msg(json.getString("msg"), (Activity)mContext);
				new AlertDialog.Builder(mContext)
						.setMessage(erroString)
						.setPositiveButton(getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										break_http_time = System.currentTimeMillis();
										
										executeHttpAsyncTack(hashMapCache);
									}
								})
						.setNegativeButton(getResources().getString(R.string.LOGOUT),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {										
										CommonClass.exit(mContext);
									}
								}).show();
			} else if (CommonClass.booReLogin(json.getString("msg"))) {
				new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(
										R.string.SERVER_LOGOUT))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {										
										CommonClass.exit(mContext);
									}
								}).show();
			} else {
				// Only get_m_list replies change the list, and other acts fall through with no
				// effect.
				if ("get_m_list".equals(act)) {					
					
					if (swipeRefreshLayout != null){
						if (swipeRefreshLayout.isRefreshing()) {
				        	swipeRefreshLayout.setRefreshing(false);				        
				        }
					}					
					
					// Hiding the indicator lets the scroll listener request the next page again.
					txt_load.setVisibility(View.GONE);
					m_type = json.getJSONObject("msg").getInt("m_type");
					
					// Number of items in this page, not the server total read below.
					int total = json.getJSONObject("msg").getJSONArray("media").length();
					
					for (int i = 0; i < total; i++) {
						String MovieName = json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getString("title");
						String posterUrl = CommonClass.get_main_poster(json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONObject("main_poster"));
						// Keeps only the text before the first space of release_datetime.
						String ReleaseDate = json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getString("release_datetime").split(" ")[0];
						
						MovieItem movieItem = new MovieItem(MovieName, posterUrl, ReleaseDate, m_type, gp_id, json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getInt("id"));
						
						// Items with an m_type other than 1 are rebuilt with three parallel arrays
						// (file ids, lp_time values and file paths), where index k describes the
						// same file.
						if (m_type != 1) {
							int[] f_id = new int[json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length()];
							int[] lp_time = new int[json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length()];
							String[] path = new String[json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length()];
							for (int k = 0; k < json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length(); k++) {
								f_id[k] = json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").getJSONObject(k).getInt("id");
								lp_time[k] = json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").getJSONObject(k).getInt("lp_time");
								path[k] = json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").getJSONObject(k).getString("file_path");
							}
							
														
							movieItem = new MovieItem(MovieName, posterUrl, ReleaseDate, m_type, gp_id, json.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getInt("id"), f_id, lp_time, path);						
						}
						
						mediaItems.add(movieItem);
					}
					
					intItemTotal = json.getJSONObject("msg").getInt("total");					
					textViewItem.setText(getString(as.arc.aivideos.R.string.ITEM_COUNT, intItemTotal));
					
					// The first reply creates the adapter, and later replies hand it the same
					// grown list and refresh it.
					if (moviePosterAdapter == null) {
						moviePosterAdapter = new MediaAdapter(mContext, mediaItems, R.drawable.post_movie, (isPoster?0:1), true, progressDialog);
						gridView.setAdapter(moviePosterAdapter);	
					}
					else{						
						moviePosterAdapter.setData(mediaItems);
						moviePosterAdapter.notifyDataSetChanged();
					}
				} 
			}
		} catch (JSONException e) {
			// A malformed reply is only logged, and items parsed before the error stay in the
			// list.
			Log.e("VideoFillterResult JSON", e.getMessage());
		}

	}

	@Override
	public void executeHttpAsyncTack(HashMap hashMap) {
		// Also used by the retry dialog to resend a cached request, and the reply comes back to
		// onHttpTaskCompleted.
		AsyncTaskHttpPost asyncTaskHttpPost = new  AsyncTaskHttpPost(mContext, this);
		asyncTaskHttpPost.execute(hashMap);
	}

}
