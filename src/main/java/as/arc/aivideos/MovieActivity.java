/*
 * Shows a media server's movie library as seven tabbed pages and sends every server request those
 * pages need. onCreate fills in the connection settings and picks either the default or the
 * P2P-mapped ports, then sends a login. Only the login response leads to the storage permission
 * check and the building of the pager, and building page 0 sends the first movie list and the
 * group query. Every request starts in executeHttpAsyncTack, and every response comes back to
 * onHttpTaskCompleted, which branches on the act name and writes into the per-page tabItems array.
 * Scrolling, swipe refresh, sorting and the poster toggle all act on the pager's current page.
 */
package as.arc.aivideos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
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
import as.arc.aivideos.login_phase.IP2PMappedCheckListener;
import as.arc.aivideos.login_phase.P2PMappingStatus;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.PermissionHelper;
import com.asustor.library.login.User;
import com.asustor.library.login.WebServer;

import java.util.HashMap;
import java.util.IdentityHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends its own HTTP tasks and receives their results: executeHttpAsyncTack starts them and
 * onHttpTaskCompleted handles the JSON each one returns.
 */
public class MovieActivity extends DrawerBaseActivity implements
                                                               OnHttpTaskCompleted,
                                                               TopLayoutOnClick
{
  private TabLayout mTabs;
  private ViewPager mViewPager;

  private LinearLayout drawerLayoutContent;

  /**
   * Page count. It sizes tabItems, the pager's count and its offscreen limit, so all three change
   * together when this value changes.
   */
  private final int pager_length = 7;

  private Context mContext;
  private DrawerLayout mDrawerLayout;

  /**
   * Column count for poster mode, derived from the screen by CommonClass; list mode uses 1 column
   * instead.
   */
  private int intGridColumnNum;

  /**
   * One dialog shared by every request. Cancelling it sets break_http_time, and the adapters and
   * the drawer loader also receive it.
   */
  private ProgressDialog progressDialog;
  private FrameLayout frameLayoutForPoster, frameLayoutForSort;

  /**
   * True for the poster grid and false for the single-column list. OnPostClickListener flips it,
   * and adapters receive it as 0 for poster or 1 for list.
   */
  private boolean isPoster = true;


  /**
   * isNoSavedInstanceState makes instantiateItem send the first page-0 load and the group query
   * only the first time page 0 is built.
   */
  private boolean isLoading = false, isNoSavedInstanceState = true;

  /**
   * gp_id is the library group sent with every list and category request and passed on to the
   * filter and folder screens.
   */
  private int gp_id, leftBannerId;
  private String gp_name = "";

  /**
   * One holder per page, indexed the same as the tab and pager positions. It keeps the page's
   * views, loaded items, server total and sort state.
   */
  private TabItem[] tabItems = new TabItem[pager_length];
  /**
   * Media type from the latest get_m_list response, copied into each MovieItem built from that
   * response.
   */
  private int m_type;

  private OnPostClickListener onPostClickListener = new OnPostClickListener();
  private OnMediaScrollListener  onMediaScrollListener  = new OnMediaScrollListener();
  private OnMediaSortClickListener onMediaSortClickListener
      = new OnMediaSortClickListener();
  private OnMediaRefreshListener onMediaRefreshListener
      = new OnMediaRefreshListener();
  private OnMediaItemClickListener onMediaItemClickListener
      = new OnMediaItemClickListener();

  /**
   * Cutoff in milliseconds. Responses whose request start time is earlier than this are dropped.
   * It stays at 0 until the first cancel, so no response is dropped before then.
   */
  private long break_http_time = 0;

  /** The tab each get_m_list form was sent for; the response hands the same form back. */
  private IdentityHashMap<HashMap, Integer> requestTabs = new IdentityHashMap<>();

  /**
   * Set false in onPause and true in onResume.
   */
  private boolean isActivityActive = true;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main2);

    // Order matters: init creates mContext and progressDialog, which the login path uses, and
    // findViews must run before initTabData adds tabs to mTabs.
    init();
    findViews();

    // Starts the login without waiting for it; the pager is built later, only from the login
    // response.
    initLogonData();

    initTabData();
    initToolbar();
    initDrawerToggle(mDrawerLayout);
    // Also called again from onConfigurationChanged so the drawer height follows rotation.
    modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
    initDrawerList();
  }

  private void init()
  {
    mContext            = this;
    intGridColumnNum  = CommonClass.get_grid_cell_col_num(
                                                    (Activity) mContext);
    progressDialog      = new ProgressDialog(mContext);
    // Cancelling sets the cutoff to now, so any response to a request started earlier is ignored
    // in onHttpTaskCompleted.
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
             break_http_time = System.currentTimeMillis();
        }
    });
    // With no extras, group 1 and an empty name are used; the empty name makes initToolbar show
    // the default movie title.
    if (getIntent().getExtras() != null)
    {
      gp_id   = getIntent().getExtras().getInt("gp_id", 1);
      gp_name = getIntent().getExtras().getString("gp_name", "");
    }
    else
    {
      gp_id   = 1;
      gp_name = "";
    }
    leftBannerId = 2;
  }

  private void findViews()
  {
    mTabs               = (TabLayout) findViewById(R.id.tabs);
    mViewPager          = (ViewPager) findViewById(R.id.viewpager);
    mDrawerLayout       = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
  }

  private void initLogonData()
  {
    /*Create ip and port by ip_url*/
    String host = WebServer.getIpUrl().replace("//", "").split(":")[1];
    MediaStationDefine.sethost(this, host);
    MediaStationDefine.set_account(this, User.account);
    MediaStationDefine.set_password(this, User.password);
    MediaStationDefine.setsid(this, User.sid);
    MediaStationDefine.sethttps(this, WebServer.getIpUrl().startsWith("https://"));

     // A loopback host means the session goes through P2P mapping, so the ports to use depend on
     // the mapping result.
     if (host.equalsIgnoreCase("127.0.0.1"))
     {
       /*Mean use p2p login*/
       P2PMappingStatus p2pMappingStatus = P2PMappingStatus.getInstance();
       // If mapping is already done, the mapped ports are used and login goes ahead at once.
       if (p2pMappingStatus.isP2PMapped(MediaStationDefine.gethttps(this)))
       {
         /*P2P mapping already done, use the mapped media station ports.*/
         setPrefMediaPorts(false);
         loginLooksGood();
       }
       else
       {
         /*Wait p2p mapping done.*/
         progressDialog.setMessage(getString(R.string.LOADING));
         // Not cancelable, so the user cannot dismiss the wait while the mapping result is still
         // pending.
         progressDialog.setCancelable(false);
         progressDialog.show();
         p2pMappingStatus.setMappedCheckListener(new IP2PMappedCheckListener()
         {
           @Override
           public void onCheck(boolean status)
           {
             // On success the flow is the same as the already-mapped case: mapped ports, then
             // login.
             if (status)
             {
               /*Use the mapped media station ports.*/
               setPrefMediaPorts(false);
               loginLooksGood();
             }
             else
             { new Handler(Looper.getMainLooper()).post(new Runnable()
               {
                 @Override
                 public void run()
                 {
                   /*Show user connection timeout message.*/
                   if (progressDialog != null && progressDialog.isShowing())
                   {
                     progressDialog.dismiss();
                   }
                   new AlertDialog.Builder(mContext)
                                  .setMessage(getResources()
                                                .getString(R.string.CONNECTION_TIMEOUT))
                                  .setCancelable(false)
                                  .setPositiveButton(getResources()
                                                      .getString(R.string.OK),
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int id)
                                                       {
                                                         // The timeout dialog offers only OK, which exits
                                                         // through CommonClass.exit; no retry is offered
                                                         // here.
                                                         CommonClass.exit(MovieActivity.this);
                                                       }
                                                     }).show();
                  }
                });
              }
              // Runs after both success and failure, so each check result is delivered once and
              // then cleared.
              P2PMappingStatus.getInstance().resetStatus();
           }
         });
       }
     }
     else
     {
      ((MainApplication) getApplication()).unRegisterP2PReceiver();
      setPrefMediaPorts(true);// Normal connection uses the default media station ports.
      loginLooksGood();
     }
  }

  private void setPrefMediaPorts(boolean booDefaultPort)
  {
    SharedPreferences sharedPrefPortMapped = getSharedPreferences(
                                                  "pref_mapped_port",
                                                  Context.MODE_PRIVATE);
    // A direct connection sets all four port values to fixed defaults, for both http and https.
    if (booDefaultPort)
    {
      MediaStationDefine.setdefault_port(this, "9900");
      MediaStationDefine.setchromecast_port(this, "9901");
      MediaStationDefine.setdefault_https_port(this, "9907");
      MediaStationDefine.setchromecast_https_port(this, "9908");
    }
    else
    {
      // In mapped mode only the pair for the current scheme is updated. Each port is read from
      // preferences under its default port string and falls back to that default; for example, a
      // missing "9907" key yields 9907.
      if (MediaStationDefine.gethttps(this))
      {
         MediaStationDefine.setdefault_https_port(this, String.valueOf(sharedPrefPortMapped
                                                                .getInt("9907",
                                                                        9907)));
         MediaStationDefine.setchromecast_https_port(this, String.valueOf(sharedPrefPortMapped
                                                                   .getInt("9908",
                                                                           9908)));
      }
      else
      {
         MediaStationDefine.setdefault_port(this, String.valueOf(sharedPrefPortMapped
                                                          .getInt("9900",
                                                                  9900)));
         MediaStationDefine.setchromecast_port(this, String.valueOf(sharedPrefPortMapped
                                                             .getInt("9901",
                                                                     9901)));
      }
    }
  }

  private void loginLooksGood()
  {
    // Login request carrying the session id. Its "login" response is what starts
    // requestPermission.
    HashMap hashap = new HashMap();
    hashap.put("url", "auth");
    hashap.put("act", "login");
    hashap.put("sid", User.sid);
    executeHttpAsyncTack(hashap);
  }

  @Override
  protected void initToolbar()
  {
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    // An empty group name falls back to the movie string resource.
    if ( gp_name.equalsIgnoreCase(""))
    {
      mToolbar.setTitle(R.string.MOVIE);
    }
    else
    {
      mToolbar.setTitle(gp_name);
    }
    super.initToolbar();
  }

  @Override
  protected void modifyDrawerLayoutHeight(View view)
  {
    super.modifyDrawerLayoutHeight(view);
    // The drawer header image acts as back, which logs out through onBackPressed.
    findViewById(R.id.SlidingMenuImageView).
      setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

  }

  private void initDrawerList()
  {
    TextView SlidingMenuTextView = (TextView) findViewById(R.id.SlidingMenuTextView);
    SlidingMenuTextView.setText(User.getServerName());
    ListView listView_application = (ListView) findViewById(
                                                    R.id.listView_application);
    listView_application.setAdapter(
                          CommonClass.getLeftBannerAdapter(mContext, leftBannerId));

    ListView listView_nas = (ListView) findViewById(R.id.listView_nas);
    // The NAS list view and the shared dialog are handed to LeftBannerLoginAsync; this method
    // makes no further calls on it.
    new LeftBannerLoginAsync(mContext,
      listView_nas, progressDialog);
    TextView txtVersion = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
    // Version label is the resource text followed by a fixed version string.
    txtVersion.setText(getString(R.string.setting_app_version)+
                      "2.4.2");
  }

  private void requestPermission()
  {
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
          // The pager is built only if storage permission is granted. If it is denied, the pager
          // has no adapter, which onConfigurationChanged checks for.
          checkPermission(permissions,
            new PermissionHelper.OnCheckPermissionDonListener() {
              @Override
              public void done(boolean isPermissionOk) {
                if (isPermissionOk == true)
                  initViewpager();
              }
            });
  }

  private void initViewpager()
  {
    // Each page is built by SamplePagerAdapter and its views are stored in tabItems.
    mViewPager.setAdapter(new SamplePagerAdapter());
    // Swiping moves the tab indicator; tab taps move the pager through the listener set in
    // initTabData.
    mViewPager.addOnPageChangeListener(
         new TabLayout.TabLayoutOnPageChangeListener(mTabs));
    // Keeps all seven pages built, so the views kept in tabItems stay in the pager while the user
    // switches pages.
    mViewPager.setOffscreenPageLimit(pager_length);
  }

  /**
   * Tab Item
   * 0. 所有影片-最近新增
   * 1. 所有影片
   * 2. 年份
   * 3. 種類
   * 4. 演員
   * 5. 已刮識別
   * 6. 未識別
   */
  private void initTabData()
  {
    // Array index order must match the tab order added below and the position cases in
    // SamplePagerAdapter and onHttpTaskCompleted.
    tabItems[0] = new TabItem(true, -1, 1, 1, false);
    tabItems[1] = new TabItem(false, -1, 0, 0, true);
    tabItems[2] = new TabItem(false, 0, 2);
    tabItems[3] = new TabItem(false, 1, 3);
    tabItems[4] = new TabItem(false, 2, 4);
    tabItems[5] = new TabItem(false, 0, 0, 0, true);
    tabItems[6] = new TabItem(false, 1, 0, 0, true);

    // Tabs
    mTabs.addTab(mTabs.newTab().setText(getString(R.string.VIDEO_TAB_HEADER_CURRENTLY_ADD)));
    mTabs.addTab(mTabs.newTab().setText(getString(R.string.VIDEO_TAB_HEADER_ALL)));
    mTabs.addTab(mTabs.newTab().setText(getString(R.string.YEAR)));
    mTabs.addTab(mTabs.newTab().setText(getString(R.string.GENRE)));
    mTabs.addTab(mTabs.newTab().setText(getString(R.string.ACTOR)));
    mTabs.addTab(mTabs.newTab().setText(getString(R.string.KNOWN)));
    mTabs.addTab(mTabs.newTab().setText(getString(R.string.UNKNOWN)));
    mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab)
      {
        // A tap moves the pager to the page first, so handlers that read getCurrentItem see this
        // tab.
        mViewPager.setCurrentItem(tab.getPosition());
        int i = tab.getPosition();
        // A request is sent only while the tab's isTabSelected is false; after that, returning to
        // the tab shows the items already loaded.
        switch (i)
        {
          case 0:
            // Page 0 goes through the recent-add helper, which computes its own start offset.
            if (!tabItems[i].isTabSelected)
            {
              progressDialog.setMessage(getString(R.string.loading));
              progressDialog.show();
              send_get_m_list_rec_add_desc();
            }
            break;
          case 1:
          case 5:
          case 6:
            if (!tabItems[i].isTabSelected)
            {
              progressDialog.setMessage(getString(R.string.loading));
              progressDialog.show();
              // Media pages 1, 5 and 6 load their first page of results from offset 0.
              send_get_m_list(i, 0);
            }
            break;
          case 2:
          case 3:
            if (!tabItems[i].isTabSelected)
            {
              progressDialog.setMessage(getString(R.string.loading));
              progressDialog.show();
              // Year and genre pages send the category request without start or count.
              send_cat(tabItems[i].cat, tabItems[i].order);
            }
            break;
          case 4:
            if (!tabItems[i].isTabSelected)
            {
              progressDialog.setMessage(getString(R.string.loading));
              progressDialog.show();
              // The actor page is paged: 20 items from offset 0, with more requested on scroll.
              send_cat(tabItems[i].cat, 0, 20, tabItems[i].order);
            }
            break;
        }
        // Set on every selection, so the load above happens only the first time the tab is
        // selected.
        tabItems[i].isTabSelected = true;
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab)
      {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab)
      {
      }
    });
  }

  @Override
  public void onHttpTaskCompleted(JSONObject output, String act,
    long start_time, final HashMap form_content)
  {
    try
    {
      // Dismissed for every response, including ones later dropped by the cutoff check.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // Ignore responses to requests sent before the last cancel
      if (break_http_time <= start_time)
      {
        // A server exception status shows a dialog. OK re-sends the same form and then moves the
        // cutoff to now; the other button logs out.
        if (output.getInt("ret") == MediaStationDefine.int_http_exception_status) {
          String str = CommonClass.set_exception_status_msg(output.getString("msg"), (Activity) mContext);
          new AlertDialog.Builder(mContext).setMessage(str)
              .setPositiveButton(getResources().getString(R.string.OK),
                                 new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id)
                                   {
                                     executeHttpAsyncTack(form_content);
                                     break_http_time = System.currentTimeMillis();
                                   }
                                 })
              .setNegativeButton(getResources().getString(R.string.LOGOUT),
                                 new DialogInterface.OnClickListener()
                                 {
                                   public void onClick(DialogInterface dialog, int which)
                                   {
                                     CommonClass.exit(mContext);
                                   }
                                 }).show();
          return;
        }
        // If the message means the server session ended, the only choice is to exit, and the
        // response is not processed further.
        if (CommonClass.booReLogin(output.getString("msg")))
        {
          new AlertDialog.Builder(mContext)
              .setMessage(getResources().getString(R.string.SERVER_LOGOUT))
              .setCancelable(false).setPositiveButton(getResources().getString(R.string.OK),
                                                      new DialogInterface.OnClickListener()
                                                      {
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                          CommonClass.exit(mContext);
                                                        }
                                                      }).show();
          return;
        }
        if ("logout".equals(act))
        {
          CommonClass.localLogout(this);
        }
        else if ("get_m_list".equals(act))
        {
          // Refresh spinners stop on all four media pages, not only on the page that sent the
          // request.
          int[] arr_i = new int[]{0, 1, 5, 6};
          for (int i: arr_i)
          {
            if (tabItems[i].swipeRefreshLayout != null &&
                tabItems[i].swipeRefreshLayout.isRefreshing())
            {
              tabItems[i].swipeRefreshLayout.setRefreshing(false);
            }
          }
          // Read once per response and stored in every MovieItem built below.
          m_type = output.getJSONObject("msg").getInt("m_type");
          int total = output.getJSONObject("msg").getJSONArray("media").length();
          // Results go to the page that sent the request, whichever page the pager shows now.
          int tab = requestTabs.remove(form_content);
          // The server total drives the item count label and the scroll-paging limit in
          // OnMediaScrollListener.
          tabItems[tab].intTabItemTotal = output.getJSONObject("msg").getInt("total");
          // Hiding the loading text also frees the scroll listener to request the next page.
          tabItems[tab].txt_load.setVisibility(View.GONE);
          for (int i = 0; i < total; i++)
          {
            // Page 0 stops adding items once its list grows past rec_add_limit; later items in the
            // same response are skipped.
            if (tab == 0 && tabItems[0].mediaItems.size() > MediaStationDefine.rec_add_limit)
            {
                break;
            }
            else
            {
              String title = output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getString("title");
              String poster = CommonClass.get_main_poster(output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONObject("main_poster"));
              // Keeps only the text before the first space of the release value.
              String release_datetime = output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getString("release_datetime").split(" ")[0];
              int m_id = output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getInt("id");

              int[] f_id = null;
              int[] lp_time = null;
              String[] path = null;

              // Three parallel arrays with one slot per file of this movie, filled by the loop
              // below in the same index order.
              f_id = new int[output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length()];
              lp_time = new int[output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length()];

              path = new String[output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length()];

              for(int j= 0; j < output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").length();j++)
              {
                f_id[j] = output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").getJSONObject(j).getInt("id");
                lp_time[j] = output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").getJSONObject(j).getInt("lp_time");
                path[j] = output.getJSONObject("msg").getJSONArray("media").getJSONObject(i).getJSONArray("files").getJSONObject(j).getString("file_path");
              }

              MovieItem movieItem = new MovieItem(title, poster, release_datetime, m_type, gp_id, m_id, f_id, lp_time, path);

              tabItems[tab].mediaItems.add(movieItem);
            }
          }
          switch (tab)
          {
            case 0:
              // The label shows the lower of the total and the limit. For example, with a limit of
              // 100, a total of 250 shows 100 and a total of 40 shows 40.
              tabItems[0].textViewTotal.setText(getString(R.string.ITEM_COUNT, (tabItems[0].intTabItemTotal >MediaStationDefine.rec_add_limit?MediaStationDefine.rec_add_limit:tabItems[0].intTabItemTotal)));
              // The first response creates and attaches the adapter; later responses give the
              // existing adapter the grown list.
              if (tabItems[0].mediaAdapter == null)
              {
                tabItems[0].mediaAdapter = new MediaAdapter(mContext, tabItems[0].mediaItems, R.drawable.post_movie, (isPoster?0:1), true, progressDialog);//0=true=poster, 1=false=not poster
                tabItems[0].gridView.setAdapter(tabItems[0].mediaAdapter);
              }
              else
              {
                tabItems[0].mediaAdapter.setData(tabItems[0].mediaItems);
                tabItems[0].mediaAdapter.notifyDataSetChanged();
              }
              break;
            default:
              int i = tab;
              // Other media pages show the full server total without a cap.
              tabItems[i].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[i].intTabItemTotal));
              if (tabItems[i].mediaAdapter == null)
              {
                tabItems[i].mediaAdapter = new MediaAdapter(mContext, tabItems[i].mediaItems, R.drawable.post_movie, (isPoster?0:1), true, progressDialog);//0=true=poster, 1=false=not poster
                tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
              }
              else
              {
                tabItems[i].mediaAdapter.setData(tabItems[i].mediaItems);
              }
              // Called in both branches, so a newly attached adapter also refreshes.
              tabItems[i].mediaAdapter.notifyDataSetChanged();
          }
        }
        else if ("get_cat".equals(act))
        {
          // Spinners stop on all three category pages, whichever page sent the request.
          int[] arr_i = new int[]{2, 3, 4};
          for (int i: arr_i)
          {
            if (tabItems[i].swipeRefreshLayout != null &&
                tabItems[i].swipeRefreshLayout.isRefreshing())
            {
              tabItems[i].swipeRefreshLayout.setRefreshing(false);
            }
          }
          // Category pages 2, 3 and 4 ask for cats 0, 1 and 2.
          int tab = (Integer) form_content.get("cat") + 2;
          tabItems[tab].intTabItemTotal = output.getJSONObject("msg").getInt("total");
          tabItems[tab].txt_load.setVisibility(View.GONE);
          switch (tab)
          {
            case 2:
              // Years arrive as bare integers, and each one serves as both the item id and its
              // display text.
              for (int i = 0; i < output.getJSONObject("msg").getJSONArray("years").length(); i++)
              {
                CatItem catItem = new CatItem(output.getJSONObject("msg").getJSONArray("years").getInt(i),
                                              String.valueOf(output.getJSONObject("msg").getJSONArray("years").getInt(i)));
                tabItems[2].catItems.add(catItem);
              }
              tabItems[2].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[2].intTabItemTotal));
              if (tabItems[2].catAdapter == null)
              {
                // Years and genres use the list view, not the grid, so they are not affected by
                // the poster toggle.
                tabItems[2].catAdapter = new CatAdapter(mContext, tabItems[2].catItems, R.drawable.list_year_icon, 2);
                tabItems[2].listView.setAdapter(tabItems[2].catAdapter);
              }
              else
              {
                tabItems[2].catAdapter.setData(tabItems[2].catItems);
                tabItems[2].catAdapter.notifyDataSetChanged();
              }
              break;
            case 3:
              for (int i = 0; i < output.getJSONObject("msg").getJSONArray("genres").length(); i++)
              {
                // Genre items take their id and name from each genre object.
                CatItem catItem = new CatItem(output.getJSONObject("msg").getJSONArray("genres").getJSONObject(i).getInt("id"),
                                              output.getJSONObject("msg").getJSONArray("genres").getJSONObject(i).getString("name"));
                tabItems[3].catItems.add(catItem);
              }
              tabItems[3].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[3].intTabItemTotal));
              if (tabItems[3].catAdapter == null)
              {
                tabItems[3].catAdapter = new CatAdapter(mContext, tabItems[3].catItems, R.drawable.list_genre_icon, 2);
                tabItems[3].listView.setAdapter(tabItems[3].catAdapter);
              }
              else
              {
                tabItems[3].catAdapter.setData(tabItems[3].catItems);
                tabItems[3].catAdapter.notifyDataSetChanged();
              }
              break;
            case 4:
              int actors_id[] = new int[output.getJSONObject("msg").getJSONArray("actors").length()];
              String actors_name[] = new String[output.getJSONObject("msg").getJSONArray("actors").length()];
              String actors_profile[] = new String[output.getJSONObject("msg").getJSONArray("actors").length()];

              for (int i = 0; i < actors_id.length; i++)
              {
                actors_id[i] = output.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getInt("id");
                // An actor without a profile path gets an empty string, so CatItem always receives
                // a non-null profile value.
                if (output.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getJSONObject("profile").has("path"))
                {
                  actors_profile[i] = output.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getJSONObject("profile").getString("path");
                }
                else
                {
                  actors_profile[i] = "";
                }
                actors_name[i] = output.getJSONObject("msg").getJSONArray("actors").getJSONObject(i).getString("name");

                CatItem catItem = new CatItem(actors_id[i], actors_name[i], actors_profile[i]);
                tabItems[4].catItems.add(catItem);
              }
              tabItems[4].textViewTotal.setText(getString(R.string.ITEM_COUNT, tabItems[4].intTabItemTotal));
              if (tabItems[4].catAdapter == null)
              {
                // The actor page uses a grid and follows the current poster or list mode.
                tabItems[4].catAdapter = new CatAdapter(mContext, tabItems[4].catItems, R.drawable.post_actor, (isPoster?0:1));//0=true=poster, 1=false=not poster
                tabItems[4].gridView.setAdapter(tabItems[4].catAdapter);
              }
              else
              {
                tabItems[4].catAdapter.setData(tabItems[4].catItems);
                tabItems[4].catAdapter.notifyDataSetChanged();
              }
              break;
          }

        }
        else if ("get_gp".equals(act))
        {
          for(int i = 0; i < output.getJSONObject("msg").getJSONArray("groups").length(); i++)
          {
            // Shows the prompt only when the group that matches gp_id has an empty sources array.
            if (gp_id == output.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getInt("gp_id") && output.getJSONObject("msg").getJSONArray("groups").getJSONObject(i).getJSONArray("sources").length() == 0)
            {
              new AlertDialog.Builder(mContext).setMessage(getString(R.string.LIBRARY_EMPTY))

                                               .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
                                               {
                                                 public void onClick(DialogInterface dialog, int id)
                                                 {
                                                   // OK opens the folder picker with search type 2 and
                                                   // the current group so sources can be added.
                                                   Intent it = new Intent(mContext, SearchServerFolderActivity.class);
                                                   Bundle bundle = new Bundle();
                                                   bundle.putInt("search_type", 2);
                                                   bundle.putInt("gp_id", gp_id);
                                                   it.putExtras(bundle);
                                                   startActivity(it);
                                                 }

                                               }).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener()
              {

                // Cancel only closes the dialog; the page stays as it is.
                public void onClick(DialogInterface dialog, int which)
                {
                }

              }).show();
            }
          }
        }
        else if ("login".equals(act))
        {
          if (progressDialog != null && progressDialog.isShowing())
          {
            progressDialog.dismiss();
          }
          // The login response is the point where pages first get built: permission, then pager,
          // then the first list load.
          requestPermission();  // Start process
        }
      }
    }
    catch (JSONException e)
    {
      // JSON errors are only logged; the page keeps whatever it had, and its loading text may stay
      // visible.
      Log.e("Movie JSONException", e.getMessage());
    }
  }

  @Override
  public void executeHttpAsyncTack(HashMap hashmap)
  {
    // A new task is created for every call because an AsyncTask instance can run only once.
    AsyncTaskHttpPost ashp = new AsyncTaskHttpPost(this, this);
    ashp.execute(hashmap);
  }

  /**
   * The pager adapter, which provides the pages to the view pager widget.
   */
  class SamplePagerAdapter extends PagerAdapter
  {
    @Override
    public int getCount()
    {
      return pager_length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
      // instantiateItem returns the page view itself as the key, so identity is the match.
      return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
      return "Item " + (position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      // Blank fallback view for positions outside 0 to 6.
      View view = new View(mContext);
      switch (position)
      {
        case 0:// 所有影片-最近新增
        case 1:// 所有影片
        case 5:// 已刮識別
        case 6:// 未識別
          // Movie pages 0, 1, 5 and 6 share the grid layout with poster toggle, sort, paging and
          // refresh.
          FrameLayout frameLayoutMovies = (FrameLayout) ((LayoutInflater)getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_gridview_list,
                                                                       null);
          LinearLayout middle_layout = (LinearLayout) frameLayoutMovies.findViewById(R.id.movie_middle_layout);
          tabItems[position].imageViewPoster = (ImageView) middle_layout.findViewById(R.id.imageViewPoster);
          tabItems[position].textViewTotal = (TextView) middle_layout.findViewById(R.id.textViewItem);
          tabItems[position].txt_load = (TextView) frameLayoutMovies.findViewById(R.id.txt_load);
          // The field is overwritten by each page built, and the sort popup is anchored to the
          // frame kept here.
          frameLayoutForSort = (FrameLayout) frameLayoutMovies.findViewById(R.id.frameLayoutForSort);
          tabItems[position].imageViewSort = (ImageView) middle_layout.findViewById(R.id.imageViewSort);
          // A null context is passed while the page is first built.
          CommonClass.setSortIcon(tabItems[position], null);
          frameLayoutForSort.setOnClickListener(onMediaSortClickListener);

          frameLayoutForPoster = (FrameLayout) frameLayoutMovies.findViewById(R.id.frameLayoutForPoster);
          frameLayoutForPoster.setOnClickListener(onPostClickListener);
          tabItems[position].gridView = (GridView) frameLayoutMovies.findViewById(R.id.gridView);
          tabItems[position].gridView.setNumColumns(intGridColumnNum);
          tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);
          tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) frameLayoutMovies.findViewById(R.id.swipeRefreshLayout);
          tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);
          view = frameLayoutMovies;
          // Only the first build of page 0 sends the initial recent-add load and the group query
          // that can trigger the empty-library prompt.
          if (position == 0 && isNoSavedInstanceState)
          {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            send_get_m_list_rec_add_desc();
            isNoSavedInstanceState = false;
            HashMap hashap = new HashMap();
            hashap.put("url", "index");
            hashap.put("act", "get_gp");
            executeHttpAsyncTack(hashap);
          }
          break;
        // Year and genre pages are lists, so their poster toggle is hidden and taps open a filter
        // through onMediaItemClickListener.
        case 2:// 年份
        case 3:// 種類
          FrameLayout frameLayoutYears = (FrameLayout) ((LayoutInflater)getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_list,
                                                                       null);
          middle_layout = (LinearLayout) frameLayoutYears.findViewById(R.id.movie_middle_layout);
          tabItems[position].imageViewSort = (ImageView) middle_layout.findViewById(R.id.imageViewSort);
          ((ImageView) middle_layout.findViewById(R.id.imageViewPoster)).setVisibility(View.GONE);
          tabItems[position].textViewTotal = (TextView) middle_layout.findViewById(R.id.textViewItem);
          tabItems[position].txt_load = (TextView) frameLayoutYears.findViewById(R.id.txt_load);
          frameLayoutForSort = (FrameLayout) frameLayoutYears.findViewById(R.id.frameLayoutForSort);
          tabItems[position].imageViewSort = (ImageView) middle_layout.findViewById(R.id.imageViewSort);
          CommonClass.setSortIcon(tabItems[position], null);
          frameLayoutForSort.setOnClickListener(onMediaSortClickListener);
          frameLayoutYears.findViewById(R.id.frameLayoutForPoster).setVisibility(View.GONE);
          tabItems[position].listView = (ListView) frameLayoutYears.findViewById(R.id.listView);
          tabItems[position].listView.setOnItemClickListener(onMediaItemClickListener);
          tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) frameLayoutYears.findViewById(R.id.swipeRefreshLayout);
          tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);
          view = frameLayoutYears;
          break;
        // The actor page uses the grid layout like movie pages but also opens a filter on item
        // tap.
        case 4:// 演員
          FrameLayout frameLayoutInfo = (FrameLayout) ((LayoutInflater)getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_gridview_list,
                                                                       null);
          middle_layout = (LinearLayout) frameLayoutInfo.findViewById(R.id.movie_middle_layout);
          tabItems[position].imageViewPoster = (ImageView) middle_layout.findViewById(R.id.imageViewPoster);
          tabItems[position].textViewTotal = (TextView) middle_layout.findViewById(R.id.textViewItem);
          tabItems[position].txt_load = (TextView) frameLayoutInfo.findViewById(R.id.txt_load);
          frameLayoutForSort = (FrameLayout) frameLayoutInfo.findViewById(R.id.frameLayoutForSort);
          tabItems[position].imageViewSort = (ImageView) middle_layout.findViewById(R.id.imageViewSort);
          CommonClass.setSortIcon(tabItems[position], null);
          frameLayoutForSort.setOnClickListener(onMediaSortClickListener);
          frameLayoutForPoster = (FrameLayout) frameLayoutInfo.findViewById(R.id.frameLayoutForPoster);
          frameLayoutForPoster.setOnClickListener(onPostClickListener);
          tabItems[position].gridView = (GridView) frameLayoutInfo.findViewById(R.id.gridView);
          tabItems[position].gridView.setNumColumns(intGridColumnNum);
          tabItems[position].gridView.setOnScrollListener(onMediaScrollListener);
          tabItems[position].gridView.setOnItemClickListener(onMediaItemClickListener);
          tabItems[position].swipeRefreshLayout = (SwipeRefreshLayout) frameLayoutInfo.findViewById(R.id.swipeRefreshLayout);
          tabItems[position].swipeRefreshLayout.setOnRefreshListener(onMediaRefreshListener);
          view = frameLayoutInfo;
          break;
      }
      // The page must be added to the container before it is returned as the key.
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View) object);
    }
  }

  @Override
  protected void onPause()
  {
    isActivityActive = false;
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    isActivityActive = true;
    super.onResume();
  }

  @Override
  public void onBackPressed()
  {
    // Back logs out through CommonClass instead of only closing this screen.
    CommonClass.ActivityLogout(mContext);
  }

  @Override
  protected void onStop()
  {
    // Closes the shared dialog so its window does not outlive the stopped activity.
    if (progressDialog != null)
    {
      progressDialog.dismiss();
    }
    super.onStop();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
    // List mode keeps 1 column; poster mode recomputes columns for the new screen size.
    intGridColumnNum = (isPoster ? CommonClass.get_grid_cell_col_num((Activity) mContext) : 1);
    // Before login completes, or with storage permission denied, the pager has no pages yet.
    if (mViewPager.getAdapter() == null)
    {
      return;
    }

    // Only these pages have grids; year and genre pages use list views.
    int[] arr_i = new int[]{0, 1, 4, 5, 6};
    for (int i: arr_i)
    {
      tabItems[i].gridView.setNumColumns(intGridColumnNum);
      if (tabItems[i].mediaAdapter != null)
      {
        // Setting the same adapter again makes the grid rebuild its cells for the new column
        // count.
        tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
      }
      else if (tabItems[i].catAdapter != null)
      {
        tabItems[i].gridView.setAdapter(tabItems[i].catAdapter);
      }
    }
  }

  class OnPostClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      // Flipped before the loop so the icons, column counts and new adapters all follow the new
      // mode.
      isPoster = !isPoster;
        int[] arr_i = new int[]{0, 1, 4, 5, 6};
      // Recomputed here in case the screen changed since the last count was taken.
      intGridColumnNum = CommonClass.get_grid_cell_col_num((Activity) mContext);
        for (int i: arr_i)
        {
          if (isPoster)
          {
            if (tabItems[i].imageViewPoster != null)
            {
              tabItems[i].imageViewPoster.setImageResource(R.drawable.path_sorting_list);
            }
            tabItems[i].gridView.setNumColumns(intGridColumnNum);
          }
          else
          {
            if (tabItems[i].imageViewPoster != null)
            {
              tabItems[i].imageViewPoster.setImageResource(R.drawable.path_sorting_post);
            }
            tabItems[i].gridView.setNumColumns(1);
          }

          // The mode is fixed when an adapter is built, so each grid gets a new adapter over the
          // same item list.
          if (tabItems[i].isMedia)
          {
            tabItems[i].mediaAdapter = new MediaAdapter(mContext,
                                              tabItems[i].mediaItems,
                                              R.drawable.post_movie,
                                              (isPoster? 0 : 1),
                                              true,
                                              progressDialog);
            tabItems[i].gridView.setAdapter(tabItems[i].mediaAdapter);
          }
          else
          {
            tabItems[i].catAdapter = new CatAdapter(mContext,
                                                    tabItems[i].catItems,
                                                    R.drawable.post_actor,
                                                    (isPoster?0:1));
            tabItems[i].gridView.setAdapter(tabItems[i].catAdapter);
          }
        }
    }
  }

  class OnMediaScrollListener implements AbsListView.OnScrollListener
  {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {
      // The listener is shared by every grid, so it works on the pager's current page, not on the
      // view passed in.
      int i = mViewPager.getCurrentItem();
      // Page 0 stops paging once it holds more than 99 items.
      if (!(i == 0 && tabItems[i].mediaItems.size() > 99))
      {
        int size;
        if (tabItems[i].isMedia)
        {
          size = tabItems[i].mediaItems.size();
        }
        else
        {
          size = tabItems[i].catItems.size();
        }
        // Bottom is reached when the visible cells end at the last loaded item. For example, 12 +
        // 8 == 20 items loaded; with a server total of 45 the next request starts at 20.
        if (firstVisibleItem + visibleItemCount == size)
        {
          // Visible loading text means a request is in flight, so repeated scroll events send no
          // duplicate; the response hides the text again.
          if (tabItems[i].txt_load.getVisibility() == View.GONE && totalItemCount < tabItems[i].intTabItemTotal)
          {
            tabItems[i].txt_load.setVisibility(View.VISIBLE);
            if (i == 0)
            {
              send_get_m_list_rec_add_desc();
            }
            else
            {
              if (tabItems[i].isMedia)
              {
                send_get_m_list(i, tabItems[i].mediaItems.size());
              }
              else
              {
                // Among the category pages only the actor grid has this listener, so this pages
                // actors 20 at a time.
                send_cat(tabItems[i].cat, tabItems[i].catItems.size(), 20, tabItems[i].order);
              }
            }
          }
        }
      }
    }
  }

  class OnMediaItemClickListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long _id)
    {
      // Only year, genre and actor pages have this listener, so position indexes the current
      // page's catItems.
      int i = mViewPager.getCurrentItem();
      startFilter(tabItems[i].filter,
                  String.valueOf(tabItems[i].catItems.get(position).cat_id),
                  tabItems[i].catItems.get(position).name);

    }
  }

  class OnMediaSortClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      int i = mViewPager.getCurrentItem();
      // The order is flipped first. For single-type pages this flip is the whole change; on
      // two-type pages each menu choice then sets the order itself.
      tabItems[i].order = (tabItems[i].order == 0 ? 1 : 0);
      if (tabItems[i].twoType)
      {
        PopupMenu popup = new PopupMenu(mContext, frameLayoutForSort);
        popup.getMenuInflater().inflate(R.menu.sort_twotype, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          public boolean onMenuItemClick(MenuItem item) {
            int i = mViewPager.getCurrentItem();
            switch (item.getItemId())
            {
              // Alphabetical choices set order_by to 0; date choices leave order_by to
              // CommonClass.tabSwitchorderBy.
              case R.id.a_to_z:
                tabItems[i].order = 0;
                tabItems[i].order_by = 0;
                CommonClass.setSortIcon(tabItems[i], mContext);
                break;
              case R.id.z_to_a:
                tabItems[i].order = 1;
                tabItems[i].order_by = 0;
                CommonClass.setSortIcon(tabItems[i], mContext);
                break;
              case R.id.old_to_new:
                tabItems[i].order = 0;
                CommonClass.tabSwitchorderBy(tabItems, i);
                CommonClass.setSortIcon(tabItems[i], mContext);
                break;
              case R.id.new_to_old:
                tabItems[i].order = 1;
                CommonClass.tabSwitchorderBy(tabItems, i);
                CommonClass.setSortIcon(tabItems[i], mContext);
                break;
            }
            // After any menu choice the page is cleared and loaded again from its first page.
            pre_send(i);
            return true;
          }
        });
        popup.show();
      }
      else
      {
        CommonClass.setSortIcon(tabItems[i], mContext);
        pre_send(i);
      }
    }
  }

  class OnMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener
  {
    @Override
    public void onRefresh()
    {
      int i = mViewPager.getCurrentItem();
      // Sets the spinner at once; the response handler stops it.
      tabItems[i].swipeRefreshLayout.setRefreshing(true);
      // Both lists are cleared so the response rebuilds the page from its first page.
      tabItems[i].mediaItems.clear();
      tabItems[i].catItems.clear();
      if (i == 0)
      {
        send_get_m_list_rec_add_desc();
      }
      else
      {
        if (tabItems[i].isMedia)
        {
          send_get_m_list(i, 0);
        }
        else
        {
          // Category 2 (actors) uses the paged form, and the others fetch their whole category.
          if (tabItems[i].cat != 2)
          {
            send_cat(tabItems[i].cat, tabItems[i].order);
          }
          else
          {
            send_cat(tabItems[i].cat, 0, 20, tabItems[i].order);
          }
        }
      }
    }
  }

  private void startFilter(int filter, String key, String keyDisplay)
  {
    // Sends the filter type, key and display text plus the group to the result screen.
    Intent it = new Intent(mContext, VideoFillterResultActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("filter", filter);
    bundle.putString("key", key);
    bundle.putString("keyDisplay", keyDisplay);
    bundle.putInt("gp_id", gp_id);
    it.putExtras(bundle);
    startActivity(it);
  }

  private void send_get_m_list(int tab_item, int start)
  {
    HashMap hashap = new HashMap();
    hashap.put("url", "index");
    hashap.put("act", "get_m_list");
    hashap.put("gp_id", gp_id);
    // A negative filter leaves the key out of the form.
    if (tabItems[tab_item].filter > -1)
    {
      hashap.put("filter", tabItems[tab_item].filter);
    }
    hashap.put("start", start);
    // Pages are 20 items each; start is the offset of the first item.
    hashap.put("count", 20);
    hashap.put("order_by", tabItems[tab_item].order_by);
    hashap.put("order", tabItems[tab_item].order);
    // Recorded before the task starts so the response's form can be matched back to this tab.
    requestTabs.put(hashap, tab_item);
    executeHttpAsyncTack(hashap);
  }

  private void send_get_m_list_rec_add_desc()
  {
    // Normally continues after the items already loaded.
    int start = tabItems[0].mediaItems.size();
    if (tabItems[0].order == 0)
    {
      // When the total exceeds the limit, the first total − limit items are skipped. For example,
      // with a total of 150, a limit of 100 and 20 loaded, start = 150 − 100 + 20 = 70.
      if (tabItems[0].intTabItemTotal > MediaStationDefine.rec_add_limit)
      {
        start = tabItems[0].intTabItemTotal - MediaStationDefine.rec_add_limit + tabItems[0].mediaItems.size();
      }
    }
    send_get_m_list(0, start);
  }

  private void send_cat(int cat, int start, int count, int order)
  {
    // Paged category request, used for actors.
    HashMap hashap = new HashMap();
    hashap.put("url", "index");
    hashap.put("act", "get_cat");
    hashap.put("cat", cat);
    hashap.put("start", start);
    hashap.put("count", count);
    hashap.put("gp_id", gp_id);
    hashap.put("order", order);
    executeHttpAsyncTack(hashap);
  }

  private void send_cat(int cat, int order)
  {
    // Unpaged category request without start or count, used for years and genres.
    HashMap hashap = new HashMap();
    hashap.put("url", "index");
    hashap.put("act", "get_cat");
    hashap.put("cat", cat);
    hashap.put("gp_id", gp_id);
    hashap.put("order", order);
    executeHttpAsyncTack(hashap);
  }

  private void pre_send(int tab_item)
  {
    // Shows the dialog, clears both lists and reloads the page from its first page using its
    // current sort state.
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.show();
    tabItems[tab_item].mediaItems.clear();
    tabItems[tab_item].catItems.clear();
    if (tab_item == 0)
    {
      send_get_m_list_rec_add_desc();
    }
    else
    {
      if (tabItems[tab_item].isMedia)
      {
        send_get_m_list(tab_item, 0);
      }
      else
      {
        if (tabItems[tab_item].cat != 2)
        {
          send_cat(tabItems[tab_item].cat, tabItems[tab_item].order);
        }
        else
        {
          send_cat(tabItems[tab_item].cat, 0, 20, tabItems[tab_item].order);
        }
      }
    }
  }

  /**
   * TopLayoutOnClick callbacks; no action is taken for either image here.
   */
  @Override
  public void leftImageOnclick(View v)
  {

  }

  @Override
  public void rightImageOnclick(View v)
  {

  }
}
