/*
 * Runs a seven-tab browser for one TV-series library group: each tab's views, loaded items, paging
 * totals and sort settings live in one TabItem in the tabItems array. Selecting a tab, scrolling
 * to a list end, pulling to refresh or changing the sort builds a form map and posts it through
 * executeHttpAsyncTack. Every reply comes back through onHttpTaskCompleted, which picks a branch
 * by the act name, appends the parsed rows to the owning tab and points that tab's adapter at
 * them. Tabs 0, 1, 5 and 6 hold media rows from get_m_list; tabs 2, 3 and 4 hold category rows
 * from get_cat. Cancelling the progress dialog stamps break_http_time so that replies started
 * earlier are ignored, and a pending-load label on each tab blocks a second page request until the
 * first reply arrives.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import as.arc.aivideos.adapter.CatAdapter;
import as.arc.aivideos.adapter.MediaAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.item.CatItem;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.item.TabItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.util.HashMap;
import java.util.IdentityHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives HTTP replies as the OnHttpTaskCompleted callback and handles the left and right header
 * images as a TopLayoutOnClick.
 */
public class TVSeriesActivity extends DrawerBaseActivity implements OnHttpTaskCompleted,
		TopLayoutOnClick{
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
	private LinearLayout drawerLayoutContent;
	private Context mContext;
	private FrameLayout frameLayoutForSort,frameLayoutForPoster;
	private ProgressDialog progressDialog;
	/**
	 * intGridColumnNum is the current column count for the grid tabs (1 in list mode). m_type is
	 * copied from the newest get_m_list reply into every MovieItem built from it. gp_id is the
	 * library group sent with every request.
	 */
	private int intGridColumnNum,m_type, gp_id,leftBannerId;
	private String gp_name="";
	/**
	 * Cut-off time in milliseconds; any reply whose startTime is not later than this is dropped
	 * before parsing, while the progress dialog is still dismissed.
	 */
	private long break_http_time=0L;
	/**
	 * The tab each get_m_list form was sent for. The response hands the same form back.
	 */
	private IdentityHashMap<HashMap,Integer> requestTabs=new IdentityHashMap<HashMap,Integer>();
	/**
	 * isPoster picks the grid (poster) layout when true and the single-column list when false;
	 * isNoSavedInstanceState makes page 0 send its first load only once per activity instance.
	 */
	private boolean isActivityActive=true,isPoster=true, isLoading=false,isNoSavedInstanceState=true;
	/**
	 * Page count for the pager, the length of tabItems and the offscreen limit; the seven addTab
	 * calls in initTabData must match it.
	 */
	private final int pager_length = 7;
	/**
	 * Index is the tab position; the pager, the tab listener and every reply handler all address
	 * tab state through this array.
	 */
	private TabItem tabItems[]=new TabItem[pager_length];
	/**
	 * One shared instance of each listener is attached to the views of every page, so each
	 * listener finds its tab from the pager's current item rather than from the view that fired.
	 */
	private OnPostClickListener onPostClickListener=new OnPostClickListener();
	private OnMediaScrollListener onMediaScrollListener=new OnMediaScrollListener();
	private OnMediaSortClickListener onMediaSortClickListener=new OnMediaSortClickListener();
	private OnMediaRefreshListener onMediaRefreshListener=new OnMediaRefreshListener();
	private OnMediaItemClickListener onMediaItemClickListener=new OnMediaItemClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Inflate the layout from XML
		setContentView(R.layout.activity_main2);

		// Order matters: tabItems must be filled by initTabData before initViewpager, because
		// building each page writes its views into tabItems[position], and the tab listener from
		// setClickListener indexes the same array.
		init();
		findViews();
		initTabData();
		setClickListener();
		initViewpager();
		initToolbar();
		initDrawerToggle(mDrawerLayout);
		modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
		initDrawerData();
	}

	/**
	 * Reads the group id and name from the launch extras; with no extras the group defaults to 2
	 * and the name to an empty string, and the activity then acts as a top-level screen in
	 * leftImageOnclick and onBackPressed.
	 */
	private void init(){
		mContext=this;
		// Column count for poster mode, worked out once here and again whenever the layout mode or
		// configuration changes.
		intGridColumnNum=CommonClass.get_grid_cell_col_num((Activity)mContext);
		progressDialog=new ProgressDialog(mContext);
		gp_id=getIntent().getExtras()==null?2:getIntent().getExtras().getInt("gp_id");
		gp_name=getIntent().getExtras()==null?"":getIntent().getExtras().getString("gp_name");
		// Selects which entry of the left-banner menu adapter this screen represents.
		leftBannerId=3;
	}

	private void findViews() {
		// Locate the views in activity_main2.xml
		mTabs=(TabLayout) findViewById(R.id.tabs);
		mDrawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		drawerLayoutContent=(LinearLayout)findViewById(R.id.left_main_layout);
		mViewPager=(ViewPager)findViewById(R.id.viewpager);
	}

	/**
	 * Pages are only ever changed from code or by swiping; the tab listener moves the pager and
	 * the page listener moves the tabs.
	 */
	private void initViewpager(){
		mViewPager.setAdapter(new SamplePagerAdapter());//set adapter to get page titles
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));//keep the tabs in sync with the pages
		// With the limit equal to the page count, the pager keeps every page built, so the views
		// of all seven tabs are in place once the pager has laid out; OnPostClickListener and
		// onConfigurationChanged index gridView on five tabs without a null check.
		mViewPager.setOffscreenPageLimit(pager_length);
	}

	/**
	 * Each tab's TabItem is created before its header so the array is complete before any page or
	 * listener reads it.
	 */
	private void initTabData(){
		tabItems[0]=new TabItem(true,-1,1,1,false);
		tabItems[1]=new TabItem(false,-1,0,0,true);
		tabItems[2]=new TabItem(false,0,2);
		tabItems[3]=new TabItem(false,1,3);
		tabItems[4]=new TabItem(false,2,4);
		tabItems[5]=new TabItem(false,0,0,0,true);
		tabItems[6]=new TabItem(false,1,0,0,true);

		// Tabs are added before setClickListener attaches the selection listener, so any selection
		// made while adding them is not reported to it; page 0 sends its first load from
		// instantiateItem instead.
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.VIDEO_TAB_HEADER_CURRENTLY_ADD)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.VIDEO_TAB_HEADER_ALL)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.YEAR)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.GENRE)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.ACTOR)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.KNOWN)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.UNKNOWN)));
	}

	/**
	 * Fills the drawer header with the server name, the application menu, the NAS list (loaded by
	 * LeftBannerLoginAsync) and the version label.
	 */
	private void initDrawerData(){
		TextView SlidingMenuTextView=(TextView)findViewById(R.id.SlidingMenuTextView);
		SlidingMenuTextView.setText(User.getServerName());

		ListView listView_application=(ListView)findViewById(R.id.listView_application);
		listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext, leftBannerId));
		final ListView listView_nas=(ListView)findViewById(R.id.listView_nas);
		new LeftBannerLoginAsync(mContext,listView_nas,progressDialog);

		TextView txtVersion=(TextView)drawerLayoutContent.findViewById(R.id.txtVersion);
		txtVersion.setText(getString(R.string.setting_app_version)+"2.4.2");
	}

	/**
	 * Cancelling the progress dialog does not stop the running task; it only stamps
	 * break_http_time so that the late reply is thrown away in onHttpTaskCompleted.
	 */
	private void setClickListener(){
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				break_http_time=System.currentTimeMillis();
			}
		});
	    //set action of listener onTabSelected
		mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Moving the pager here matters when a tab header is tapped; when the pager itself
				// was swiped the page is already current.
				mViewPager.setCurrentItem(tab.getPosition());
				int i=tab.getPosition();
				switch(i){
				case 1: //tab load all movie
				case 5://tab load known videos
				case 6://tab load unknown videos
					// isTabSelected is a per-tab latch that is set below after every selection, so
					// each tab sends its first load only the first time it is selected; later
					// loads come from scrolling, refresh or sort.
					if(!tabItems[i].isTabSelected){
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
						send_get_m_list(i,0);
					}
					break;
				case 2://tab load year
				case 3://tab load genre
					if(!tabItems[i].isTabSelected){
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
						send_cat(tabItems[i].cat,tabItems[i].order);
					}
					break;
				case 4://tab load video that category is actor
					if(!tabItems[i].isTabSelected){
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
						send_cat(tabItems[i].cat,0,20,tabItems[i].order);
					}
					break;
				// Tab 0 is normally already loaded by instantiateItem, which sets its latch only
				// through this listener; if it has not been selected yet, selecting it requests
				// the next window through send_get_m_list_rec_add_desc.
				case 0: //tab load the latest added videos
					if(!tabItems[i].isTabSelected){
						//send http init get_m_list for latest add video
						progressDialog.setMessage(getString(R.string.loading));
						send_get_m_list_rec_add_desc();
					}
					break;
				}
				// Set after the switch so the check above sees the state from before this
				// selection.
				tabItems[i].isTabSelected=true;
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * mToolbar must be assigned and titled before the base class sets it up.
	 */
	@Override
	 protected void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.TV_SHOW);
		super.initToolbar();
	}

	@Override
	protected void modifyDrawerLayoutHeight(View headerLayout){
		super.modifyDrawerLayoutHeight(headerLayout);

		// The header image in the drawer acts as a back button, running the same path as the
		// system back key.
		View SlidingMenuImageView=findViewById(R.id.SlidingMenuImageView);
		SlidingMenuImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Without launch extras the left header image toggles the drawer; when opened with extras it
	 * closes this screen.
	 */
	@Override
	public void leftImageOnclick(View view){
		if(getIntent().getExtras()==null){
			if (mDrawerLayout.isDrawerOpen(drawerLayoutContent)) {
				mDrawerLayout.closeDrawer(drawerLayoutContent);
			} else {
				mDrawerLayout.openDrawer(drawerLayoutContent);
			}
		}else{
			finish();
		}
	}

	@Override
	public void rightImageOnclick(View view){

	}

	/**
	 * Dispatches one reply by its act name. The server status checks come first, so an exception
	 * status or a re-login message is handled before any act-specific parsing.
	 * post_httpParam_hashMap is the same map object that was sent, which lets the error dialog
	 * resend it unchanged and lets the get_m_list branch find the tab in requestTabs.
	 */
	@Override
	public void onHttpTaskCompleted(JSONObject mHttpResult_object, String act, long startTime,final HashMap post_httpParam_hashMap) {
		int[] arr;
		int i;
		try {
	    	// The dialog is dismissed for every reply, including ones that are dropped just below
	    	// as stale.
	    	if(progressDialog!=null&&progressDialog.isShowing()){
	    		progressDialog.dismiss();
	    	}
	    	// Example: a request whose reply carries startTime 1000 while the user cancelled the
	    	// dialog at time 1500 is ignored, so its rows never reach a tab.
	    	if(break_http_time>startTime){
	    		return;
	    	}
			// On an exception status the user may resend the same form or log out. Resending the
			// same map object keeps its requestTabs entry valid, because entries are only removed
			// in the get_m_list branch.
			if(mHttpResult_object.getInt("ret")==MediaStationDefine.int_http_exception_status) {
				String strMsg=CommonClass.set_exception_status_msg(mHttpResult_object.getString("msg"),(Activity)mContext);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(strMsg).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// break_http_time is stamped after the resend is started.
						executeHttpAsyncTack(post_httpParam_hashMap);
						break_http_time=System.currentTimeMillis();
					}
				}).setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonClass.exit(mContext);
					}
				}).show();
			} else if(CommonClass.booReLogin(mHttpResult_object.getString("msg"))) {
				// The server has ended the session; the dialog cannot be cancelled, and OK leaves
				// through CommonClass.exit.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(getResources().getString(R.string.SERVER_LOGOUT))
				.setCancelable(false).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CommonClass.exit(mContext);
					}
				}).show();
			}else if("logout".equals(act)){
				CommonClass.localLogout(this);
			}
			else if("get_m_list".equals(act)){
				//stop refresh
				arr=new int[]{0,1,5,6};
				// Every media tab's refresh spinner is stopped, not just the one that sent the
				// request; only a tab that is refreshing is touched.
				for(i=0;i<arr.length;i++){
					if(tabItems[arr[i]].swipeRefreshLayout!=null&&tabItems[arr[i]].swipeRefreshLayout.isRefreshing()){
						tabItems[arr[i]].swipeRefreshLayout.setRefreshing(false);
					}
				}
				// Results go to the tab that sent the request, whichever page the pager shows now.
				// intTabItemTotal is the server-wide count used for paging. The "media" array is
				// only this page.
				int tab=requestTabs.remove(post_httpParam_hashMap);
				// The same m_type is stamped on every MovieItem built from this reply.
				m_type =mHttpResult_object.getJSONObject("msg").getInt("m_type");
				// Row count in this reply's page, used as the loop bound; it is not the total.
				int total=mHttpResult_object.getJSONObject("msg").getJSONArray("media").length();
				// Hiding the pending-load label releases the guard in OnMediaScrollListener so the
				// next page can be requested.
				tabItems[tab].intTabItemTotal=mHttpResult_object.getJSONObject("msg").getInt("total");
				tabItems[tab].txt_load.setVisibility(View.GONE);
				for (i=0;i<total;i++){
					// Tab 0 keeps roughly the latest hundred items: once its list holds more than
					// 100 rows, the rest of the page is dropped.
					if(tab==0&&tabItems[0].mediaItems.size()>100){
						break;
					}
					String title=mHttpResult_object.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getString("title");
					String file_path=CommonClass.get_main_poster(mHttpResult_object.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONObject("main_poster"));
					// Keeps only the part of release_datetime before the first space as the
					// display text.
					String play_time=mHttpResult_object.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getString("release_datetime").split(" ")[0];
					int m_id=mHttpResult_object.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getInt("id");
					MovieItem data=new MovieItem(title,file_path,play_time,m_type,gp_id,m_id);
					tabItems[tab].mediaItems.add(data);
				}
				// Both branches refresh the tab's adapter; tab 0 differs only in capping its shown
				// total at 100.
				switch(tab){
				case 0:
					// Example: a server total of 250 shows 100, and a total of 40 shows 40.
					tabItems[0].textViewTotal.setText(getString(R.string.ITEM_COUNT,tabItems[0].intTabItemTotal>100?100:tabItems[0].intTabItemTotal));
					// The adapter is created on the first reply for a tab and afterwards reused
					// through setData and notifyDataSetChanged; OnPostClickListener may replace it
					// when the layout mode changes.
					if(tabItems[0].mediaAdapter==null){
						tabItems[0].mediaAdapter=new MediaAdapter(mContext,
								tabItems[0].mediaItems,R.drawable.post_movie,isPoster?0:1,true,progressDialog);
						tabItems[0].gridView.setAdapter(tabItems[0].mediaAdapter);
					}else{
						tabItems[0].mediaAdapter.setData(tabItems[0].mediaItems);
						tabItems[0].mediaAdapter.notifyDataSetChanged();
					}
					break;
				default:
					i=tab;
					tabItems[i].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[i].intTabItemTotal));
					if(tabItems[i].mediaAdapter==null){
						tabItems[i].mediaAdapter=new MediaAdapter(mContext,
								tabItems[i].mediaItems,R.drawable.post_movie,isPoster?0:1,true,progressDialog);
						tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
					}else{
						tabItems[i].mediaAdapter.setData(tabItems[i].mediaItems);
						tabItems[i].mediaAdapter.notifyDataSetChanged();
					}
				}
			}
			else if("get_cat".equals(act)){
				// As with media tabs, all category spinners are stopped whichever tab sent the
				// request.
				arr=new int[]{2,3,4};
				for(i=0;i<arr.length;i++){
					if(tabItems[arr[i]].swipeRefreshLayout!=null&&tabItems[arr[i]].swipeRefreshLayout.isRefreshing()){
						tabItems[arr[i]].swipeRefreshLayout.setRefreshing(false);
					}
				}
				// Category tabs 2, 3 and 4 ask for cats 0, 1 and 2.
				int tab=(Integer)post_httpParam_hashMap.get("cat")+2;
				// For tab 4 this total drives paging in OnMediaScrollListener; tabs 2 and 3 are
				// fetched without start or count.
				tabItems[tab].intTabItemTotal=mHttpResult_object.getJSONObject("msg").getInt("total");
				tabItems[tab].txt_load.setVisibility(View.GONE);
				switch(tab){
				case 2://tab load year
					// Each year is a plain integer used both as the category id and, converted to
					// text, as its label.
					for (i=0;i<mHttpResult_object.getJSONObject("msg").getJSONArray("years").length();i++){
						// New rows are appended; refresh and sort clear catItems first, so only
						// paging keeps earlier rows.
						CatItem catItem=new CatItem(mHttpResult_object.getJSONObject("msg").getJSONArray("years").getInt(i)
								, String.valueOf(mHttpResult_object.getJSONObject("msg").getJSONArray("years").getInt(i)));
						tabItems[2].catItems.add(catItem);
					}
					tabItems[2].textViewTotal.setText(getString(R.string.ITEM_COUNT,tabItems[2].intTabItemTotal));
					if(tabItems[2].catAdapter==null){
						tabItems[2].catAdapter=new CatAdapter(mContext,tabItems[2].catItems,R.drawable.list_year_icon,2);
						tabItems[2].listView.setAdapter(tabItems[2].catAdapter);
					}else{
						tabItems[2].catAdapter.setData(tabItems[2].catItems);
						tabItems[2].catAdapter.notifyDataSetChanged();
					}
					break;
				case 3://tab load genre
					for (i=0;i<mHttpResult_object.getJSONObject("msg").getJSONArray("genres").length();i++){
						CatItem catItem=new CatItem(mHttpResult_object.getJSONObject("msg").getJSONArray("genres").getJSONObject(i).getInt("id")
								, mHttpResult_object.getJSONObject("msg").getJSONArray("genres").getJSONObject(i).getString("name"));
						tabItems[3].catItems.add(catItem);
					}
					tabItems[3].textViewTotal.setText(getString(R.string.ITEM_COUNT,tabItems[3].intTabItemTotal));

					if(tabItems[3].catAdapter==null){
						tabItems[3].catAdapter=new CatAdapter(mContext,tabItems[3].catItems,R.drawable.list_genre_icon,2);
						tabItems[3].listView.setAdapter(tabItems[3].catAdapter);
					}else{
						tabItems[3].catAdapter.setData(tabItems[3].catItems);
						tabItems[3].catAdapter.notifyDataSetChanged();
					}
					break;
				case 4://tab load actors
					// The three arrays are sized to the actor count and filled in one pass
					// alongside the CatItems.
					int[] arrActorsId=new int[mHttpResult_object.getJSONObject("msg").getJSONArray("actors").length()];
					String[]  arrActorsName=new String[mHttpResult_object.getJSONObject("msg").getJSONArray("actors").length()];
					String[]  arrActorsProfile=new String[mHttpResult_object.getJSONObject("msg").getJSONArray("actors").length()];
					for (i=0;i<arrActorsId.length;i++){
						arrActorsId[i]=mHttpResult_object.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getInt("id");

						// An actor with no profile path gets an empty string, so CatAdapter always
						// receives a non-null profile value.
						if(mHttpResult_object.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getJSONObject("profile").has("path")){
							arrActorsProfile[i]=mHttpResult_object.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getJSONObject("profile").getString("path");
						}else{
							arrActorsProfile[i]="";
						}
						arrActorsName[i]=mHttpResult_object.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getString("name");
						CatItem catItem=new CatItem(arrActorsId[i],arrActorsName[i],arrActorsProfile[i]);
						tabItems[4].catItems.add(catItem);
					}
					tabItems[4].textViewTotal.setText(getString(R.string.ITEM_COUNT,tabItems[4].intTabItemTotal));
					// Unlike tabs 2 and 3, the actor tab shows its categories in the grid and
					// follows the poster or list mode.
					if(tabItems[4].catAdapter==null){
						tabItems[4].catAdapter=new CatAdapter(mContext,tabItems[4].catItems,R.drawable.post_actor,isPoster?0:1);
						tabItems[4].gridView.setAdapter(tabItems[4].catAdapter);
					}else{
						tabItems[4].catAdapter.setData(tabItems[4].catItems);
						tabItems[4].catAdapter.notifyDataSetChanged();
					}
					break;
					}
			}else if("get_gp".equals(act)){
				// Looks for this screen's group among all returned groups; a group with no source
				// folders offers to open the folder search instead of staying empty.
				for (i=0;i<mHttpResult_object.getJSONObject("msg").getJSONArray("groups").length();i++){
					if(gp_id==mHttpResult_object.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getInt("gp_id")){
						// Only a group whose sources array is present but empty triggers the
						// prompt.
						if(mHttpResult_object.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getJSONArray("sources").length()==0){
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(getString(R.string.LIBRARY_EMPTY))
							.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// search_type 2 and the group id tell the folder search which
									// library to add sources to.
									Intent mIntent = new Intent(mContext,SearchServerFolderActivity.class);
									Bundle mBundle = new Bundle();
									mBundle.putInt("search_type", 2);
									mBundle.putInt("gp_id", gp_id);
									mIntent.putExtras(mBundle);
									startActivity(mIntent);
								}
							}).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}
					}
				}
			}
	    } catch (JSONException e) {
	        // A malformed reply is logged and the rest of it is skipped; rows added before the
	        // failing field stay in the tab.
	        Log.e("Tvshow JSONException",e.getMessage());
	    }
	}

	/**
	 * Each call starts a new AsyncTaskHttpPost with this activity as both context and callback, so
	 * any number of requests can be in flight and replies may arrive in any order.
	 */
	@Override
	public void executeHttpAsyncTack(HashMap post_httpParam_hashMap){
		AsyncTaskHttpPost asyncTaskHttpPost=new AsyncTaskHttpPost(this,this);
    	asyncTaskHttpPost.execute(post_httpParam_hashMap);
	}

	@Override
	protected void onPause() {
		isActivityActive=false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isActivityActive=true;
		super.onResume();
	}

	/**
	 * Without launch extras this is the top-level screen, so back logs out instead of returning to
	 * a previous screen.
	 */
	@Override
	public void onBackPressed() {
		if(getIntent().getExtras()==null){
			CommonClass.ActivityLogout(mContext);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Dismissing here keeps the progress dialog from staying on screen once the activity is no
	 * longer visible.
	 */
	@Override
	protected void onStop() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		super.onStop();
	}

	/**
	 * Rebuilds the width and gravity of the drawer panel and the grid column count after a
	 * rotation or size change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		drawerLayoutContent=(LinearLayout)findViewById(R.id.left_main_layout);
		// The drawer panel is reset to 240 dp wide, anchored at the start edge.
		DrawerLayout.LayoutParams p = new DrawerLayout.LayoutParams(CommonClass.getDp(mContext,240),
				DrawerLayout.LayoutParams.MATCH_PARENT);
		p.gravity= Gravity.START;
		drawerLayoutContent.setLayoutParams(p);

		// List mode keeps one column whatever the screen width.
		intGridColumnNum=isPoster?CommonClass.get_grid_cell_col_num((Activity)mContext):1;
		int[] indexs=new int[]{0,1,4,5,6};
		// Tabs 0, 1, 4, 5 and 6 are the ones built with a gridView; setting the same adapter again
		// makes the grid lay out its cells anew for the new column count.
		for(int index:indexs){
			tabItems[index].gridView.setNumColumns(intGridColumnNum);
			if(tabItems[index].mediaAdapter!=null){
				tabItems[index].gridView.setAdapter(tabItems[index].mediaAdapter);
			}else if(tabItems[index].catAdapter!=null){
				tabItems[index].gridView.setAdapter(tabItems[index].catAdapter);
			}
		}
	}

	/**
	 * Opens the filtered result list for one category value; filter comes from the tab, key is the
	 * category id as text and keyDisplay is its label.
	 */
	private void startFilter(int filter,String key,String keyDisplay){
		Intent intent=new Intent(mContext, VideoFillterResultActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("filter", filter);
		bundle.putString("key", key);
		bundle.putString("keyDisplay", keyDisplay);
		bundle.putInt("gp_id", gp_id);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Builds and sends one get_m_list page for tab i, twenty rows from start, with the tab's
	 * filter, order_by and order.
	 */
	private void send_get_m_list(int i,int start){
		HashMap<String,Object> post_httpParam_hashMap=new HashMap<String,Object>();
		post_httpParam_hashMap.put("url","index");
		post_httpParam_hashMap.put("act","get_m_list");
		post_httpParam_hashMap.put("gp_id",gp_id);
		// A filter below zero means the tab lists media without a filter, so the key is left out
		// of the form.
		if(tabItems[i].filter>-1){
			post_httpParam_hashMap.put("filter", tabItems[i].filter);
		}
		post_httpParam_hashMap.put("start", start);
		post_httpParam_hashMap.put("count", 20);
		post_httpParam_hashMap.put("order_by", tabItems[i].order_by);
		post_httpParam_hashMap.put("order", tabItems[i].order);
		// Keyed by object identity, so two forms with equal contents from different requests stay
		// separate entries and the reply's map finds exactly its own tab.
		requestTabs.put(post_httpParam_hashMap,i);
		executeHttpAsyncTack(post_httpParam_hashMap);
	}

	/**
	 * Works out the start offset for tab 0, which shows only about the last hundred items of the
	 * server's list.
	 */
	private void send_get_m_list_rec_add_desc(){
		// By default the next page starts right after the rows already held.
		int start=tabItems[0].mediaItems.size();
		//如果是desc要計算total-100後再加上已經有的資料數
		if(tabItems[0].order==0&&tabItems[0].intTabItemTotal>100){
			// Example: order 0, server total 250 and 40 rows held gives start 250-100+40 = 190.
			// Before the first reply the total is still 0, so the first request starts at the held
			// count.
			start=tabItems[0].intTabItemTotal-100+tabItems[0].mediaItems.size();
		}
		send_get_m_list(0,start);
	}

	/**
	 * Paged category request, used for the actor tab (cat 2) when it first loads, refreshes,
	 * re-sorts or scrolls.
	 */
	private void send_cat(int cat,int start,int count,int order){
		HashMap<String,Object> post_httpParam_hashMap=new HashMap<String,Object>();
		post_httpParam_hashMap.put("url","index");
		post_httpParam_hashMap.put("act","get_cat");
		post_httpParam_hashMap.put("cat",cat);
		post_httpParam_hashMap.put("start",start);
		post_httpParam_hashMap.put("count",count);
		post_httpParam_hashMap.put("gp_id",gp_id);
		post_httpParam_hashMap.put("order",order);
		executeHttpAsyncTack(post_httpParam_hashMap);
	}

	/**
	 * Category request with no start or count, used for the year and genre tabs, which load in one
	 * call.
	 */
	private void send_cat(int cat,int order){
		HashMap<String,Object> post_httpParam_hashMap=new HashMap<String,Object>();
		post_httpParam_hashMap.put("url","index");
		post_httpParam_hashMap.put("act","get_cat");
		post_httpParam_hashMap.put("cat",cat);
		post_httpParam_hashMap.put("gp_id",gp_id);
		post_httpParam_hashMap.put("order",order);
		executeHttpAsyncTack(post_httpParam_hashMap);
	}

	/**
	 * Builds the seven tab pages and binds each page's views into tabItems[position]; page titles
	 * come from the TabLayout headers set in initTabData.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pager_length;
		}

		/**
		 * instantiateItem returns the page view itself as the key object, so identity is the
		 * match.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Item " + (position + 1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every position from 0 to 6 replaces this placeholder in the switch below.
			View view=new View(mContext);
			switch(position){
			case 0://tab load latest movie
				view = (FrameLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_gridview_list, null);
				LinearLayout movie_middle_layout=(LinearLayout)view.findViewById(R.id.movie_middle_layout);
				tabItems[position].imageViewPoster=(ImageView)movie_middle_layout.findViewById(R.id.imageViewPoster);
				tabItems[position].textViewTotal=(TextView)movie_middle_layout.findViewById(R.id.textViewItem);
				tabItems[position].txt_load=(TextView)view.findViewById(R.id.txt_load);

				// frameLayoutForSort is a single field, so after the pages are built it holds the
				// sort frame of whichever page was built last.
				frameLayoutForSort=(FrameLayout)view.findViewById(R.id.frameLayoutForSort);
				tabItems[position].imageViewSort=(ImageView)movie_middle_layout.findViewById(R.id.imageViewSort);
				CommonClass.setSortIcon(tabItems[position],null);
				frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

				frameLayoutForPoster=(FrameLayout)view.findViewById(R.id.frameLayoutForPoster);
				frameLayoutForPoster.setOnClickListener(onPostClickListener);

				tabItems[position].gridView=(GridView)view.findViewById(R.id.gridView);
				tabItems[position].gridView.setNumColumns(intGridColumnNum);
				tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);

				tabItems[position].swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
				tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);

				// Page 0 starts the first media load and a get_gp check of the group's sources;
				// the flag is cleared so rebuilding page 0 does not repeat them.
				if(isNoSavedInstanceState){
					//send http init get_m_list for latest add video
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.show();
					send_get_m_list_rec_add_desc();
					isNoSavedInstanceState=false;

					// The get_gp reply is handled in onHttpTaskCompleted, which prompts for source
					// folders when the group has none.
					HashMap<String,Object> post_httpParam_hashMap=new HashMap<String,Object>();
					post_httpParam_hashMap.put("url","index");
					post_httpParam_hashMap.put("act","get_gp");
					executeHttpAsyncTack(post_httpParam_hashMap);
				}
				break;
			// The same grid layout as page 0, but these tabs load only when first selected.
			case 1://tab load all movie
			case 5://tab load known videos
			case 6://tab load unknown videos
				view = (FrameLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_gridview_list, null);
				LinearLayout movie_middle_layout2=(LinearLayout)view.findViewById(R.id.movie_middle_layout);
				tabItems[position].imageViewPoster=(ImageView)movie_middle_layout2.findViewById(R.id.imageViewPoster);
				tabItems[position].textViewTotal=(TextView)movie_middle_layout2.findViewById(R.id.textViewItem);
				tabItems[position].txt_load=(TextView)view.findViewById(R.id.txt_load);

				frameLayoutForSort=(FrameLayout)view.findViewById(R.id.frameLayoutForSort);
				tabItems[position].imageViewSort=(ImageView)movie_middle_layout2.findViewById(R.id.imageViewSort);
				CommonClass.setSortIcon(tabItems[position],null);
				frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

				frameLayoutForPoster=(FrameLayout)view.findViewById(R.id.frameLayoutForPoster);
				frameLayoutForPoster.setOnClickListener(onPostClickListener);

				tabItems[position].gridView=(GridView)view.findViewById(R.id.gridView);
				tabItems[position].gridView.setNumColumns(intGridColumnNum);
				tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);

				tabItems[position].swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
				tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);

				break;
			// Year and genre tabs use the list layout, hide the poster toggle and open a filtered
			// list when a row is tapped.
			case 2://tab load year

			case 3://tab load genre
				view = (FrameLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_list, null);
				LinearLayout movie_middle_layout3=(LinearLayout)view.findViewById(R.id.movie_middle_layout);
				tabItems[position].imageViewSort=(ImageView)movie_middle_layout3.findViewById(R.id.imageViewSort);
				ImageView imageViewPoster=(ImageView)movie_middle_layout3.findViewById(R.id.imageViewPoster);
				imageViewPoster.setVisibility(View.GONE);

				tabItems[position].textViewTotal=(TextView)movie_middle_layout3.findViewById(R.id.textViewItem);
				tabItems[position].txt_load=(TextView)view.findViewById(R.id.txt_load);

				frameLayoutForSort=(FrameLayout)view.findViewById(R.id.frameLayoutForSort);
				tabItems[position].imageViewSort=(ImageView)movie_middle_layout3.findViewById(R.id.imageViewSort);
				CommonClass.setSortIcon(tabItems[position],null);
				frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

				FrameLayout frameLayoutForPoster3=(FrameLayout)view.findViewById(R.id.frameLayoutForPoster);
				// The layout toggle is hidden because these tabs are always shown as a plain list.
				frameLayoutForPoster3.setVisibility(View.GONE);

				tabItems[position].listView=(ListView)view.findViewById(R.id.listView);
				tabItems[position].listView.setOnItemClickListener(onMediaItemClickListener);

				tabItems[position].swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
				tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);

				break;
			// The actor tab shares the grid layout of the media tabs but also opens a filtered
			// list when a cell is tapped.
			case 4://tab load actor
				view = (FrameLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_gridview_list, null);
				LinearLayout movie_middle_layout4=(LinearLayout)view.findViewById(R.id.movie_middle_layout);
				tabItems[position].imageViewPoster=(ImageView)movie_middle_layout4.findViewById(R.id.imageViewPoster);
				tabItems[position].textViewTotal=(TextView)movie_middle_layout4.findViewById(R.id.textViewItem);
				tabItems[position].txt_load=(TextView)view.findViewById(R.id.txt_load);

				frameLayoutForSort=(FrameLayout)view.findViewById(R.id.frameLayoutForSort);
				tabItems[position].imageViewSort=(ImageView)movie_middle_layout4.findViewById(R.id.imageViewSort);
				CommonClass.setSortIcon(tabItems[position],null);
				frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

				frameLayoutForPoster=(FrameLayout)view.findViewById(R.id.frameLayoutForPoster);
				frameLayoutForPoster.setOnClickListener(onPostClickListener);

				tabItems[position].gridView=(GridView)view.findViewById(R.id.gridView);
				tabItems[position].gridView.setNumColumns(intGridColumnNum);
				tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);
				tabItems[position].gridView.setOnItemClickListener(onMediaItemClickListener);

				tabItems[position].swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
				tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);

				break;
			}
			// The view must be added to the container before it is returned as the page key.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Loads the next page when the current tab's list is scrolled to its last row.
	 */
	class OnMediaScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The tab is taken from the pager's current item, since this one listener is shared by
			// every grid.
			int i=mViewPager.getCurrentItem();
			int count_var=0;
			// Tab 0 stops paging once it holds 100 or more rows, matching its cap on about the
			// last hundred items.
			if(!(i==0&&tabItems[i].mediaItems.size()>99)){
				if(tabItems[i].isMedia){
					count_var=tabItems[i].mediaItems.size();
				}else{
					count_var=tabItems[i].catItems.size();
				}
	            // Fires when the last visible position equals the number of rows held. Example: 20
	            // rows held, 8 visible from position 12 gives 12+8 = 20 and triggers a load.
	            if(((firstVisibleItem + visibleItemCount) == count_var)){
	            	// A visible label means a page request is still pending, and a full list (as
	            	// many rows as the server total) needs no more pages.
	            	if(tabItems[i].txt_load.getVisibility() == View.GONE&&totalItemCount<tabItems[i].intTabItemTotal){
	            		// Showing the label blocks repeat requests until the reply hides it again.
	            		tabItems[i].txt_load.setVisibility(View.VISIBLE);
	            		// Each kind of tab continues from its held row count: tab 0 through its
	            		// last-hundred offset, media tabs through send_get_m_list and the actor
	            		// tab through a paged send_cat.
	            		if(i==0){
	            			send_get_m_list_rec_add_desc();
	            		}else{
	        				if(tabItems[i].isMedia){
	            				send_get_m_list(i,tabItems[i].mediaItems.size());
	        				}else{
	        					send_cat(tabItems[i].cat,tabItems[i].catItems.size(),20,tabItems[i].order);
	        				}
	            		}
	            	}
	            }
			}
		}
	}

	/**
	 * Opens the filtered result list for the tapped category row of the current tab; it is
	 * attached only to the year, genre and actor views.
	 */
	class OnMediaItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			int index=mViewPager.getCurrentItem();
			startFilter(tabItems[index].filter,String.valueOf(tabItems[index].catItems.get(position).cat_id),tabItems[index].catItems.get(position).name);
		}
	}

	/**
	 * Switches every grid tab between poster and list mode and rebuilds their adapters so each
	 * cell uses the new layout.
	 */
	class OnPostClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The mode is shared by tabs 0, 1, 4, 5 and 6, so one tap changes all of them.
			isPoster=!isPoster;
			int index;
			int[] indexs=new int[]{0,1,4,5,6};
			// The poster column count is worked out again here because the screen width may have
			// changed since init.
			intGridColumnNum=CommonClass.get_grid_cell_col_num((Activity)mContext);
			for(int j=0;j<indexs.length;j++){
				index=indexs[j];

				if(isPoster){
					if(tabItems[index].imageViewPoster!=null){
						tabItems[index].imageViewPoster.setImageResource(R.drawable.path_sorting_list);
					}
					tabItems[index].gridView.setNumColumns(intGridColumnNum);
				}else{
					if(tabItems[index].imageViewPoster!=null){
						tabItems[index].imageViewPoster.setImageResource(R.drawable.path_sorting_post);
					}
					tabItems[index].gridView.setNumColumns(1);
				}
				// A new adapter is created on every toggle, with mode 0 for poster and 1 for list;
				// media tabs get MediaAdapter and the actor tab gets CatAdapter.
				if(tabItems[index].isMedia){
					tabItems[index].mediaAdapter=new MediaAdapter(mContext,
							tabItems[index].mediaItems,R.drawable.post_movie,isPoster?0:1,true,progressDialog);
					tabItems[index].gridView.setAdapter(tabItems[index].mediaAdapter);
				}else{
					tabItems[index].catAdapter=new CatAdapter(mContext,tabItems[index].catItems,R.drawable.post_actor,isPoster?0:1);
					tabItems[index].gridView.setAdapter(tabItems[index].catAdapter);
				}
			}
		}
	}

	/**
	 * Changes the current tab's sort and reloads it from the start.
	 */
	class OnMediaSortClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int i=mViewPager.getCurrentItem();
			// The order is flipped first; for tabs with a single sort type this flip is the whole
			// change.
			tabItems[i].order=tabItems[i].order==0?1:0;
			// Tabs with two sort types show a menu whose choice sets order and, for date sorting,
			// order_by through CommonClass.tabSwitchorderBy.
			if(tabItems[i].twoType){
				PopupMenu popup = new PopupMenu(mContext, frameLayoutForSort);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.sort_twotype, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// The tab is read again when the menu item is chosen rather than reusing
						// the outer variable.
						int i=mViewPager.getCurrentItem();
						switch (item.getItemId()) {
							case R.id.a_to_z:
								tabItems[i].order=0;
								tabItems[i].order_by=0;
								CommonClass.setSortIcon(tabItems[i],mContext);
								break;
							case R.id.z_to_a:
								tabItems[i].order=1;
								tabItems[i].order_by=0;
								CommonClass.setSortIcon(tabItems[i],mContext);
								break;
							case R.id.old_to_new:
								tabItems[i].order=0;
								CommonClass.tabSwitchorderBy(tabItems,i);
								CommonClass.setSortIcon(tabItems[i],mContext);
								break;
							case R.id.new_to_old:
								tabItems[i].order=1;
								CommonClass.tabSwitchorderBy(tabItems,i);
								CommonClass.setSortIcon(tabItems[i],mContext);
								break;
						}
						// The reload runs only after a menu item is chosen.
						pre_send(i);
						return true;
					}
				});
				popup.show();
			}else{
				CommonClass.setSortIcon(tabItems[i],mContext);
				pre_send(i);
			}
		}
	}

	/**
	 * Pull-to-refresh clears the current tab and reloads it from the start, with the swipe spinner
	 * in place of the progress dialog.
	 */
	class OnMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh() {
			int i=mViewPager.getCurrentItem();
			// The spinner is stopped for every tab of the same kind when the next reply of that
			// act arrives.
			tabItems[i].swipeRefreshLayout.setRefreshing(true);
			// Both lists are cleared so whichever kind the tab holds starts empty before the new
			// page is appended.
			tabItems[i].mediaItems.clear();
			tabItems[i].catItems.clear();
			if(i==0){
				//send http init get_m_list for latest add video
				send_get_m_list_rec_add_desc();
			}else{
				if(tabItems[i].isMedia){
					send_get_m_list(i,0);
				}else{
					// Year and genre load in one call; the actor tab (cat 2) restarts paging at 0
					// with 20 rows.
					if(tabItems[i].cat!=2){
						send_cat(tabItems[i].cat,tabItems[i].order);
					}else{
						send_cat(tabItems[i].cat,0,20,tabItems[i].order);
					}
				}
			}
		}
	}

	/**
	 * Clears tab i and reloads it from its first page after a sort change, showing the progress
	 * dialog while the request runs.
	 */
	private void pre_send(int i){
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();

		// Clearing first makes tab 0's offset start from zero held rows, for example start 150
		// with order 0 and a server total of 250.
		tabItems[i].mediaItems.clear();
		tabItems[i].catItems.clear();
		if(i==0){
			//send http init get_m_list for latest add video
			send_get_m_list_rec_add_desc();
		}else{
			if(tabItems[i].isMedia){
				send_get_m_list(i,0);
			}else{
				if(tabItems[i].cat!=2){
					send_cat(tabItems[i].cat,tabItems[i].order);
				}else{
					send_cat(tabItems[i].cat,0,20,tabItems[i].order);
				}
			}
		}
	}
}
