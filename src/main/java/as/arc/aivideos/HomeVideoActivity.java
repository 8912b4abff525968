/*
 * Shows the videos of one media group in a three-page pager: recently added, all, and by year.
 * Every server call is a form map sent by executeHttpAsyncTack through a new AsyncTaskHttpPost;
 * the result comes back to onHttpTaskCompleted together with the same map and is dispatched on its
 * act. For get_m_list replies, the identity map requestTabs carries the page index from send to
 * reply, so results land on the page that asked. get_cat replies always fill the year page. The
 * per-page state lives in tabItems; scrolling, pull-to-refresh and sort controls all clear or
 * extend those lists and resend the same kind of request.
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

public class HomeVideoActivity extends DrawerBaseActivity implements OnHttpTaskCompleted, TopLayoutOnClick {
	private Context mContext;
	private ProgressDialog progressDialog;
	private TabLayout mTabs;
	private ViewPager mViewPager;
	private FrameLayout frameLayoutForPoster, frameLayoutForSort;
	private int intGridColumnNum;
	private LinearLayout drawerLayoutContent;
	private DrawerLayout mDrawerLayout;
	/**
	 * Group whose media is listed; sent with every request and stamped into each MovieItem.
	 */
	private int gp_id;
	private String gp_name="";
	private int m_type;

	/**
	 * Cutoff for stale replies: onHttpTaskCompleted ignores any reply whose start_time is earlier
	 * than this. It is set when the progress dialog is cancelled and after a retry is launched.
	 */
	private long break_http_time = 0;
	/**
	 * The page each get_m_list form was sent for. The response hands the same form back.
	 */
	private IdentityHashMap<HashMap, Integer> requestTabs = new IdentityHashMap<HashMap, Integer>();
	/**
	 * Passed unchanged to CommonClass.getLeftBannerAdapter when the drawer list is filled.
	 */
	private int leftBannerId;
	private boolean isActivityActive = true;
	/**
	 * Page count, size of tabItems and the pager's offscreen limit, so all three pages stay
	 * instantiated once created.
	 */
	final private int pager_length = 3;
	/**
	 * True shows media as a multi-column grid, false as one column; MediaAdapter gets it as mode 0
	 * or 1.
	 */
	private boolean isPoster = true;
	private boolean isLoading = false;
	/**
	 * Cleared after page 0's first instantiation so the initial load and the get_gp check run only
	 * once.
	 */
	private boolean isNoSavedInstanceState = true;
	/**
	 * Per-page state indexed by TAB_CURRENTLY, TAB_ALL and TAB_YEAR: request settings, loaded
	 * items, totals and the page's views, which the pager adapter fills in.
	 */
	private TabItem tabItems[] = new TabItem[pager_length];
	private OnPostClickListener onPostClickListener = new OnPostClickListener();
	private OnMediaScrollListener onMediaScrollListener = new OnMediaScrollListener();
	private OnMediaSortClickListener onMediaSortClickListener = new OnMediaSortClickListener();

	private OnMediaRefreshListener onMediaRefreshListener =new OnMediaRefreshListener();
	private OnMediaItemClickListener onMediaItemClickListener = new OnMediaItemClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: init and findViews set the fields that later steps read. Tab
		// selection handling reads tabItems, so it is attached only after initTabData fills the
		// array.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		init();
		findViews();
		initToolbar();
		initDrawerToggle(mDrawerLayout);
		modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
		initViewpager(); // 需執行在 findViews() 後
		initTabData();  // 需執行在 initViewpager() 後
		initDrawerData(); // 需執行在 findViews() 後
		setClickListener();	// 需執行在 initTabData() 後
	}

	private void init() {
		mContext = HomeVideoActivity.this;
		intGridColumnNum = CommonClass.get_grid_cell_col_num((Activity)mContext);
		progressDialog = new ProgressDialog( mContext );
		// Without extras, gp_id falls back to 3 and gp_name to empty. Extras being present also
		// makes the left image and back press close this screen instead of toggling the drawer or
		// logging out.
		gp_id = (getIntent().getExtras()==null)?3:getIntent().getExtras().getInt("gp_id");
		gp_name = (getIntent().getExtras()==null)?"":getIntent().getExtras().getString("gp_name");
		leftBannerId = 4;
	}

	private void findViews(){
		mTabs = (TabLayout) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
	}

	@Override
	protected void initToolbar() {
		mToolbar = (Toolbar) findViewById( R.id.toolbar );
		mToolbar.setTitle( R.string.HOME_VIDEO );
		super.initToolbar();
	}

	@Override
	protected void modifyDrawerLayoutHeight(View headerLayout){
		super.modifyDrawerLayoutHeight(headerLayout);
		// The image in the drawer header acts as a back press.
		findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initDrawerData() {
		TextView SlidingMenuTextView = (TextView) findViewById(R.id.SlidingMenuTextView);
		SlidingMenuTextView.setText(User.getServerName());

		ListView listView_application = (ListView)findViewById(R.id.listView_application); // 需執行在 findViews() 後
		// The application list is built from leftBannerId; the NAS list below is filled
		// asynchronously by LeftBannerLoginAsync using the shared progress dialog.
		listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext, leftBannerId));
		ListView listView_nas = (ListView)findViewById(R.id.listView_nas); // 需執行在 findViews() 後
		// 開啟區域網路伺服器清單
		new LeftBannerLoginAsync(mContext, listView_nas,progressDialog);

		TextView txtVersion = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
		txtVersion.setText(getString(R.string.setting_app_version) + "2.4.2");
	}

	/**
	 * Entries must follow page order, because onTabSelected, the listeners and onHttpTaskCompleted
	 * all index tabItems by page position. The tab titles added below follow the same order.
	 */
	private void initTabData(){
		// 目前新增
		tabItems[0] = new TabItem(true, -1, 1, 1);
		// 全部
		tabItems[1] = new TabItem(false, -1, 0, 0);
		// 年份
		tabItems[2] = new TabItem(false, 0, 2);

		mTabs.addTab(mTabs.newTab().setText(getString(R.string.VIDEO_TAB_HEADER_CURRENTLY_ADD)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.VIDEO_TAB_HEADER_ALL)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.YEAR)));
		// Tabs are added by hand rather than from the pager titles, so page and tab are kept in
		// step by the listeners on both sides.
		mTabs.setTabMode( TabLayout.MODE_SCROLLABLE );
	}

	private void initViewpager(){
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
		// With a limit of 3 no page is ever destroyed after creation. This keeps the gridView,
		// listView and text fields in tabItems pointing at live views for the poster toggle and
		// onConfigurationChanged.
		mViewPager.setOffscreenPageLimit(pager_length);
	}

	private void setClickListener() {
		// Cancelling the loading dialog does not stop the request; it moves the cutoff so that the
		// late reply is discarded in onHttpTaskCompleted.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				break_http_time = System.currentTimeMillis();
			}
		});

		mTabs.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				// The pager must move first because send_get_m_list records
				// mViewPager.getCurrentItem() as the page the reply belongs to.
				mViewPager.setCurrentItem(tab.getPosition());

				final int i = tab.getPosition();
				switch (i){
					// Each page loads its first 20 entries only the first time its tab is
					// selected; after that isTabSelected suppresses reloads and paging is left to
					// the scroll listener.
					case 0: if(!tabItems[i].isTabSelected){
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
							send_get_m_list(tabItems[0].filter, 0, 20, tabItems[0].order_by, tabItems[0].order);
						}
					break;
					case 1: if(!tabItems[i].isTabSelected){
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
							send_get_m_list(tabItems[1].filter, 0, 20, tabItems[1].order_by, tabItems[1].order);
						}
					break;
					case 2: if(!tabItems[i].isTabSelected){
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
							// The year page asks for categories without start and count, so the
							// server decides how many come back.
							send_cat(tabItems[i].cat, tabItems[i].order);
						}
					break;
				}
				tabItems[i].isTabSelected = true; // 需執行在 viewpage 滑動被設為新項目(send_get_m_list...)之後
			}

			@Override public void onTabUnselected(TabLayout.Tab tab) {}

			@Override public void onTabReselected(TabLayout.Tab tab) {}
		});
	}

	@Override
	public void leftImageOnclick(View view) {
		// Opened without extras, this is the top screen and the left image toggles the drawer;
		// opened with extras, it simply closes.
		if (getIntent().getExtras() == null) {
			if (mDrawerLayout.isDrawerOpen(drawerLayoutContent)) {
				mDrawerLayout.closeDrawer(drawerLayoutContent);
			} else {
				mDrawerLayout.openDrawer(drawerLayoutContent);
			}
		} else {
			finish();
		}
	}

	@Override
	public void rightImageOnclick(View view) {}

	@Override
	public void onHttpTaskCompleted(JSONObject jSONObject, String act, long start_time, final HashMap hashMapCache)	{
		try
		{
			// The dialog is dismissed for every reply, including stale ones dropped by the time
			// check below.
			if ( progressDialog != null && progressDialog.isShowing() ){
				progressDialog.dismiss();
			}

			// Only replies from requests started at or after the last cancel or retry are handled;
			// for example, a reply with start_time 1000 is dropped once break_http_time is 1500.
			if(break_http_time<=start_time){
				// Retrying resends the very same form object, so a get_m_list form keeps its
				// requestTabs entry; that entry is removed only when a successful get_m_list reply
				// is parsed.
				if (jSONObject.getInt("ret")==MediaStationDefine.int_http_exception_status ){
					String str = CommonClass.set_exception_status_msg(jSONObject.getString("msg"), ((Activity)mContext));
					new AlertDialog.Builder(mContext).setMessage(str).setPositiveButton(getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									executeHttpAsyncTack(hashMapCache);
									break_http_time = System.currentTimeMillis();
								}
							}).setNegativeButton(getResources().getString(R.string.LOGOUT),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CommonClass.exit(mContext);
								}
							}).show();
				}else if (CommonClass.booReLogin(jSONObject.getString("msg"))){
					new AlertDialog.Builder(mContext).setMessage(getResources().getString(R.string.SERVER_LOGOUT)).setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											CommonClass.exit(mContext);
										}
									}).show();
				}else if("logout".equals(act)){
					CommonClass.localLogout(this);
				}else if("get_m_list".equals(act )) {
					// Spinners on both media pages are stopped because this reply may belong to
					// either of them.
					int[] tabNums = {TAB_CURRENTLY, TAB_ALL};
					for (int i=0;i<tabNums.length;i++) {
						if (tabItems[tabNums[i]].swipeRefreshLayout != null && tabItems[tabNums[i]].swipeRefreshLayout.isRefreshing()) {
							tabItems[tabNums[i]].swipeRefreshLayout.setRefreshing(false);
						}
					}
					// Results are written to the page that sent the request, whichever page the
					// pager shows now.
					int tab = requestTabs.remove(hashMapCache);
					// Each get_m_list reply consumes its own requestTabs entry via remove, so the
					// map holds only forms still in flight.
					m_type = jSONObject.getJSONObject("msg").getInt("m_type");
					int data_length = jSONObject.getJSONObject("msg").getJSONArray("media").length();
					// The server's total, not the loaded count, drives the scroll listener's
					// decision to request more.
					tabItems[tab].intTabItemTotal = jSONObject.getJSONObject("msg").getInt("total");
					// Hiding the loading footer re-arms paging: the scroll listener sends the next
					// request only while txt_load is GONE.
					tabItems[tab].txt_load.setVisibility( View.GONE );

					// For page 0 the size check runs before each add, so once the list holds more
					// than rec_add_limit items the rest of the reply is skipped; a page that
					// reaches the limit exactly can still take one more, ending at rec_add_limit +
					// 1.
					for ( int media_i = 0 ; media_i < data_length && !(tab == 0 && tabItems[0].mediaItems.size() > MediaStationDefine.rec_add_limit); media_i++){
						String media_title = jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getString("title");
						String poster_path = CommonClass.get_main_poster(jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONObject("main_poster"));
						// Only the text before the first space of release_datetime is kept.
						String release_datetime = jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getString("release_datetime").split(" ")[0];
						int media_id = jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getInt("id");

						// The three arrays are parallel: index fileIdx holds the id, lp_time and
						// file_path of the same file entry.
						int file_ids[] = new int[	jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONArray("files").length()];
						int lp_time[] = new int[	jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONArray("files").length()];
						String path[] = new String[	jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONArray("files").length()];
						for ( int fileIdx = 0 ; fileIdx < jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONArray("files").length() ; fileIdx++ ){
							file_ids[fileIdx] = jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONArray("files").getJSONObject(fileIdx).getInt("id");
							lp_time[fileIdx] = jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONArray("files").getJSONObject(fileIdx).getInt("lp_time");
							path[fileIdx] = jSONObject.getJSONObject("msg").getJSONArray("media").getJSONObject(media_i).getJSONArray("files").getJSONObject(fileIdx).getString("file_path");
						}
						// m_type comes from the reply and is also kept in the field; gp_id is this
						// screen's group.
						MovieItem movieItem = new MovieItem(media_title, poster_path, release_datetime, m_type,gp_id, media_id, file_ids, lp_time, path);
						tabItems[tab].mediaItems.add(movieItem);
					}
					switch ( tab){
						case TAB_CURRENTLY :
							// Page 0's count label is capped at rec_add_limit; for example, with a
							// limit of 100 and a server total of 250, it shows 100.
							tabItems[0].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[0].intTabItemTotal>MediaStationDefine.rec_add_limit?MediaStationDefine.rec_add_limit:tabItems[0].intTabItemTotal));
							// The first reply creates and attaches the adapter; later replies hand
							// it the same list again and notify it, so appended items appear
							// without resetting the grid.
							if (tabItems[0].mediaAdapter == null){
								tabItems[0].mediaAdapter = new MediaAdapter(mContext, tabItems[TAB_CURRENTLY].mediaItems, R.drawable.post_homevideo, (isPoster?0:1), true, progressDialog);
								tabItems[0].gridView.setAdapter(tabItems[TAB_CURRENTLY].mediaAdapter);
							}else{
								tabItems[0].mediaAdapter.setData(tabItems[TAB_CURRENTLY].mediaItems);
								tabItems[0].mediaAdapter.notifyDataSetChanged();
							}
						break;
						default:
							int current = tab;
							tabItems[current].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[current].intTabItemTotal));
							if (tabItems[current].mediaAdapter == null){
								tabItems[current].mediaAdapter = new MediaAdapter(mContext, tabItems[current].mediaItems, R.drawable.post_homevideo, (isPoster?0:1), true, progressDialog);
								tabItems[current].gridView.setAdapter(tabItems[current].mediaAdapter);
							}else{
								tabItems[current].mediaAdapter.setData(tabItems[current].mediaItems);
								tabItems[current].mediaAdapter.notifyDataSetChanged();
							}
						break;
					}
				}else if ("get_cat".equals(act)){
					// Only the year page is fed by get_cat, so only its spinner is stopped.
					int[] tabNums = {TAB_YEAR};
					for (int i=0;i<tabNums.length;i++) {
						if(tabItems[tabNums[i]].swipeRefreshLayout != null && tabItems[tabNums[i]].swipeRefreshLayout.isRefreshing()) {
							tabItems[tabNums[i]].swipeRefreshLayout.setRefreshing(false);
						}
					}
					// Only the year page asks for categories, whichever page the pager shows now.
					int tab = TAB_YEAR;
					tabItems[tab].intTabItemTotal = jSONObject.getJSONObject("msg").getInt("total");
					tabItems[tab].txt_load.setVisibility( View.GONE );
					switch ( tab){
						case TAB_YEAR:
							// Each year number becomes a CatItem whose id and label are both that
							// year. Items are appended, so refresh and sort clear catItems before
							// resending.
							for ( int index = 0 ; index < jSONObject.getJSONObject("msg").getJSONArray( "years" ).length(); index++ ) {
								CatItem catItem = new CatItem(jSONObject.getJSONObject( "msg" ).getJSONArray( "years" ).getInt( index ),
										String.valueOf( jSONObject.getJSONObject( "msg" ).getJSONArray( "years" ).getInt( index ) ));
								tabItems[TAB_YEAR].catItems.add(catItem);
							}
							tabItems[TAB_YEAR].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[TAB_YEAR].intTabItemTotal));
							if (tabItems[TAB_YEAR].catAdapter == null) {
								// The year list gets TAB_YEAR as the adapter's last argument,
								// where the poster toggle passes 0 or 1.
								tabItems[TAB_YEAR].catAdapter = new CatAdapter(mContext, tabItems[TAB_YEAR].catItems, R.drawable.list_year_icon, TAB_YEAR);
								tabItems[TAB_YEAR].listView.setAdapter(tabItems[TAB_YEAR].catAdapter);
							} else {
								tabItems[TAB_YEAR].catAdapter.setData(tabItems[TAB_YEAR].catItems);
								tabItems[TAB_YEAR].catAdapter.notifyDataSetChanged();
							}
						break;
					}
				}else if ("get_gp".equals(act)){
					// Finds the group matching gp_id. If it has no sources, the user is offered
					// the folder search screen, opened with search_type 2 and this gp_id.
					for (int i = 0; i < jSONObject.getJSONObject("msg").getJSONArray("groups").length(); i++) {
						if (gp_id==jSONObject.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getInt("gp_id")
							&&  jSONObject.getJSONObject( "msg" ).getJSONArray("groups").getJSONObject(i).getJSONArray("sources").length() == 0){
							new AlertDialog.Builder(mContext).setMessage(getString(R.string.LIBRARY_EMPTY))
								.setPositiveButton(getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										Intent it = new Intent(mContext,SearchServerFolderActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("search_type",2);
										bundle.putInt("gp_id",gp_id);
										it.putExtras(bundle);
										startActivity(it);
									}
								})
								.setNegativeButton(getResources().getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
						}
					}
				}
			}
		}
		catch (JSONException e) { Log.e("Movie JSONException", e.getMessage()); }
	}

	@Override
	public void executeHttpAsyncTack(HashMap map) {
		// A new task is made per request because an AsyncTask instance can execute only once. This
		// activity serves as both context and completion callback, and the map is handed back as
		// hashMapCache.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.execute(map);
	}

	@Override
	protected void onPause(){ isActivityActive = false; super.onPause(); }

	@Override
	protected void onResume(){ isActivityActive = true; super.onResume(); }

	@Override
	public void onBackPressed() {
		// Opened without extras, back logs out through CommonClass.ActivityLogout instead of
		// leaving the screen.
		if (getIntent().getExtras() == null) {
			CommonClass.ActivityLogout(mContext);
		}else super.onBackPressed();
	}

	@Override
	protected void onStop() { if (progressDialog != null) progressDialog.dismiss();	super.onStop(); }

	/**
	 * These equal page positions and tabItems indices. As final fields with constant values they
	 * can serve as switch case labels.
	 */
	final int TAB_CURRENTLY = 0;
	final int TAB_ALL = 1;
	final int TAB_YEAR = 2;

	/**
	 * Attached only to the year page's list. position indexes that page's catItems, and the chosen
	 * entry's cat_id and name open the filter results screen together with the page's filter.
	 */
	class OnMediaItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final int currentPos = mViewPager.getCurrentItem();
			startFilter(tabItems[currentPos].filter, String.valueOf(tabItems[currentPos].catItems.get(position).cat_id), tabItems[currentPos].catItems.get(position).name);
		}
	}

	/**
	 * Pull-to-refresh empties both lists of the shown page and reloads from the start. For page 0
	 * with an empty list, the ascending shift applies, e.g. a total of 250 restarts at 150.
	 */
	class OnMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			final int current = mViewPager.getCurrentItem();
			tabItems[current].swipeRefreshLayout.setRefreshing(true);
			tabItems[current].mediaItems.clear();
			tabItems[current].catItems.clear();

			if (current == TAB_CURRENTLY)
				send_get_m_list_rec_add_desc(tabItems[current].filter, 0, 20, tabItems[current].order_by, tabItems[current].order);
			else if(tabItems[current].isMedia)
				send_get_m_list(tabItems[current].filter, 0, 20, tabItems[current].order_by, tabItems[current].order);
			else {
				// cat 2 is sent with an explicit range of 0 and 20; any other cat uses the unpaged
				// form.
				if ( tabItems[current].cat != 2)
					send_cat(tabItems[current].cat, tabItems[current].order);
				else
					send_cat(tabItems[current].cat, 0, 20, tabItems[current].order);
			}
		}
	}

	/**
	 * Used by page 0 and the year page; the all page has its own popup. It flips order between 0
	 * and 1, updates the icon, clears the loaded lists and reloads the first 20 with the same
	 * routing as refresh.
	 */
	class OnMediaSortClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();

			int current = mViewPager.getCurrentItem();
			tabItems[current].order = (tabItems[current].order == 0) ? 1 : 0;
			CommonClass.setSortIcon(tabItems[current], mContext);
			tabItems[current].mediaItems.clear();
			tabItems[current].catItems.clear();

			if(current == TAB_CURRENTLY)
				send_get_m_list_rec_add_desc(tabItems[current].filter, 0, 20, tabItems[current].order_by, tabItems[current].order);
			else if(tabItems[current].isMedia)
				send_get_m_list(tabItems[current].filter, 0, 20, tabItems[current].order_by, tabItems[current].order);
			else {
				if(tabItems[current].cat != 2)
					send_cat(tabItems[current].cat, tabItems[current].order);
				else
					send_cat(tabItems[current].cat, 0, 20, tabItems[current].order);
			}
		}
	}

	class OnMediaScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int current = mViewPager.getCurrentItem();
			// Page 0 stops paging once it holds 100 or more items, matching the cap applied when
			// replies are parsed.
			if (!(current == 0 && tabItems[0].mediaItems.size()>99)) {
				int total;
				if ( tabItems[current].isMedia )
					total = tabItems[current].mediaItems.size();
				else
					total = tabItems[current].catItems.size();

				// Loads more only when the last visible row is the last loaded item, no load is in
				// flight (footer hidden) and the server has more. Example: with 20 loaded and a
				// total of 45, rows 12 to 19 visible give 12 + 8 = 20, so a request starts at 20
				// for 20 more.
				if ((firstVisibleItem + visibleItemCount == total)
						&& (tabItems[current].txt_load.getVisibility() == View.GONE)
						&& (totalItemCount < tabItems[current].intTabItemTotal)) {
					tabItems[current].txt_load.setVisibility(View.VISIBLE);
					// The next start is the loaded count, so pages continue where the list ends.
					// For page 0 with ascending order it is shifted again by
					// send_get_m_list_rec_add_desc.
					if(current == TAB_CURRENTLY)
						send_get_m_list_rec_add_desc(tabItems[current].filter, tabItems[current].mediaItems.size(), 20, tabItems[current].order_by, tabItems[current].order);
					else if (tabItems[current].isMedia)
						send_get_m_list(tabItems[current].filter, tabItems[current].mediaItems.size(), 20, tabItems[current].order_by, tabItems[current].order);
					else
						send_cat(tabItems[current].cat, tabItems[current].catItems.size(), 20, tabItems[current].order);
				}
			}
		}
	}

	class OnPostClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The column count is recomputed each time because the screen width may have changed
			// since the last toggle.
			isPoster = !isPoster;
			int[] tabNums = {TAB_CURRENTLY, TAB_ALL};
			intGridColumnNum = CommonClass.get_grid_cell_col_num((Activity)mContext);
			for (int i=0;i<tabNums.length;i++) {
				if (isPoster) {
					if( tabItems[tabNums[i]].imageViewPoster != null )
						tabItems[tabNums[i]].imageViewPoster.setImageResource(R.drawable.path_sorting_list);
					tabItems[tabNums[i]].gridView.setNumColumns(intGridColumnNum);
				} else {
					if( tabItems[tabNums[i]].imageViewPoster != null )
						tabItems[tabNums[i]].imageViewPoster.setImageResource(R.drawable.path_sorting_post);
					tabItems[tabNums[i]].gridView.setNumColumns(1);
				}
				// A new adapter is built rather than updated because the display mode is passed to
				// MediaAdapter or CatAdapter only at construction; setting it also makes the grid
				// redraw every cell.
				if( tabItems[tabNums[i]].isMedia ){
					tabItems[tabNums[i]].mediaAdapter = new MediaAdapter(mContext, tabItems[tabNums[i]].mediaItems, R.drawable.post_homevideo, (isPoster?0:1), true, progressDialog);
					tabItems[tabNums[i]].gridView.setAdapter(tabItems[tabNums[i]].mediaAdapter);
				}else{
					tabItems[tabNums[i]].catAdapter = new CatAdapter(mContext, tabItems[tabNums[i]].catItems, R.drawable.post_actor, (isPoster?0:1));
					tabItems[tabNums[i]].gridView.setAdapter(tabItems[tabNums[i]].catAdapter);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
		// The drawer panel is reset to 240dp wide at the start edge after each configuration
		// change.
		DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(CommonClass.getDp(mContext, 240),
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.START;
		drawerLayoutContent.setLayoutParams(lp);

		// In poster mode the column count is recomputed for the new screen size; list mode always
		// uses one column.
		intGridColumnNum = isPoster ? CommonClass.get_grid_cell_col_num(((Activity) mContext)) : 1;
		int[] tabNums = {TAB_CURRENTLY, TAB_ALL};
		for (int i : tabNums) {
			tabItems[i].gridView.setNumColumns(intGridColumnNum);
			if (tabItems[i].mediaAdapter!=null){
				// Re-setting the existing adapter makes the grid rebuild its cells for the new
				// column count without refetching data.
				tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
			} else if (tabItems[i].catAdapter!=null){
				tabItems[i].gridView.setAdapter(tabItems[i].catAdapter);
			}
		}
	}

	class SamplePagerAdapter extends PagerAdapter{
		@Override
		public int getCount() { return pager_length; }

		/**
		 * instantiateItem returns the page view itself as its key, so identity comparison
		 * suffices.
		 */
		@Override public boolean isViewFromObject(View view, Object object) { return object == view; }

		@Override public CharSequence getPageTitle(int position) { return "Item " + (position + 1); }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each page case below replaces this empty frame with an inflated layout.
			FrameLayout layout = new FrameLayout(mContext);
			LinearLayout movie_middle_layout;
			switch (position) {
				// 目前新增項目
				case TAB_CURRENTLY:
					layout = (FrameLayout) inflater.inflate(R.layout.movie_gridview_list, null);
					movie_middle_layout = (LinearLayout) layout.findViewById(R.id.movie_middle_layout);
					tabItems[position].imageViewPoster = (ImageView) movie_middle_layout.findViewById(R.id.imageViewPoster);
					tabItems[position].textViewTotal = (TextView) movie_middle_layout.findViewById(R.id.textViewItem);
					tabItems[position].txt_load = (TextView) layout.findViewById(R.id.txt_load);

					frameLayoutForSort = (FrameLayout) layout.findViewById(R.id.frameLayoutForSort);
					tabItems[position].imageViewSort = (ImageView) movie_middle_layout.findViewById(R.id.imageViewSort);
					// Passing null sets the icon from the page's initial order before any context
					// is stored for later updates.
					CommonClass.setSortIcon(tabItems[position],null);
					frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

					frameLayoutForPoster = (FrameLayout) layout.findViewById(R.id.frameLayoutForPoster);
					frameLayoutForPoster.setOnClickListener(onPostClickListener);

					tabItems[position].gridView = (GridView) layout.findViewById(R.id.gridView);
					tabItems[position].gridView.setNumColumns(intGridColumnNum);
					tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);

					tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
					tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);

					// Runs on page 0's first creation, while the pager is at position 0, so the
					// first get_m_list is recorded for page 0. The get_gp request then checks
					// whether the group has any sources.
					if ( isNoSavedInstanceState ) {
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
						send_get_m_list_rec_add_desc(tabItems[position].filter,0,20,tabItems[position].order_by,tabItems[position].order); //取得媒體項目
						isNoSavedInstanceState = false;
						HashMap map = new HashMap();
						map.put("url", "index");
						map.put("act", "get_gp");
						executeHttpAsyncTack(map); // 取得使用者所有媒體
					}
				break;
				// 全部
				case TAB_ALL:
					layout = (FrameLayout) inflater.inflate(R.layout.movie_gridview_list, null);
					movie_middle_layout = (LinearLayout) layout.findViewById(R.id.movie_middle_layout);
					tabItems[position].imageViewPoster = (ImageView) movie_middle_layout.findViewById(R.id.imageViewPoster);
					tabItems[position].textViewTotal = (TextView) movie_middle_layout.findViewById(R.id.textViewItem);
					tabItems[position].txt_load = (TextView) layout.findViewById(R.id.txt_load);

					frameLayoutForSort = (FrameLayout) layout.findViewById(R.id.frameLayoutForSort);
					tabItems[position].imageViewSort = (ImageView) movie_middle_layout.findViewById(R.id.imageViewSort);
					CommonClass.setSortIcon(tabItems[position],null);
					// The all page sorts through a popup instead of a flip. a_to_z and z_to_a set
					// order_by 0, old_to_new and new_to_old set order_by 1, and each pair differs
					// in order 0 or 1.
					frameLayoutForSort.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PopupMenu popup = new PopupMenu(mContext, frameLayoutForSort); //傳入當前環境以及錨點view
							MenuInflater inflater = popup.getMenuInflater();//取得MenuInflater
							inflater.inflate(R.menu.sort_twotype, popup.getMenu());//裝入menu
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item){
									int current=mViewPager.getCurrentItem();
									switch(item.getItemId()){
										case R.id.a_to_z:
											tabItems[current].order = 0;
											tabItems[current].order_by = 0;
											CommonClass.setSortIcon(tabItems[current], mContext);
											break;
										case R.id.z_to_a:
											tabItems[current].order = 1;
											tabItems[current].order_by = 0;
											CommonClass.setSortIcon(tabItems[current], mContext);
											break;
										case R.id.old_to_new:
											tabItems[current].order = 0;
											tabItems[current].order_by = 1;
											CommonClass.setSortIcon(tabItems[current], mContext);
											break;
										case R.id.new_to_old:
											tabItems[current].order = 1;
											tabItems[current].order_by = 1;
											CommonClass.setSortIcon(tabItems[current], mContext);
											break;
									}
									// The list is cleared and the first 20 are requested even if
									// the selected item matched none of the cases, leaving order
									// and order_by unchanged.
									progressDialog.setMessage(getString(R.string.loading));
									progressDialog.show();
									tabItems[current].mediaItems.clear();
									send_get_m_list(tabItems[current].filter, 0, 20, tabItems[current].order_by, tabItems[current].order);
									return true;
								}
							});
							popup.show();//顯示PopupMenu
						}
					});

					frameLayoutForPoster = (FrameLayout) layout.findViewById(R.id.frameLayoutForPoster);
					frameLayoutForPoster.setOnClickListener(onPostClickListener);

					tabItems[position].gridView = (GridView) layout.findViewById(R.id.gridView);
					tabItems[position].gridView.setNumColumns(intGridColumnNum);
					tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);

					tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
					tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);

				break;
				// 年份
				case TAB_YEAR:
					// The year page uses a plain list layout and hides the poster toggle, since
					// categories have no grid mode here.
					layout = (FrameLayout) inflater.inflate(R.layout.movie_list, null);
					movie_middle_layout = (LinearLayout) layout.findViewById(R.id.movie_middle_layout);
					tabItems[position].imageViewSort = (ImageView) movie_middle_layout.findViewById(R.id.imageViewSort);
					((ImageView) movie_middle_layout.findViewById(R.id.imageViewPoster)).setVisibility(View.GONE);
					tabItems[position].textViewTotal = (TextView) movie_middle_layout.findViewById(R.id.textViewItem);
					tabItems[position].txt_load = (TextView) layout.findViewById(R.id.txt_load);

					frameLayoutForSort = (FrameLayout) layout.findViewById(R.id.frameLayoutForSort);
					tabItems[position].imageViewSort = (ImageView) movie_middle_layout.findViewById(R.id.imageViewSort);
					CommonClass.setSortIcon(tabItems[position],null);
					frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

					FrameLayout frameLayoutForPoster = (FrameLayout) layout.findViewById(R.id.frameLayoutForPoster);
					frameLayoutForPoster.setVisibility(View.GONE);

					// Only the year page gets an item click listener; media pages leave item
					// clicks to MediaAdapter.
					tabItems[position].listView = (ListView) layout.findViewById(R.id.listView);
					tabItems[position].listView.setOnItemClickListener(onMediaItemClickListener);

					tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
					tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);
				break;
			}
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are views added in instantiateItem, so removing the view is all the cleanup
			// needed.
			container.removeView((View) object);
		}
	}

	private void startFilter(int filter, String key, String keyDisplay){
		// The filter results screen receives the page's filter, the chosen key with its display
		// label, and this screen's gp_id.
		Intent it = new Intent(mContext,VideoFillterResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("filter", filter);
		bundle.putString("key", key);
		bundle.putString("keyDisplay", keyDisplay);
		bundle.putInt("gp_id", gp_id);
		it.putExtras(bundle);
		startActivity(it);
	}

	/**
	 * Builds a paged get_m_list form; filter is included only when it is 0 or more. The map is the
	 * identity key in requestTabs, so the form object must not be copied before the reply comes
	 * back.
	 */
	private void send_get_m_list(int filter, int start, int count, int order_by, int order ){
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "get_m_list");
		map.put("gp_id",gp_id);
		if (filter>-1) map.put("filter",filter);
		map.put("start",start);
		map.put("count",count);
		map.put("order_by",order_by);
		map.put("order",order);
		// Every caller sends the settings of the page shown.
		requestTabs.put(map, mViewPager.getCurrentItem());
		executeHttpAsyncTack(map);
	}

	/**
	 * order is 0 for ascending, which is the case this helper shifts, and anything else for
	 * descending.
	 */
	private void send_get_m_list_rec_add_desc(int filter, int start, int count, int order_by, int order ){
		if (order==0){ //遞增
			// For ascending order with more than 100 items on the server, paging is shifted so
			// that only the newest 100, the last ones in this order, are ever requested. For
			// example, with a total of 250 and nothing loaded, start becomes 150; after 20 items
			// are loaded, the next page starts at 170. In descending order, which lists the newest
			// first, or with 100 or fewer items, start passes through unchanged.
			if(tabItems[0].intTabItemTotal > MediaStationDefine.rec_add_limit)start = (tabItems[0].intTabItemTotal - MediaStationDefine.rec_add_limit) + tabItems[0].mediaItems.size();
		}
		send_get_m_list(filter,start,count,order_by,order);
	}

	/**
	 * Paged category request, used for cat 2 and for scroll paging on category pages.
	 */
	private void send_cat(int cat, int start, int count, int order){
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "get_cat");
		map.put("cat",cat);
		map.put("start",start);
		map.put("count",count);
		map.put("gp_id",gp_id);
		map.put("order",order);
		executeHttpAsyncTack(map);
	}

	/**
	 * Unpaged category request: start and count are left out, so the server picks the range.
	 */
	private void send_cat(int cat, int order ){
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "get_cat");
		map.put("cat",cat);
		map.put("gp_id",gp_id);
		map.put("order",order);
		executeHttpAsyncTack(map);
	}
}
