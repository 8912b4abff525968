/*
 * Shows two tabbed pages: page 0 lists the playable media files in the local download directory,
 * and page 1 lists download records read from a database table. Page 0 is rebuilt by resetData
 * from a directory scan, filtered by a supported-extension list and a search key, then sorted by a
 * sort choice that is saved through CommonClass. Page 1 is refreshed by a background runnableTab
 * loop that starts a get_download query every 1200 ms while page 1 is current; onSQLTaskComplete
 * turns each result into DownLoadItems. Edit mode, shared by both pages through bEditMode, shows
 * checkboxes and a bottom bar whose remove button deletes files and database rows.
 */
package as.arc.aivideos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.DownloadAdapter;
import as.arc.aivideos.adapter.LocalFileAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.com.looksgoodComparator;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.DownLoadItem;
import as.arc.aivideos.item.LocalFileItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the listener for its own SQL and HTTP tasks and for the toolbar SearchView,
 * so all results come back through the callback methods below.
 */
public class DownLoadSambaActivity extends DrawerBaseActivity implements TopLayoutOnClick, OnSQLTaskComplete, OnHttpTaskCompleted, SearchView.OnQueryTextListener {

    private Context mContext;
    private MenuItem mMenuItemEdit;
    private MenuItem mMenuItemSearch;
    private MenuItem mMenuItemSort;
    private DrawerLayout mDrawerLayout;
    private LinearLayout drawerLayoutContent;

    private LinearLayout bottomLinearLayout;    //delete
    /**
     * Switched by the edit menu item and cleared after a delete, then passed to both adapters and
     * read by onPrepareOptionsPanel and resetData.
     */
    public boolean bEditMode = false;
    /**
     * One select-all toggle per page, flipped on each press; leaving edit mode does not reset
     * them.
     */
    private boolean bSelectAllTab0 = false;
    private boolean bSelectAllTab1 = false;
    private ListView listViewFile;
    private LocalFileAdapter localFileAdapter;
    private ListView listViewDownload;
    private DownloadAdapter downloadAdapter;
    private runnableTab runnTab;
    /**
     * Starts as an unstarted Thread so that onStart can call isAlive before page 1 exists; an
     * unstarted thread reports not alive.
     */
    private Thread tab1Thread = new Thread();
    /**
     * Volatile because the main thread writes it and the poller thread reads it in its loop
     * condition.
     */
    private volatile boolean isActivity;
    /**
     * Backs the page 0 adapter in the same order, so adapter position i and
     * lisLocalFileItem.get(i) are the same file, which the delete handler depends on.
     */
    private List<LocalFileItem> lisLocalFileItem = new ArrayList<LocalFileItem>();      //Tab0 query data temp
    /**
     * Replaced with a new array on every get_download result and after each page 1 delete.
     */
    private DownLoadItem[] arrDownLoadItems;                                            //Tab1 query data temp
    private ViewPager mViewPager;
    private TabLayout mTabs;
    private LinearLayout linearLayoutFillter;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayoutTab0;

    /**
     * Kept when the stored sort code is outside 1 to 6.
     */
    private ProcessType currentProcessType = ProcessType.get_folder_order_by_date;
    /**
     * An empty key means no filter.
     */
    private String mSearchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs first because initSortStatus and later setup read mContext; findViews must
        // come before initTabData and initViewPager, which use mTabs.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_down_load_samba);

        init();
        findViews();
        initSortStatus();
        initTabData();
        initViewPager();
        initToolbar();
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerData();
        setClickListener();
    }

    private void init() {
        mContext = this;
        // One dialog is shared with LeftBannerLoginAsync and is dismissed in onSQLTaskComplete and
        // onStop.
        progressDialog = new ProgressDialog(mContext);
    }

    private void findViews() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mTabs = findViewById(R.id.tabs);
        bottomLinearLayout = findViewById(R.id.bottomLinearLayout);
        drawerLayoutContent = findViewById(R.id.left_main_layout);
    }

    @Override
    protected void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.Download_Directory);
        super.initToolbar();
    }

    @Override
    protected void modifyDrawerLayoutHeight(View headerLayout) {
        super.modifyDrawerLayoutHeight(headerLayout);
        // The sliding menu image works as a back button, which leads to the logout in
        // onBackPressed.
        findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadSambaActivity.this.onBackPressed();
            }
        });
    }

    private void initTabData() {
        // Tab positions 0 and 1 match the pager page positions used throughout.
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.GENERAL)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.DOWNLOAD)));
        mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void initSortStatus() {
        // Maps the stored code to a ProcessType, using the same codes that onOptionsItemSelected
        // writes. For example, code 4 gives date ascending and code 3 gives date descending. The
        // types without an _asc suffix sort descending, matching the z_to_a, new_to_old and
        // big_to_small items.
        switch (CommonClass.getSort(mContext)) {
            case 1:
                currentProcessType = ProcessType.get_folder_order_by_name_asc;
                break;
            case 2:
                currentProcessType = ProcessType.get_folder_order_by_name;
                break;
            case 3:
                currentProcessType = ProcessType.get_folder_order_by_date;
                break;
            case 4:
                currentProcessType = ProcessType.get_folder_order_by_date_asc;
                break;
            case 5:
                currentProcessType = ProcessType.get_folder_order_by_size;
                break;
            case 6:
                currentProcessType = ProcessType.get_folder_order_by_size_asc;
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_activity_download_samba, menu);
        // These items are cached for onPrepareOptionsPanel, which uses them without a null check.
        mMenuItemEdit = menu.findItem(R.id.menu_edit);
        mMenuItemSearch = menu.findItem(R.id.menu_search);
        mMenuItemSort = menu.findItem(R.id.menu_sort);
        SearchView searchView = (SearchView) mMenuItemSearch.getActionView();
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // In edit mode, search and sort are hidden and the edit icon becomes a confirm icon.
        // Otherwise both show only on page 0. Because updateSortIcon also calls resetData, every
        // panel preparation rescans the download directory.
        if (bEditMode) {
            mMenuItemSearch.setVisible(false);
            mMenuItemSort.setVisible(false);
            mMenuItemEdit.setIcon(R.drawable.tool_bar_ok);
        } else {
            updateSortIcon(currentProcessType);

            mMenuItemEdit.setIcon(R.drawable.tool_bar_edit);
            mMenuItemSearch.setVisible(mViewPager.getCurrentItem() == 0);
            mMenuItemSort.setVisible(mViewPager.getCurrentItem() == 0);
        }
        updateSortIcon(currentProcessType);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item toggles bEditMode and the bottom bar. downloadSetBEditMode runs after both
        // branches, so the download adapter always ends up in the new mode. Each sort item saves
        // its code, then updateSortIcon refreshes the icon and rescans page 0 in the new order.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                if (bEditMode) {
                    bEditMode = false;
                    bottomLinearLayout.setVisibility(View.GONE);
                    fileSetBEditMode();
                } else {
                    bEditMode = true;
                    bottomLinearLayout.setVisibility(View.VISIBLE);
                    fileSetBEditMode();
                    downloadSetBEditMode();
                }
                downloadSetBEditMode();
                // Rebuilds the menu so onPrepareOptionsPanel can swap the icon and visibility for
                // the new mode.
                invalidateOptionsMenu();
                break;
            // Codes saved: 1 name ascending, 2 name descending, 3 date descending, 4 date
            // ascending, 5 size descending, 6 size ascending.
            case R.id.a_to_z:
                currentProcessType = ProcessType.get_folder_order_by_name_asc;
                CommonClass.setSort(mContext, 1);
                updateSortIcon(currentProcessType);
                Toast.makeText(mContext, getString(R.string.SORT_BY_NAME), Toast.LENGTH_SHORT).show();
                break;
            case R.id.z_to_a:
                currentProcessType = ProcessType.get_folder_order_by_name;
                CommonClass.setSort(mContext, 2);
                updateSortIcon(currentProcessType);
                Toast.makeText(mContext, getString(R.string.SORT_BY_NAME_DESC), Toast.LENGTH_SHORT).show();
                break;
            case R.id.old_to_new:
                currentProcessType = ProcessType.get_folder_order_by_date_asc;
                CommonClass.setSort(mContext, 4);
                updateSortIcon(currentProcessType);
                Toast.makeText(mContext, getString(R.string.SORT_BY_DATE), Toast.LENGTH_SHORT).show();
                break;
            case R.id.new_to_old:
                currentProcessType = ProcessType.get_folder_order_by_date;
                CommonClass.setSort(mContext, 3);
                updateSortIcon(currentProcessType);
                Toast.makeText(mContext, getString(R.string.SORT_BY_DATE_DESC), Toast.LENGTH_SHORT).show();
                break;
            case R.id.small_to_big:
                currentProcessType = ProcessType.get_folder_order_by_size_asc;
                CommonClass.setSort(mContext, 6);
                updateSortIcon(currentProcessType);
                Toast.makeText(mContext, getString(R.string.SORT_BY_SIZE), Toast.LENGTH_SHORT).show();
                break;
            case R.id.big_to_small:
                currentProcessType = ProcessType.get_folder_order_by_size;
                CommonClass.setSort(mContext, 5);
                updateSortIcon(currentProcessType);
                Toast.makeText(mContext, getString(R.string.SORT_BY_SIZE_DESC), Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSortIcon(ProcessType processType) {
        // Refreshes the sort icon through the base class, then rebuilds the page 0 list so the
        // current sort order takes effect.
        updateSortIcon(mMenuItemSort, processType);
        resetData();
    }

    private void setClickListener() {

        // Tab clicks move the pager, and pager swipes move the tabs through the listener added in
        // initViewPager. Choosing page 0 rescans so that files changed while away show up.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                invalidateOptionsMenu();
                if (tab.getPosition() == 0) {
                    resetData();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Button btn_select_all = findViewById(R.id.btn_select_all);
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Page 0 redraws through notifyDataSetChanged. Page 1 sets the adapter on the list
                // again instead.
                if (mViewPager.getCurrentItem() == 0) {
                    bSelectAllTab0 = !bSelectAllTab0;
                    localFileAdapter.setBSelectAll(bSelectAllTab0);
                    localFileAdapter.notifyDataSetChanged();
                } else {
                    bSelectAllTab1 = !bSelectAllTab1;
                    downloadAdapter.setBSelectAll(bSelectAllTab1);
                    listViewDownload.setAdapter(downloadAdapter);
                }
            }
        });
        Button btn_remove = findViewById(R.id.btn_remove);
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs only after the user confirms in the dialog.
                new AlertDialog.Builder(DownLoadSambaActivity.this).setMessage(getResources().getString(R.string.SURE_DELETE))
                        .setNegativeButton(getResources().getString(R.string.CANCEL), null)
                        .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (mViewPager.getCurrentItem() == 0) {
                                    // Each checked position is deleted through the parallel
                                    // lisLocalFileItem entry. File.delete results are not checked,
                                    // and the rescan that follows shows whatever remains on disk.
                                    for (int i = 0; i < localFileAdapter.getCount(); i++) {
                                        if (localFileAdapter.isCheck[i]) {
                                            File file = new File(lisLocalFileItem.get(i).physical_path);
                                            file.delete();
                                        }

                                    }
                                    resetData();
                                } else {

                                    // The local copy is handled in one of two ways. If a running
                                    // download in CommonClass.lisDownload has the same path, its
                                    // active is set to -1 and that download is left to handle
                                    // it. Otherwise the file is deleted here, using the last "/"
                                    // segment of physical_path as the file name.
                                    String delete_physical_path = "";
                                    for (int i = 0; i < downloadAdapter.getCount(); i++) {
                                        if (((DownLoadItem) downloadAdapter.getItem(i)).isChecked) {
                                            Boolean booDeleteByThread = false;
                                            String physical_path = ((DownLoadItem) downloadAdapter.getItem(i)).physical_path;
                                            for (int j = 0; j < CommonClass.lisDownload.size(); j++) {
                                                if (physical_path.equals(CommonClass.lisDownload.get(j).physical_path)) {
                                                    CommonClass.lisDownload.get(j).active = -1;
                                                    booDeleteByThread = true;
                                                    break;
                                                }
                                            }

                                            if (!booDeleteByThread) {
                                                String[] pathSegments = physical_path.split("/");
                                                File file = new File(MediaStationDefine.get_http_download_path(mContext), pathSegments[pathSegments.length - 1]);
                                                file.delete();
                                            }
                                            // Collects the checked paths as a comma-separated
                                            // string with a trailing comma, for example "/a,/b,".
                                            // It goes to CommonClass.getSqlIn together with the
                                            // column name.
                                            delete_physical_path = delete_physical_path + physical_path + ",";
                                            // removeFromArray returns a new array and leaves the
                                            // array the adapter holds as it was until setData, so
                                            // getItem(i) still refers to the original rows for the
                                            // rest of the loop.
                                            arrDownLoadItems = removeFromArray(arrDownLoadItems, ((DownLoadItem) downloadAdapter.getItem(i)).index);
                                        }
                                    }
                                    downloadAdapter.setData(arrDownLoadItems);
                                    // The database delete runs only if at least one item was
                                    // checked.
                                    if (!"".equals(delete_physical_path)) {
                                        HashMap map = new HashMap();
                                        map.put("dataTable", "download");
                                        map.put("query", CommonClass.getSqlIn(delete_physical_path, "physical_path"));
                                        map.put("host", MediaStationDefine.gethost(DownLoadSambaActivity.this));
                                        executeSQLAsyncTack(map, ProcessType.delete_some_download);
                                    }
                                }
                                // After a delete on either page, edit mode ends for both adapters
                                // and the bottom bar is hidden.
                                bEditMode = false;
                                fileSetBEditMode();
                                downloadSetBEditMode();
                                bottomLinearLayout.setVisibility(View.GONE);
                                invalidateOptionsMenu();
                            }
                        }).show();
            }
        });
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        // With only two pages, a limit of 2 keeps both pages' views, and the list references
        // captured in instantiateItem, alive while the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void initDrawerData() {
        TextView SlidingMenuTextView = findViewById(R.id.SlidingMenuTextView);
        // The drawer shows the server name, the fixed application list and a NAS list that
        // LeftBannerLoginAsync fills asynchronously with the shared progress dialog.
        SlidingMenuTextView.setText(User.getServerName());
        ListView listView_application = findViewById(R.id.listView_application);
        listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext, 13));
        ListView listView_nas = findViewById(R.id.listView_nas);
        new LeftBannerLoginAsync(mContext, listView_nas, progressDialog);
        TextView txtVersion = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.setting_app_version) + "2.4.2");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A search applies only on page 0. The search view collapses after submit on either page.
        if (mViewPager.getCurrentItem() == 0) {
            mSearchKey = query;
            resetData();
        }
        mMenuItemSearch.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the field restores the full list right away. Other text changes are ignored
        // until submit.
        if (mViewPager.getCurrentItem() == 0) {
            if (newText.equalsIgnoreCase("")) {
                mSearchKey = "";
                resetData();
            }
        }
        return false;
    }


    /**
     * Builds the pages on demand. Page 0 inflates the file list with pull-to-refresh and fills it
     * at once. Page 1 inflates the download list and starts the poller.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // This placeholder is replaced in both cases for the two pages that getCount allows.
            View view = new View(mContext);
            switch (position) {
                case 0:
                    view = getLayoutInflater().inflate(R.layout.swipe_listview_content, container, false);
                    listViewFile = (ListView) view.findViewById(R.id.listViewFile);
                    swipeRefreshLayoutTab0 = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
                    swipeRefreshLayoutTab0.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            swipeRefreshLayoutTab0.setRefreshing(true);
                            resetData();
                        }
                    });
                    resetData();
                    break;
                case 1:
                    view = getLayoutInflater().inflate(R.layout.single_choice_listview, container, false);
                    listViewDownload = (ListView) view.findViewById(R.id.list_view);
                    // The flag is set before the thread starts so the poller's loop condition
                    // holds on its first check.
                    isActivity = true;
                    runnTab = new runnableTab();
                    tab1Thread = new Thread(runnTab);
                    tab1Thread.start();
                    break;

            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void fileSetBEditMode() {
        // Guarded because localFileAdapter is first created in resetData.
        if (localFileAdapter != null) {
            localFileAdapter.setBEditMode(bEditMode);
            localFileAdapter.notifyDataSetChanged();
        }
    }

    private void downloadSetBEditMode() {
        // Guarded because downloadAdapter is created only when the first get_download result
        // arrives.
        if (downloadAdapter != null) {
            downloadAdapter.setBEditMode(bEditMode);
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Stops the page 1 poller once its current sleep ends; onStart starts it again if it ended.
        isActivity = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        isActivity = true;
        // The poller ends once it wakes to isActivity false, so a stop longer than its sleep
        // needs a new one.
        if (runnTab != null && !tab1Thread.isAlive()) {
            tab1Thread = new Thread(runnTab);
            tab1Thread.start();
        }
        super.onStart();
    }

    @Override
    public void leftImageOnclick(View view) {
        // Opens the drawer if it is closed and closes it if it is open.
        if (mDrawerLayout.isDrawerOpen(drawerLayoutContent)) {
            mDrawerLayout.closeDrawer(drawerLayoutContent);
        } else {
            mDrawerLayout.openDrawer(drawerLayoutContent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not use the default navigation and calls CommonClass.ActivityLogout instead.
        CommonClass.ActivityLogout(mContext);
    }

    @Override
    public void rightImageOnclick(View view) {
        //nothing
    }

    class runnableTab implements Runnable {
        /**
         * Checks the current page on every pass, so queries go out only while page 1 is showing,
         * at most one every 1200 ms. The loop ends when it finds isActivity false after a sleep.
         */
        @Override
        public void run() {
            while (isActivity) {
                if (mViewPager.getCurrentItem() == 1) {
                    HashMap map = new HashMap();
                    map.put("dataTable", "download");
                    map.put("host", MediaStationDefine.gethost(mContext));
                    executeSQLAsyncTack(map, ProcessType.get_download);
                }
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    runnTab = new runnableTab();
                    tab1Thread = new Thread(runnTab);
                    tab1Thread.start();
                }
            }
        }
    }

    @Override
    public void onSQLTaskComplete(Object object, ProcessType processType) {
        // The dialog is dismissed for every process type, but only get_download results are
        // handled here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (processType == ProcessType.get_download) {  //for sql get_download

            List<Map<String, Object>> list = (List) object;

            List<DownLoadItem> lisDownLoadItems = new ArrayList<DownLoadItem>();
            for (int i = 0; i < list.size(); i++) {
                // A missing local file has length 0, so its record stays listed unless
                // content_length is 0.
                File localFile = new File(MediaStationDefine.get_http_download_path(mContext) + CommonClass.getFileName(list.get(i).get("physical_path").toString()));
                String physical_path = list.get(i).get("physical_path").toString();
                Long content_length = Long.parseLong(list.get(i).get("content_length").toString());
                // A file shorter than content_length is still incomplete and stays in the list.
                // For example, with content_length 1000, a 400-byte file is listed. A 1000-byte
                // file instead triggers update_download_enable with enable 0 and is left out of
                // this refresh.
                if (localFile.length() < content_length) {
                    // Status is 0 when no entry in CommonClass.lisDownload has this path. It is 1
                    // when the matching entry has active == 1, and 2 for any other active
                    // value.
                    int status = 0;

                    for (int j = 0; j < CommonClass.lisDownload.size(); j++) {
                        if (physical_path.equals(CommonClass.lisDownload.get(j).physical_path)) {
                            if (CommonClass.lisDownload.get(j).active == 1) {
                                status = 1;
                            } else {
                                status = 2;
                            }
                            break;
                        }
                    }
                    boolean isChecked = false;
                    // Keeps each row's checkbox across polls by matching the path to the adapter's
                    // current items. If several items match, the last one wins.
                    if (downloadAdapter != null) {
                        for (int j = 0; j < downloadAdapter.getCount(); j++) {
                            if (physical_path.equals(((DownLoadItem) downloadAdapter.getItem(j)).physical_path)) {
                                isChecked = ((DownLoadItem) downloadAdapter.getItem(j)).isChecked;
                            }
                        }
                    }
                    // The index is the 1-based row position in this result. removeFromArray
                    // matches on it.
                    lisDownLoadItems.add(new DownLoadItem(i + 1, physical_path, content_length, localFile, status, isChecked));
                } else {
                    HashMap map = new HashMap();
                    map.put("dataTable", "download");
                    map.put("enable", 0);
                    map.put("physical_path", physical_path);
                    map.put("host", MediaStationDefine.gethost(this));
                    executeSQLAsyncTack(map, ProcessType.update_download_enable);
                }
            }
            arrDownLoadItems = lisDownLoadItems.toArray(new DownLoadItem[0]);

            // The adapter is created once on the first result and later only given new data.
            if (downloadAdapter == null) {
                downloadAdapter = new DownloadAdapter(mContext, arrDownLoadItems);
                listViewDownload.setAdapter(downloadAdapter);
            } else {
                downloadAdapter.setData(arrDownLoadItems);
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void executeSQLAsyncTack(HashMap hashMap, ProcessType processType) {
        // Each call starts a new task with this activity as its callback, so results arrive in
        // onSQLTaskComplete.
        AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this, processType, this);
        asyncTaskSQLProcess.execute(hashMap);
    }

    private void resetData() {

        File directory = new File(MediaStationDefine.get_http_download_path(mContext));
        // listFiles returns null for a missing or unreadable directory, and forCount turns that
        // into an empty list.
        File[] arrFile = directory.listFiles();
        lisLocalFileItem.clear();

        // Ends the pull-to-refresh spinner started in onRefresh.
        if (swipeRefreshLayoutTab0 != null && swipeRefreshLayoutTab0.isRefreshing()) {
            swipeRefreshLayoutTab0.setRefreshing(false);
        }

        int forCount = arrFile == null ? 0 : arrFile.length;

        for (int i = 0; i < forCount; i++) {
            File file = arrFile[i];
            if (file.isFile()) {
                // The extension is the text after the last dot, compared in lower case. For
                // example, "Clip.MP4" gives "mp4". A name with no dot is compared as a whole.
                String[] arrFileName = file.getName().split("\\.");

                if (Arrays.asList(CommonClass.arrStringMxplayerSupportType).contains(arrFileName[arrFileName.length - 1].toLowerCase())) {
                    LocalFileItem localFileItem = new LocalFileItem(file.getName(), file.getAbsolutePath(), file.length(), file.lastModified());
                    // The search key is a case-insensitive substring match against the file
                    // name. An empty key keeps every file.
                    if ("".equals(mSearchKey) || localFileItem.filename.toLowerCase().contains(mSearchKey.toLowerCase())) {
                        lisLocalFileItem.add(localFileItem);
                    }

                }
            }

        }

        // Sorts by the current ProcessType with the local-folder comparator.
        looksgoodComparator mcompare = new looksgoodComparator(looksgoodComparator.sort_for.localFolder, currentProcessType);
        Collections.sort(lisLocalFileItem, mcompare);
        // A new adapter is made on every rescan, so page 0 checkboxes are cleared each time, while
        // the edit mode is carried over.
        localFileAdapter = new LocalFileAdapter(mContext, lisLocalFileItem);
        localFileAdapter.setBEditMode(bEditMode);
        listViewFile.setAdapter(localFileAdapter);

    }

    @Override
    public void onHttpTaskCompleted(JSONObject jsonObject, String act, long spendTime, HashMap hashMapCache) throws JSONException {
        // Only the logout action is handled. It clears the local session through CommonClass.
        if ("logout".equals(act)) {
            CommonClass.localLogout(mContext);
        }
    }

    @Override
    public void executeHttpAsyncTack(HashMap hashMap) {
        // Each call starts a new HTTP task with this activity as its callback, so responses arrive
        // in onHttpTaskCompleted.
        AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
        asyncTaskHttpPost.execute(hashMap);
    }

    /**
     * Filters by each item's index field, not by array position. Every item with that index is
     * dropped, and a new array is returned. For example, items with indexes 1, 2 and 3, with 2
     * removed, give 1 and 3.
     */
    public DownLoadItem[] removeFromArray(DownLoadItem[] input, int removeIndex) {
        List<DownLoadItem> result = new ArrayList<>();

        for (DownLoadItem item : input) {
            if (item.index != removeIndex) {
                result.add(item);
            }
        }

        return result.toArray(new DownLoadItem[0]);
    }
}
