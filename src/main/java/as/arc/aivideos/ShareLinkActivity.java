/*
 * Lists the user's share links on two tab pages with a navigation drawer. Each tab maps to a link
 * type through arr_sl_type, and send_get_sls posts a "get_sls" request for it through
 * AsyncTaskHttpPost. All responses arrive in onHttpTaskCompleted. It dismisses the progress
 * dialog, drops responses older than the last cancel or retry, handles server errors and forced
 * re-login, and loads the links into the adapter of the page currently shown. Edits and deletes
 * made through the adapters, and returns from the ShareLink request, trigger a reload of the
 * current page. The progress dialog is shared by the requests, the drawer login task and both
 * adapters.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.ShareLinkAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkActivity extends DrawerBaseActivity implements OnHttpTaskCompleted{

	private Context mContext;
    private TabLayout mTabs;
    private ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    private LinearLayout drawerLayoutContent;

    /**
     * Created on the first links response for the page and then reused through setData.
     */
    private ShareLinkAdapter shareLinkAdapter_0,shareLinkAdapter_1;
    /**
     * Assigned in instantiateItem; a response for a page must not arrive before its page view has
     * been created.
     */
    private ListView listView_sharklink_0,listView_sharklink_1;
    
    private ProgressDialog progressDialog;
    /**
     * Time of the last cancel or retry; responses whose time value is earlier are ignored in
     * onHttpTaskCompleted.
     */
    private long break_http_time = 0;
    
    /**
     * Indexed by tab position: tab 0 requests sl_type 1 and tab 1 requests sl_type 0.
     */
    private final int arr_sl_type[] = {1,0}; 
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		// Order matters: init creates the progress dialog used by the later steps, findViews
		// supplies mTabs for initTabData and initViewpager, and setting the pager adapter creates
		// page 0, which sends the first request.
		init();
		findViews();

        initTabData();
        initViewpager();
        
        initToolbar();
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerList();
        
        setClickListener();
        
	}

    // 啟動執行緒
    private void send_get_sls(int sl_type){
    	// Shown for every request; onHttpTaskCompleted dismisses it whatever the outcome.
    	progressDialog.setMessage(mContext.getString(R.string.loading));
		progressDialog.show();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("url", "index");
		hashMap.put("act", "get_sls");
		// sl_type here is a tab position, so only 0 or 1 is valid.
		hashMap.put("sl_type", arr_sl_type[sl_type]);
    	executeHttpAsyncTack(hashMap);
    }
	
	private void init() {
		mContext = this;
		progressDialog = new ProgressDialog(mContext);
	}
	
    private void findViews() {
        mTabs = (TabLayout) findViewById(R.id.tabs);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
    }
    
    
    private void setClickListener() {
    	//取消執行緒事件
    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    	    @Override
    	    public void onCancel(DialogInterface dialog)
    	    {
    	    	
    	    	Toast.makeText(mContext, 
						getString(R.string.NETWORK_CANCEL), 
						Toast.LENGTH_SHORT).show();
    	    	// Recording the cancel time makes the response to the cancelled request be
    	    	// discarded when it arrives.
    	    	break_http_time = System.currentTimeMillis();
    	    }
    	});
    	
    	//TabLayout 點選事件
    	mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mViewPager.setCurrentItem(tab.getPosition());
				// Each tab selection refetches that tab's links, so page 1 is first loaded here
				// rather than on creation.
				send_get_sls(tab.getPosition());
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
         mToolbar.setTitle(R.string.SHARE_LINK);
         super.initToolbar();
    }
    
    @Override
	protected void modifyDrawerLayoutHeight(View layout) {
		super.modifyDrawerLayoutHeight(layout);
		findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The drawer's image behaves like the back key, including the logout case in
				// onBackPressed.
				onBackPressed();
			}
		});
	}

    private void initTabData() {
    	
    	mTabs.addTab(mTabs.newTab().setText(getString(R.string.VIDEO_DETIAL_TAB_HEADER_Media)));
    	mTabs.addTab(mTabs.newTab().setText(getString(R.string.PLAYLIST)));
    }
    private void initDrawerList() {
    	TextView SlidingMenuTextView=(TextView)findViewById(R.id.SlidingMenuTextView);
    	SlidingMenuTextView.setText(User.getServerName());
        ListView listView_application = (ListView)findViewById(R.id.listView_application);
        listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext,8));
        
        ListView listView_nas = (ListView) findViewById(R.id.listView_nas);

        // The drawer's list of NAS entries is filled by this task, which shares the progress
        // dialog.
        new LeftBannerLoginAsync(mContext,listView_nas, progressDialog);
        
        
        TextView txtVersion = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.setting_app_version)+"2.4.2");
        
    }

    private void initViewpager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Swiping pages also selects the matching tab, which reloads through the tab listener.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        // Keeps both pages alive, so their list views and adapters persist while switching.
        mViewPager.setOffscreenPageLimit(2);
    }
    
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's inflated view is its own key object.
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Replaced for positions 0 and 1; any other position gets this empty view.
            View view = new View(mContext);
            
            switch (position) {
			case 0:
				view = getLayoutInflater().inflate(R.layout.fragment_converter_listview, container, false);
				listView_sharklink_0 = (ListView) view.findViewById(R.id.listviewLog);
				SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
				swipeRefreshLayout.setRefreshing(false);
		    	swipeRefreshLayout.setEnabled(false);
		    	// Only page 0 loads on creation, so the first tab shows data at startup.
		    	send_get_sls(0);
				break;
			case 1:
				view = getLayoutInflater().inflate(R.layout.fragment_converter_listview, container, false);
				listView_sharklink_1 = (ListView) view.findViewById(R.id.listviewLog);
				SwipeRefreshLayout swipeRefreshLayout_1 = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
				swipeRefreshLayout_1.setRefreshing(false);
				swipeRefreshLayout_1.setEnabled(false);
				break;
			default:
				break;
			}

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the view added in instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
    
	@Override
	public void onHttpTaskCompleted(JSONObject json, String act, long time,HashMap hashMapCache) throws JSONException {
		try{
			// Dismissed before the staleness check, so a discarded response still closes the
			// dialog.
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A response carrying a time earlier than the last cancel or retry is dropped here.
			if(break_http_time>time){
				return;
			}
			
			// On the server's exception status, OK resends the cached request map and then moves
			// break_http_time to now, while the other button logs out.
			if(json.getInt("ret")==MediaStationDefine.int_http_exception_status){
				
				String strTemp = CommonClass.set_exception_status_msg(json.getString("msg"),(Activity)mContext);
				new AlertDialog.Builder(mContext)
				.setMessage(strTemp)
				.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					executeHttpAsyncTack(hashMapCache);
					break_http_time = System.currentTimeMillis();
				}
				})
				.setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonClass.exit(mContext);
					}
				}).show();
				return ;
				
			}
			
			// If the message calls for re-login, a dialog that cannot be dismissed forces the user
			// to exit.
			if(CommonClass.booReLogin(json.getString("msg"))){
    			new AlertDialog.Builder(mContext)
    			.setMessage(getResources().getString(R.string.SERVER_LOGOUT))
    			.setCancelable(false)//要使用者一定要選一個
    			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    					CommonClass.exit(mContext);
    				}
    			})
    			.show();
    			return;//引導使用者端重新登入
    		}
			
			
			if("get_sls".equals(act)){//取得已經被分享的分享連結資料
				
				// Six parallel arrays, one slot per link, are filled in the same order so index i
				// describes one link.
				int sl_id[] = new int[json.getJSONObject("msg").getJSONArray("links").length()];
				int share_to[] = new int[json.getJSONObject("msg").getJSONArray("links").length()];
				String name[] = new String[json.getJSONObject("msg").getJSONArray("links").length()];
				String url[] = new String[json.getJSONObject("msg").getJSONArray("links").length()];
				String expiry_datetime[] = new String[json.getJSONObject("msg").getJSONArray("links").length()];
				boolean is_expired[] = new boolean[json.getJSONObject("msg").getJSONArray("links").length()];
				for(int i=0;i<json.getJSONObject("msg").getJSONArray("links").length();i++){
					sl_id[i] = json.getJSONObject("msg").getJSONArray("links").getJSONObject(i).getInt("sl_id");
					share_to[i] = json.getJSONObject("msg").getJSONArray("links").getJSONObject(i).getInt("share_to");
					name[i] = json.getJSONObject("msg").getJSONArray("links").getJSONObject(i).getString("name");
					url[i] = json.getJSONObject("msg").getJSONArray("links").getJSONObject(i).getString("url");
					expiry_datetime[i] = json.getJSONObject("msg").getJSONArray("links").getJSONObject(i).getString("expiry_datetime");
					is_expired[i] = json.getJSONObject("msg").getJSONArray("links").getJSONObject(i).getBoolean("is_expired");
				}
				// The target page is the pager's current item when the response arrives.
				switch (mViewPager.getCurrentItem()) {
				case 0:
					// A new adapter gets the page's sl_type and this activity as its request
					// callback; later responses only replace its data.
					if(shareLinkAdapter_0 ==null){
						shareLinkAdapter_0 = new ShareLinkAdapter(mContext
								,arr_sl_type[mViewPager.getCurrentItem()]
								,sl_id,share_to,name,url,expiry_datetime,is_expired,progressDialog,this);
						listView_sharklink_0.setAdapter(shareLinkAdapter_0);
					}else{
						shareLinkAdapter_0.setData(sl_id, share_to, name, url, expiry_datetime, is_expired);
						shareLinkAdapter_0.notifyDataSetChanged();
					}
					break;
				case 1:
					if(shareLinkAdapter_1 ==null){
						shareLinkAdapter_1 = new ShareLinkAdapter(mContext
								,arr_sl_type[mViewPager.getCurrentItem()]
								,sl_id,share_to,name,url,expiry_datetime,is_expired,progressDialog,this);
						listView_sharklink_1.setAdapter(shareLinkAdapter_1);
					}else{
						shareLinkAdapter_1.setData(sl_id, share_to, name, url, expiry_datetime, is_expired);
						shareLinkAdapter_1.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}else if("edit_sl".equals(act)){//編輯連結
				// After an edit or delete, the current page is reloaded to show the change.
				send_get_sls(mViewPager.getCurrentItem());
			}else if("del_sl".equals(act)){//刪除連結
				send_get_sls(mViewPager.getCurrentItem());
			}
		}catch (JSONException ex) {
			// A malformed response is only logged, with the act in the tag; the list keeps its old
			// data.
			Log.e(act+"  ShareLink JSON",ex.getMessage());
		}
		
	}
	@Override
	public void executeHttpAsyncTack(HashMap hashMap) {
		// This activity is both context and callback, so every response comes back to
		// onHttpTaskCompleted.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this,this);
		asyncTaskHttpPost.execute(hashMap);
		
	}
	@Override
	public void onBackPressed() {
		// With no intent extras, back logs the user out instead of closing the screen.
		if(getIntent().getExtras()== null){
			CommonClass.ActivityLogout(mContext);
		}else{
			super.onBackPressed();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded on return from the ShareLink request whatever the result code.
		if(requestCode == ActivityResultCodeDefine.ShareLink){
			//重新讀取列表
			send_get_sls(mViewPager.getCurrentItem());
		}
    }
	
}
