/*
 * Shows the user's watch history on three swipeable pages, each backed by one TabItemFavor in
 * tabItems that holds its views, items, adapter, sort order and server total. Every request goes
 * out through send_get_hist and executeHttpAsyncTack, and every response comes back to
 * onHttpTaskCompleted. That method routes each result to a page using the hist_type stored in the
 * request map. The first page instantiated loads at once; every other page loads when its tab is
 * first selected. Refresh, sort and end-of-list scrolling on the current page send further
 * requests. A cancel timestamp makes responses to requests started before the last cancel be
 * ignored.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.MediaAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.item.TabItemFavor;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HistActivity extends DrawerBaseActivity implements OnHttpTaskCompleted,TopLayoutOnClick {
    /**
     * Time of the last dialog cancel or retry click, in milliseconds. onHttpTaskCompleted handles
     * a response only when this is not later than the request's start time, so the initial 0 lets
     * every response through. For example, after a cancel at 5000, a request started at 4900 is
     * dropped.
     */
    private long break_http_time = 0;
    private boolean isActivityActive = true;
    private Context mContext;
    private ProgressDialog progressDialog;
    private LinearLayout drawerLayoutContent;
    private DrawerLayout mDrawerLayout;
    private FrameLayout frameLayoutForPoster,frameLayoutForSearch, frameLayoutForSort;
    /**
     * Column count used for poster mode; list mode uses 1 column.
     */
    private int intGridColumnNum;
    /**
     * True for the multi-column poster grid and false for the single-column list; it also picks
     * adapter mode 0 or 1.
     */
    private boolean isPoster = true;
    private TabLayout mTabs;
    private ViewPager mViewPager;
    /**
     * Number of pages: it sizes tabItems and sets the adapter count and the offscreen page limit.
     */
    private final int pager_length = 3;
    /**
     * Makes sure only the first page built by the adapter sends its load at build time.
     */
    private boolean firstLoad = true;
    private TabItemFavor[] tabItems = new TabItemFavor[pager_length];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. init must create progressDialog before setClickListener adds its
        // cancel listener. findViews must find mTabs before initTabData adds tabs. tabItems must
        // be filled before the pager adapter builds pages that read tabItems[position].
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        init();
        findViews();
        initTabData();
        initViewpager();
        setClickListener();
        initToolbar();
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerList();
    }

    private void init(){
        mContext = this;
        // Computed once here, then again on orientation change and on each poster/list toggle.
        intGridColumnNum = CommonClass.get_grid_cell_col_num((Activity) mContext);
        progressDialog = new ProgressDialog(mContext);
    }
    private void findViews(){
        mTabs = (TabLayout) findViewById(R.id.tabs);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayoutContent = (LinearLayout)findViewById(R.id.left_main_layout);
    }
    private void initTabData(){
        // One item per page, in the same order as the tabs added below. Responses are routed by
        // hist_type into this array, so each item's index must equal its array position.
        tabItems[0] = new TabItemFavor(true,0,0,R.drawable.post_movie);
        tabItems[1] = new TabItemFavor(false,1,3,R.drawable.post_tv_recording);
        tabItems[2] = new TabItemFavor(false,2,2,R.drawable.post_homevideo);
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.MOVIE)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.EPISODES)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.HOME_VIDEO)));
    }
    private void initViewpager(){
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Pages are built lazily by SamplePagerAdapter.instantiateItem, which reads
        // intGridColumnNum, so init must already have run.
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Keeps the tab strip in step with swipes; tab taps move the pager in onTabSelected.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        // With a limit of 3 and only three pages, every page stays built and is never destroyed.
        // onConfigurationChanged and OnPostClickListener rely on this, because they touch gridView
        // on every page.
        mViewPager.setOffscreenPageLimit(pager_length);
    }

    private void setClickListener(){
        progressDialog.setOnCancelListener(new AlertDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Responses to requests that were started before this moment are ignored when they
                // arrive.
                break_http_time = System.currentTimeMillis();
            }
        });
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab loads its first 20 entries only on its first selection; the
                // isTabSelected flag stops it from loading again.
                mViewPager.setCurrentItem(tab.getPosition());
                int position = tab.getPosition();
                if (!tabItems[position].isTabSelected){
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.show();
                    tabItems[position].isTabSelected = true;
                    send_get_hist(tabItems[position].index, 0, 20, tabItems[position].order);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    @Override
    protected void initToolbar() {
        // mToolbar has to be assigned and titled before the base implementation runs.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.HISTORY);
        super.initToolbar();
    }
    @Override
    protected void modifyDrawerLayoutHeight(View headerLayout) {
        super.modifyDrawerLayoutHeight(headerLayout);
        // Makes the drawer header image act like the back key, which here goes through
        // onBackPressed below.
        findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void initDrawerList(){
        TextView SlidingMenuTextView = (TextView)findViewById(R.id.SlidingMenuTextView);
        SlidingMenuTextView.setText(User.getServerName());
        ListView listView_application =(ListView)findViewById(R.id.listView_application);
        listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext,6));
        ListView listView_nas =(ListView)findViewById(R.id.listView_nas);
        new LeftBannerLoginAsync(mContext, listView_nas,progressDialog);
        TextView txtVersion = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.setting_app_version)+"2.4.2");
    }

    @Override
    public void leftImageOnclick(View v) {
        // Toggles the left drawer from the top bar's left image.
        if(mDrawerLayout.isDrawerOpen(drawerLayoutContent)){
            mDrawerLayout.closeDrawer(drawerLayoutContent);
        }else {
            mDrawerLayout.openDrawer(drawerLayoutContent);
        }
    }

    @Override
    public void rightImageOnclick(View v) {
    }



    @Override
    public void onHttpTaskCompleted(JSONObject jobj, String act, long httpTaskStartTime, HashMap hashMapCache) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (break_http_time <= httpTaskStartTime) {
                if (jobj.getInt("ret") == MediaStationDefine.int_http_exception_status){
                    //Dialog for retry
                    String MessageString = CommonClass.set_exception_status_msg(jobj.getString("msg"), (Activity) mContext);
                        // OK resends the cached request and moves break_http_time to now; LOGOUT
                        // exits through CommonClass.exit.
                        new AlertDialog.Builder(mContext)
                            .setMessage(MessageString)
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    executeHttpAsyncTack(hashMapCache);
                                    // This runs after the resend starts, so later responses to any
                                    // request that began before this click are dropped.
                                    break_http_time = System.currentTimeMillis();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonClass.exit(mContext);
                                }
                            })
                            .show();
                }else if(CommonClass.booReLogin(jobj.getString("msg"))){
                    // Not cancelable, so the only way out is OK, which exits.
                    new AlertDialog.Builder(mContext)
                            .setMessage(getResources().getString(R.string.SERVER_LOGOUT))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonClass.exit(mContext);
                                }
                            })
                            .show();
                }else if ("logout".equals(act)) {
                    CommonClass.localLogout(mContext);
                }else if ("get_hist".equals(act)){
                    // Results go to the page that sent the request: its hist_type is the page
                    // index.
                    int currentItem = (Integer) hashMapCache.get("hist_type");
                    // This is the number of entries in this response, not the server-side total
                    // that is read below.
                    int total = jobj.getJSONObject("msg").getJSONArray("history").length();
                    // Stops the refresh spinner on every page, not only on the page whose data
                    // arrived.
                    for (int i = 0; i < pager_length; i++){
                        if (tabItems[i].swipeRefreshLayout !=null && tabItems[i].swipeRefreshLayout.isRefreshing()) {
                            tabItems[i].swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    tabItems[currentItem].intTabItemTotal = jobj.getJSONObject("msg").getInt("total");
                    // Hiding the footer also clears the scroll listener's in-flight flag, which
                    // allows the next page to be requested.
                    tabItems[currentItem].txt_load.setVisibility(View.GONE);
                    tabItems[currentItem].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[currentItem].intTabItemTotal));
                    for (int i = 0; i < total; i++) {
                        String title = jobj.getJSONObject("msg").getJSONArray("history")
                                .getJSONObject(i).getString("title");
                        String poster = CommonClass.get_main_poster(jobj.getJSONObject("msg").getJSONArray("history")
                                .getJSONObject(i).getJSONObject("main_poster"));
                        // Keeps only the text before the first space, so a "date time" value
                        // becomes just the date.
                        String date = jobj.getJSONObject("msg").getJSONArray("history")
                                .getJSONObject(i).getString("release_datetime").split(" ")[0];
                        int m_id = jobj.getJSONObject("msg").getJSONArray("history")
                                .getJSONObject(i).getInt("m_id");
                        int gp_id = jobj.getJSONObject("msg").getJSONArray("history")
                                .getJSONObject(i).getJSONObject("group").getInt("id");
                        boolean required = jobj.getJSONObject("msg").getJSONArray("history")
                                .getJSONObject(i).getJSONObject("group").getBoolean("required");
                        // Each history entry has a single file, so path, file id and lp_time are
                        // wrapped in one-element arrays for MovieItem.
                        String[] path = {jobj.getJSONObject("msg").getJSONArray("history").getJSONObject(i).getJSONObject("file").getString("file_path")};
                        int[] f_id = {jobj.getJSONObject("msg").getJSONArray("history").getJSONObject(i).getJSONObject("file").getInt("id")};
                        int[] lp_time = {jobj.getJSONObject("msg").getJSONArray("history").getJSONObject(i).getJSONObject("file").getInt("lp_time")};
                        MovieItem movieItem;
                        // Page 1 uses the MovieItem constructor with an extra argument of 1; the
                        // other pages use the shorter one.
                        if (currentItem != 1) {
                            movieItem = new MovieItem(title, poster, date, tabItems[currentItem].m_type, gp_id, m_id, f_id, lp_time, path);
                        }else {
                            movieItem = new MovieItem(title, poster, date, tabItems[currentItem].m_type, gp_id, m_id, f_id, lp_time, path,1);
                        }

                        movieItem.setRequired(required);
                        // Items are appended. Refresh and sort clear the list before they request,
                        // while scroll paging adds to what is already there.
                        tabItems[currentItem].mediaItems.add(movieItem);
                    }
                    // The first result for a page creates its adapter with the post_movie
                    // placeholder and the current mode. Later results hand the same list to the
                    // existing adapter and notify it.
                    if (tabItems[currentItem].mediaAdapter == null){
                        tabItems[currentItem].mediaAdapter = new MediaAdapter(mContext,tabItems[currentItem].mediaItems,R.drawable.post_movie, isPoster ? 0 : 1,false,progressDialog);
                        tabItems[currentItem].gridView.setAdapter(tabItems[currentItem].mediaAdapter);
                    }else {
                        tabItems[currentItem].mediaAdapter.setData(tabItems[currentItem].mediaItems);
                        tabItems[currentItem].mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error partway through leaves the entries already added in the list, but the
            // adapter is not updated for that response.
            Log.e("Hist JSONException",e.getMessage());
        }
    }
    @Override
    public void executeHttpAsyncTack(HashMap hashMap) {
        // A new task is built for each request because an AsyncTask instance can run only once;
        // its result comes back to onHttpTaskCompleted.
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext,this);
        asyncTaskHttpPost.execute(hashMap);
    }
    @Override
    protected void onPause() {
        isActivityActive = false;
        super.onPause();
    }
    @Override
    protected void onResume() {
        isActivityActive = true;
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        CommonClass.ActivityLogout(mContext);
    }
    @Override
    protected void onStop() {
        // Dismissed here so the dialog is not left showing on a window that is going away.
        if (progressDialog!=null)
            progressDialog.dismiss();
        super.onStop();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the drawer width of 240dp, anchored at the start edge, after the orientation
        // change.
        drawerLayoutContent = (LinearLayout)findViewById(R.id.left_main_layout);
        //Drawer resize for orientation changes
        DrawerLayout.LayoutParams lp =
                new DrawerLayout.LayoutParams(CommonClass.getDp(mContext,240),
                        DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity= Gravity.START;
        drawerLayoutContent.setLayoutParams(lp);
        // Poster mode recomputes columns for the new width, while list mode stays at 1.
        intGridColumnNum = isPoster ? CommonClass.get_grid_cell_col_num((Activity) mContext) : 1;
        for (int i = 0; i < pager_length; i++){
            tabItems[i].gridView.setNumColumns(intGridColumnNum);
            if (tabItems[i].mediaAdapter !=null){
                // Setting the same adapter again makes the grid rebuild its cells with the new
                // column count.
                tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
            }
        }
    }

    /**
     * Builds each page's view from movie_gridview_list and stores its widgets in
     * tabItems[position], so the rest of the activity can reach them by page index.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pager_length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its own root view.
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Not shown on the tabs, which get their text in initTabData.
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent and then added to the container below.
            FrameLayout view = (FrameLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.movie_gridview_list, null);
            LinearLayout movie_middle_layout = (LinearLayout) view.findViewById(R.id.movie_middle_layout);
            tabItems[position].imageViewPoster = (ImageView) movie_middle_layout.findViewById(R.id.imageViewPoster);
            tabItems[position].textViewTotal = (TextView) movie_middle_layout.findViewById(R.id.textViewItem);
            tabItems[position].txt_load = (TextView) view.findViewById(R.id.txt_load);
            // frameLayoutForSort and frameLayoutForPoster are overwritten for each page. Every
            // page shares the same listeners, and those act on the pager's current item.
            frameLayoutForSort = (FrameLayout) view.findViewById(R.id.frameLayoutForSort);
            tabItems[position].imageViewSort = (ImageView) movie_middle_layout.findViewById(R.id.imageViewSort);
            CommonClass.setSortIcon(tabItems[position], null);
            frameLayoutForSort.setOnClickListener(onMediaSortClickListener);
            frameLayoutForPoster = (FrameLayout) view.findViewById(R.id.frameLayoutForPoster);
            frameLayoutForPoster.setOnClickListener(onPostClickListener);
            tabItems[position].gridView = (GridView) view.findViewById(R.id.gridView);
            tabItems[position].gridView.setNumColumns(intGridColumnNum);
            tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);
            tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);
            // Only the first page built loads here; the other pages load on their first tab
            // selection.
            if (firstLoad) {
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();
                send_get_hist(tabItems[position].index, 0, 20, tabItems[position].order);
                firstLoad = false;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With the offscreen limit covering all pages, this is not expected to run for these
            // pages.
            container.removeView((View) object);
        }
    }
    // Requests one page of watch history for the given history type
    private void send_get_hist(int hist_type,int start,int count,int order){
        // The request map goes to AsyncTaskHttpPost and comes back as hashMapCache, both for
        // routing the result and for the retry dialog.
        HashMap hashMapOri = new HashMap<String, String>();
        hashMapOri.put("url", "index");
        hashMapOri.put("act", "get_hist");
        // Routing key: onHttpTaskCompleted uses this value as the index into tabItems.
        hashMapOri.put("hist_type", hist_type);
        hashMapOri.put("start", start);
        hashMapOri.put("conut", count);
        hashMapOri.put("order", order);
        executeHttpAsyncTack(hashMapOri);
    }
    class OnMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh() {
            // Refresh always targets the page currently shown. It empties the list before
            // reloading the first 20, and the adapter only sees the change when the response
            // arrives.
            int i = mViewPager.getCurrentItem();
            tabItems[i].swipeRefreshLayout.setRefreshing(true);
            tabItems[i].mediaItems.clear();
            send_get_hist(tabItems[i].index, 0, 20, tabItems[i].order);
        }
    }
    class OnMediaSortClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            int i = mViewPager.getCurrentItem();
            // Flips the order between 0 and 1, updates the sort icon, clears the list and reloads
            // from the start with the new order.
            tabItems[i].order = tabItems[i].order == 0 ? 1 : 0;
            CommonClass.setSortIcon(tabItems[i], mContext);
            tabItems[i].mediaItems.clear();
            send_get_hist(tabItems[i].index, 0, 20, tabItems[i].order);
        }
    }
    class OnMediaScrollListener implements AbsListView.OnScrollListener{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int i = mViewPager.getCurrentItem();
            // Page 0 stops paging once it holds 100 or more items, because size greater than 99
            // returns early.
            if (i == 0 && tabItems[i].mediaItems.size() > 99) return;
            // Loads more only when three things hold: the last visible cell is the last loaded
            // item, no load is in flight (the footer is gone), and fewer items are shown than the
            // server total. For example, with 20 items, first 12 and count 8, the sum is 20; with
            // a total of 35, the next page is requested.
            if (firstVisibleItem + visibleItemCount == tabItems[i].mediaItems.size() && tabItems[i].txt_load.getVisibility() == View.GONE && totalItemCount < tabItems[i].intTabItemTotal) {
                tabItems[i].txt_load.setVisibility(View.VISIBLE);
                // The start is the current size and the count argument is size plus 20, so 20
                // loaded items send start 20 and count 40.
                send_get_hist(tabItems[i].index, tabItems[i].mediaItems.size(), tabItems[i].mediaItems.size() + 20, tabItems[i].order);
            }
        }
    }
    /**
     * Switches all pages at once between poster grid and list. It swaps the toggle icon, sets the
     * columns, and gives every page a new adapter built with that tab's post_image placeholder.
     */
    class OnPostClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            isPoster = !isPoster;
            // Always recomputed, but only applied in poster mode; list mode forces 1 column.
            intGridColumnNum = CommonClass.get_grid_cell_col_num((Activity) mContext);
            if (isPoster) {
                for (int i = 0; i < pager_length; i++) {
                    if (tabItems[i].imageViewPoster != null) {
                        tabItems[i].imageViewPoster.setImageResource(R.drawable.path_sorting_list);
                    }
                    tabItems[i].gridView.setNumColumns(intGridColumnNum);
                }
            } else {
                for (int i = 0; i < pager_length; i++) {
                    if (tabItems[i].imageViewPoster != null) {
                        tabItems[i].imageViewPoster.setImageResource(R.drawable.path_sorting_post);
                    }
                    tabItems[i].gridView.setNumColumns(1);
                }
            }
            for (int i = 0; i < pager_length; i++) {
                // Every page gets a new adapter, including pages whose item list is still empty.
                tabItems[i].mediaAdapter = new MediaAdapter(mContext, tabItems[i].mediaItems, tabItems[i].post_image, isPoster ? 0 : 1,false,progressDialog);
                tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
            }
        }
    }
    /**
     * One instance of each listener is shared by all three pages, and each picks its page with
     * mViewPager.getCurrentItem().
     */
    private OnPostClickListener onPostClickListener = new OnPostClickListener();
    private OnMediaScrollListener onMediaScrollListener = new OnMediaScrollListener();
    private OnMediaSortClickListener onMediaSortClickListener = new OnMediaSortClickListener();
    private OnMediaRefreshListener onMediaRefreshListener = new OnMediaRefreshListener();
}
