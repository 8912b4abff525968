/*
 * Shows the user's favourite videos in four swipeable tabs, each a paged grid filled by
 * "get_favor" requests to the server. onCreate joins a TabLayout and a ViewPager. Per-tab state
 * (item list, adapter, grid, sort order, server total) lives in the tabItems array, which the
 * pager adapter, the listeners and the HTTP callback all share. Requests go out through
 * send_get_favor and executeHttpAsyncTack with this activity as the OnHttpTaskCompleted.
 * onHttpTaskCompleted matches each reply to its tab by m_type, appends the items and refreshes
 * that grid. One ProgressDialog covers all loads, and cancelling it records a time before which
 * replies are ignored.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through OnHttpTaskCompleted and header button clicks through
 * TopLayoutOnClick.
 */
public class FavorActivity extends DrawerBaseActivity implements OnHttpTaskCompleted, TopLayoutOnClick {

    private DrawerLayout mDrawerLayout;
    private LinearLayout drawerLayoutContent;
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private ProgressDialog progressDialog;

    private int intGridColumnCount;
    private Context mContext;
    /**
     * Time of the last dialog cancel or retry; onHttpTaskCompleted drops replies whose timeMillis
     * is earlier, so 0 lets every reply through until the first cancel.
     */
    private long break_http_time = 0;

    private boolean isActivityActive = true;

    /**
     * Sets the page count, the size of tabItems and the ViewPager offscreen limit, so all three
     * stay in step.
     */
    private final int pager_length = 4;
    private TabItemFavor[] tabItems = new TabItemFavor[pager_length];
    private boolean isPoster = true;
    private FrameLayout frameLayoutForSort, frameLayoutForPoster, frameLayoutForSearch;

    /**
     * Makes only the first page the pager builds send an initial request from instantiateItem.
     */
    private boolean firstLoad = true;

    /**
     * One instance of each listener serves every page; each listener finds its tab through
     * mViewPager.getCurrentItem rather than through the view it was attached to.
     */
    private OnPostClickListener onPostClickListener = new OnPostClickListener();
    private OnMediaScrollListener onMediaScrollListener = new OnMediaScrollListener();
    private OnMediaSortClickListener onMediaSortClickListener = new OnMediaSortClickListener();
    private OnMediaRefreshListener onMediaRefreshListener = new OnMediaRefreshListener();

    /**
     * Live cycle start here
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Order matters: findViews supplies mTabs to initTabData, tabItems must exist before the
        // pager adapter builds pages, and mViewPager must exist before onTabSelected can run.
        init();
        findViews();
        initTabData();
        initViewpager();
        setClickListener();

        initToolbar();
        //After Toolbar && onCreate phase
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerList();
    }

    private void init() {
        mContext = this;
        // The column count depends on the current screen, so onConfigurationChanged and the poster
        // toggle compute it again.
        intGridColumnCount = CommonClass.get_grid_cell_col_num((Activity) mContext);
        progressDialog = new ProgressDialog(mContext);

    }

    private void findViews() {
        mTabs = (TabLayout) findViewById(R.id.tabs);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
    }

    private void initTabData() {
        // The tab position and m_type differ for the last two entries: position 2 (EPISODES) uses
        // type 3 and position 3 (HOME_VIDEO) uses type 2. Only tab 0 starts as selected, because
        // its first page is fetched by the firstLoad branch in instantiateItem rather than by
        // onTabSelected.
        tabItems[0] = new TabItemFavor(true, 0, 0, R.drawable.post_movie);
        tabItems[1] = new TabItemFavor(false, 1, 1, R.drawable.post_tv_recording);
        tabItems[2] = new TabItemFavor(false, 3, 3, R.drawable.post_tv_recording);
        tabItems[3] = new TabItemFavor(false, 2, 2, R.drawable.post_homevideo);


        // TabLayout selects the first tab added, but the selection listener is only attached later
        // in setClickListener, so this selection sends no request.
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.MOVIE)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.TV_SHOW)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.EPISODES)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.HOME_VIDEO)));

    }

    private void initViewpager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Keeps the tab strip in step with swipes; onTabSelected does the reverse by moving the
        // pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        // A limit of four with four pages keeps every page built and alive, which the loops in
        // OnPostClickListener and onConfigurationChanged depend on because they use each tab's
        // gridView without a null check.
        mViewPager.setOffscreenPageLimit(pager_length);
    }

    private void setClickListener() {
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Replies to requests sent before this moment are then skipped in
                // onHttpTaskCompleted.
                break_http_time = System.currentTimeMillis();

            }
        });

        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                int index = tab.getPosition();
                // isTabSelected makes a tab fetch its first page only on its first selection;
                // later loads come from scrolling, sorting or pull to refresh.
                if (!tabItems[index].isTabSelected) {
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.show();
                    tabItems[index].isTabSelected = true;
                    // Asks for the first 20 favourites of the tab's type, starting at 0, in the
                    // tab's current order.
                    send_get_favor(tabItems[index].m_type, 0, 20, tabItems[index].order);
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
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.VIDEO_TAB_HEADER_WATCH_LIST);
        super.initToolbar();
    }

    @Override
    protected void modifyDrawerLayoutHeight(View headerLayout) {
        super.modifyDrawerLayoutHeight(headerLayout);
        findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu image goes through the same back handling as the hardware button, which
                // here leads to CommonClass.ActivityLogout.
                onBackPressed();
            }
        });
    }

    private void initDrawerList() {
        TextView SlidingMenuTextView = (TextView) findViewById(R.id.SlidingMenuTextView);
        SlidingMenuTextView.setText(User.getServerName());

        ListView listView_application = (ListView) findViewById(R.id.listView_application);
        listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext, 5));

        ListView listView_nas = (ListView) findViewById(R.id.listView_nas);
        // The NAS list is filled by this task, which is handed the shared progressDialog; no
        // reference to the task is kept.
        new LeftBannerLoginAsync(mContext, listView_nas, progressDialog);

        TextView txtVersion = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.setting_app_version) + "2.4.2");
    }

    /**
     * TopLayoutOnClick
     *
     * @param view
     */
    @Override
    public void leftImageOnclick(View view) {

        // Toggles the left drawer from the header's left button.
        if (mDrawerLayout.isDrawerOpen(drawerLayoutContent))
            mDrawerLayout.closeDrawer(drawerLayoutContent);
        else
            mDrawerLayout.openDrawer(drawerLayoutContent);
    }

    @Override
    public void rightImageOnclick(View view) {

    }

    /**
     * OnHttpTaskCompleted
     *
     * @param jsonObject
     * @param act
     * @param timeMillis
     * @param hashMapCache
     */
    @Override
    public void onHttpTaskCompleted(JSONObject jsonObject, String act, long timeMillis, HashMap hashMapCache) {
        try {
            // The dialog is dismissed before the time check, so even a reply that is then ignored
            // still closes the spinner.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Example: if the dialog was cancelled at time 5000, a reply with timeMillis 4800 is
            // ignored, while one with 5200 is handled.
            if (break_http_time <= timeMillis) {

                // A ret of 777 shows the server message with a choice to repeat the same request
                // or log out.
                if (jsonObject.getInt("ret") == 777) {

                    String str = CommonClass.set_exception_status_msg(jsonObject.getString("msg"), (Activity) mContext);
                    new AlertDialog.Builder(mContext)
                            .setMessage(str)
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The cached request map is sent again first, and only then is
                                    // break_http_time moved to now.
                                    executeHttpAsyncTack(hashMapCache);
                                    FavorActivity.this.break_http_time = System.currentTimeMillis();

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonClass.exit(mContext);

                                }
                            })
                            .show();

                } else if (CommonClass.booReLogin(jsonObject.getString("msg"))) {

                    new AlertDialog.Builder(mContext).setMessage(getResources().getString(R.string.SERVER_LOGOUT))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonClass.exit(mContext);
                                }
                            }).show();

                } else {

                    // A successful logout reply ends handling here after the local logout.
                    if ("logout".equals(act)) {
                        CommonClass.localLogout(mContext);
                        return;
                    }

                    if ("get_favor".equals(act)) {
                        // Results go into the tab that sent the request, the one whose m_type it
                        // asked for, whichever tab is showing. Every get_favor reply is appended
                        // to that tab's list.
                        int tabFocusIndex = 0;
                        while (tabItems[tabFocusIndex].m_type != (Integer) hashMapCache.get("m_type")) ++tabFocusIndex;

                        // The reply holds msg.total and a msg.favor array; each entry gives title,
                        // main_poster, m_id, a group object with name, id and required, and for
                        // most types a files array.
                        int file_len = jsonObject.getJSONObject("msg").getJSONArray("favor").length();
                        String item_name;
                        String item_path;
                        int item_id;
                        String item_group_name;
                        int item_gp_id;
                        boolean isRequired = false;

                        // Every tab's refresh spinner is stopped, not only the target tab's,
                        // because a pull to refresh may have started on any tab.
                        for (int k = 0; k < pager_length; ++k) {
                            if (tabItems[k].swipeRefreshLayout != null && tabItems[k].swipeRefreshLayout.isRefreshing()) {
                                tabItems[k].swipeRefreshLayout.setRefreshing(false);
                            }
                        }


                        for (int i = 0; i < file_len; ++i) {
                            item_name = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getString("title");
                            item_path = CommonClass.get_main_poster(jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONObject("main_poster"));
                            item_id = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getInt("m_id");
                            item_group_name = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONObject("group").getString("name");
                            item_gp_id = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONObject("group").getInt("id");
                            isRequired = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONObject("group").getBoolean("required");
                            MovieItem data;
                            // Items of type 1 are built without file data; every other type reads
                            // the files array into three parallel arrays of equal length: ids,
                            // lp_time values and file paths.
                            if (tabItems[tabFocusIndex].m_type == 1) {

                                data = new MovieItem(item_name, item_path, item_group_name,
                                        1, item_gp_id, item_id);

                            } else {
                                int[] item_f_id = new int[jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONArray("files").length()];
                                int[] item_lp_time = new int[jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONArray("files").length()];
                                String[] item_file_path = new String[jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONArray("files").length()];
                                for (int j = 0; j < jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONArray("files").length(); ++j) {
                                    item_f_id[j] = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONArray("files").getJSONObject(j).getInt("id");
                                    item_lp_time[j] = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONArray("files").getJSONObject(j).getInt("lp_time");
                                    item_file_path[j] = jsonObject.getJSONObject("msg").getJSONArray("favor").getJSONObject(i).getJSONArray("files").getJSONObject(j).getString("file_path");
                                }

                                // Only the tab at index 2 passes the extra trailing argument 1 to
                                // MovieItem.
                                if (tabFocusIndex != 2) {
                                    data = new MovieItem(item_name, item_path, item_group_name,
                                            tabItems[tabFocusIndex].m_type, item_gp_id, item_id,
                                            item_f_id, item_lp_time, item_file_path);
                                } else {

                                    data = new MovieItem(item_name, item_path, item_group_name,
                                            tabItems[tabFocusIndex].m_type, item_gp_id, item_id,
                                            item_f_id, item_lp_time, item_file_path, 1);
                                }
                            }
                            data.setRequired(isRequired);
                            // Items are always appended; sort and refresh clear the list before
                            // their request, so a fresh first page starts from empty.
                            tabItems[tabFocusIndex].mediaItems.add(data);
                        }

                        // The server total drives paging in onScroll, and hiding txt_load there
                        // signals that the next page may be requested.
                        tabItems[tabFocusIndex].intTabItemTotal = jsonObject.getJSONObject("msg").getInt("total");
                        tabItems[tabFocusIndex].txt_load.setVisibility(View.GONE);
                        tabItems[tabFocusIndex].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[tabFocusIndex].intTabItemTotal));

                        // The first reply for a tab creates its adapter with the post_movie
                        // placeholder; later replies hand the same list to the existing adapter
                        // and notify it.
                        if (tabItems[tabFocusIndex].mediaAdapter == null) {
                            tabItems[tabFocusIndex].mediaAdapter = new MediaAdapter(mContext, tabItems[tabFocusIndex].mediaItems, R.drawable.post_movie, isPoster ? 0 : 1, true, progressDialog);
                            tabItems[tabFocusIndex].gridView.setAdapter(tabItems[tabFocusIndex].mediaAdapter);
                        } else {
                            tabItems[tabFocusIndex].mediaAdapter.setData(tabItems[tabFocusIndex].mediaItems);
                            tabItems[tabFocusIndex].mediaAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure only logs; items appended before the failing entry stay in the list.
            Log.e("Favor JSONException", e.getMessage());
        }
    }

    @Override
    public void executeHttpAsyncTack(HashMap hashMap) {
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext, this);
        // A new task is built for each request, because an Android AsyncTask can be executed only
        // once.
        asyncTaskHttpPost.execute(new HashMap[]{hashMap});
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
        // super is not called, so the default finish on back does not run; back is handled by
        // CommonClass.ActivityLogout.
        CommonClass.ActivityLogout(mContext);
    }

    @Override
    protected void onStop() {
        // Dismissing here keeps the dialog window from staying attached to an activity that is no
        // longer visible.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer panel is looked up again and reset to 240 dp wide at the start edge for the
        // new configuration.
        drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(CommonClass.getDp(mContext, 240), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = GravityCompat.START;
        drawerLayoutContent.setLayoutParams(params);
        // List mode always keeps one column; only poster mode uses the screen-based count.
        intGridColumnCount = isPoster ? CommonClass.get_grid_cell_col_num((Activity) mContext) : 1;

        for (int i = 0; i < pager_length; ++i) {
            tabItems[i].gridView.setNumColumns(intGridColumnCount);
            // Setting the same adapter again makes the grid rebuild its cells for the new column
            // count.
            if (tabItems[i].mediaAdapter != null) tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
        }
    }

    private void send_get_favor(int type, int start, int conut, int order) {
        // These keys form the request; the get_favor branch of onHttpTaskCompleted reads m_type
        // back from hashMapCache, and a retry resends the map as is.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("url", "index");
        hashMap.put("act", "get_favor");
        hashMap.put("m_type", type);
        hashMap.put("start", start);
        // The page size travels under the key "conut", spelled as the code has it.
        hashMap.put("conut", conut);
        hashMap.put("order", order);
        executeHttpAsyncTack(hashMap);
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pager_length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return o == view;
        }

        // This method return the title of the tab according to the position.
        @Override
        public CharSequence getPageTitle(int position) {
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(mContext);
            view = (FrameLayout) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.movie_gridview_list, null);

            LinearLayout movie_middle_layout = (LinearLayout) view.findViewById(R.id.movie_middle_layout);
            tabItems[position].imageViewPoster = (ImageView) movie_middle_layout.findViewById(R.id.imageViewPoster);
            tabItems[position].textViewTotal = (TextView) movie_middle_layout.findViewById(R.id.textViewItem);
            tabItems[position].txt_load = (TextView) view.findViewById(R.id.txt_load);


            // This field is overwritten by each page built; that is harmless to the listener
            // because it reads the current pager position, not this field.
            frameLayoutForSort = (FrameLayout) view.findViewById(R.id.frameLayoutForSort);
            tabItems[position].imageViewSort = (ImageView) movie_middle_layout.findViewById(R.id.imageViewSort);
            // The sort icon starts from the tab's current order.
            CommonClass.setSortIcon(tabItems[position], null);
            frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

            frameLayoutForPoster = (FrameLayout) view.findViewById(R.id.frameLayoutForPoster);
            frameLayoutForPoster.setOnClickListener(onPostClickListener);

            tabItems[position].gridView = (GridView) view.findViewById(R.id.gridView);
            tabItems[position].gridView.setNumColumns(intGridColumnCount);
            tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);
            tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);

            // Only the first page the pager builds sends a request here; tab 0 starts with
            // isTabSelected set, so onTabSelected does not fetch it again.
            if (firstLoad) {
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();

                send_get_favor(tabItems[position].m_type, 0, 20, tabItems[position].order);
                firstLoad = false;
            }


            // The page must be added to the container before it is returned as the key.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    class OnPostClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each click flips between poster grid and one-column list for all tabs at once.
            isPoster = !isPoster;
            intGridColumnCount = CommonClass.get_grid_cell_col_num((Activity) mContext);

            if (isPoster) {

                for (int i = 0; i < pager_length; ++i) {
                    if (tabItems[i].imageViewPoster != null)
                        tabItems[i].imageViewPoster.setImageResource(R.drawable.path_sorting_list);

                    tabItems[i].gridView.setNumColumns(intGridColumnCount);
                }
            } else {

                for (int i = 0; i < pager_length; ++i) {
                    if (tabItems[i].imageViewPoster != null)
                        tabItems[i].imageViewPoster.setImageResource(R.drawable.path_sorting_post);
                    tabItems[i].gridView.setNumColumns(1);
                }
            }
            for (int j = 0; j < pager_length; ++j) {
                // Adapters are rebuilt for every tab because the poster or list mode (0 or 1) is
                // passed only when an adapter is constructed; this time each tab's own post_image
                // is used.
                tabItems[j].mediaAdapter = new MediaAdapter(mContext, tabItems[j].mediaItems, tabItems[j].post_image, isPoster ? 0 : 1, true, progressDialog);
                tabItems[j].gridView.setAdapter(tabItems[j].mediaAdapter);
            }
        }
    }

    class OnMediaScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int tabFocusIndex = mViewPager.getCurrentItem();
            // Tab 0 stops paging once it holds more than 99 items; the other tabs page until they
            // reach the server total.
            if (tabFocusIndex != 0 || tabItems[tabFocusIndex].mediaItems.size() <= 99) {
                // Paging starts only when the last visible cell is the last loaded item.
                if ((firstVisibleItem + visibleItemCount) == tabItems[tabFocusIndex].mediaItems.size()) {
                    // A visible txt_load means a page request is still pending, so it blocks
                    // duplicates. Example: 20 loaded of 45 gives start 20 and conut 40; after that
                    // reply 40 are loaded, so the next request is start 40 and conut 60.
                    if (tabItems[tabFocusIndex].txt_load.getVisibility() == View.GONE && totalItemCount < tabItems[tabFocusIndex].intTabItemTotal) {
                        tabItems[tabFocusIndex].txt_load.setVisibility(View.VISIBLE);
                        send_get_favor(tabItems[tabFocusIndex].m_type, tabItems[tabFocusIndex].mediaItems.size(), tabItems[tabFocusIndex].mediaItems.size() + 20, tabItems[tabFocusIndex].order);
                    }
                }
            }
        }
    }

    /*For sort*/
    class OnMediaSortClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            int tabFocusIndex = mViewPager.getCurrentItem();
            // Order toggles between 0 and 1 on each click.
            tabItems[tabFocusIndex].order = tabItems[tabFocusIndex].order == 0 ? 1 : 0;
            CommonClass.setSortIcon(tabItems[tabFocusIndex], mContext);
            // The list is emptied before the request so the reply, which appends, holds only the
            // newly sorted first page.
            tabItems[tabFocusIndex].mediaItems.clear();
            send_get_favor(tabItems[tabFocusIndex].m_type, 0, 20, tabItems[tabFocusIndex].order);
        }
    }

    class OnMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            int tabFocusIndex = mViewPager.getCurrentItem();
            // The spinner is turned off again when any get_favor reply reaches
            // onHttpTaskCompleted.
            tabItems[tabFocusIndex].swipeRefreshLayout.setRefreshing(true);
            tabItems[tabFocusIndex].mediaItems.clear();
            send_get_favor(tabItems[tabFocusIndex].m_type, 0, 20, tabItems[tabFocusIndex].order);
        }
    }

}
