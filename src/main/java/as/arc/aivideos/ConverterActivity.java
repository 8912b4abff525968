/*
 * Drives a three-tab screen for a media conversion service: Status, Queue and Log pages built by
 * an inner pager adapter, plus a navigation drawer and toolbar menu. Each server call goes through
 * executeHttpAsyncTack as a map carrying url and act, with this activity passed as the listener,
 * and onHttpTaskCompleted branches on the act string to update the matching page. A background
 * loop requests get_state every 2.5 s while the volatile isActivity flag is true and the Status
 * page is current. onStop clears the flag, and onStart sets it again and starts a new thread once
 * the old one has ended. View fields are assigned in instantiateItem, so the reply handler depends
 * on the pages having been built.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.ConverterListAdapter;
import as.arc.aivideos.adapter.ConverterListLogAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.customControllers.DragSortListView;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConverterActivity extends DrawerBaseActivity implements TopLayoutOnClick,OnHttpTaskCompleted {
	private Context mContext;
	private DrawerLayout mDrawerLayout;
	private LinearLayout drawerLayoutContent;
	private ImageView topRightIcon;
	/**
	 * Edit mode for the Queue page, toggled by the edit menu item and the top-right icon. It
	 * decides whether btn_remove is shown and which icon the edit item carries, and being static
	 * it is shared by every instance of this class.
	 */
	public static boolean isEdit=false;
	private ProgressDialog progressDialog;
	/**
	 * Time of the last user cancel of progressDialog. onHttpTaskCompleted drops any reply whose
	 * ShowExecuteTimeMillis is earlier than this, so replies to cancelled requests don't update
	 * the pages.
	 */
	private long break_http_time = 0;
	private Animation animation;
	private SwipeRefreshLayout logSwipeRefreshLayout;

	private ViewPager mViewPager;
	private TabLayout mTabs;
	private ImageView imageViewRefresh;
	/**
	 * Starts as a thread that is never started, so onStart can call isAlive on it before page 0
	 * has created the real polling thread; isAlive is false for such a thread.
	 */
	private Thread tab1Thread=new Thread(); //need init here
	/**
	 * Last service_state from get_state, -1 until the first reply. The handler treats 0 as ready,
	 * 1 as converting and 2 as paused. The pause button reads it to choose between suspend and
	 * resume, and getDetial reads it for the status line.
	 */
	private int service_state=-1;
	/**
	 * State from the previous poll, used only to start the rotating animation on a change into
	 * state 1, so that a poll every 2.5 s does not restart it.
	 */
	private int last_service_state=-1;
	private int smart_state=-1;
	private int schedule_state=-1;
	private ConverterListAdapter converterListAdapter;
	private ConverterListLogAdapter converterListLogAdapter;
	private Button btn_remove;
	/**
	 * Written on the UI thread in onStart, onStop and instantiateItem and read by the polling
	 * thread, hence volatile, so the loop sees a change without locking.
	 */
	private volatile boolean isActivity;
	/**
	 * Kept so onStart can wrap the same runnable in a new Thread. It stays null until page 0 is
	 * instantiated, so onStart starts nothing before then.
	 */
	private runnableTab runnTab;

	// Polls the converter state every 2.5 s while the status tab is shown
	class runnableTab implements  Runnable{
		public void run() {
			// The flag is checked before each round, so after onStop clears it the loop ends once
			// the current sleep finishes. On pages other than index 0 the loop keeps running and
			// only skips the request.
			while(isActivity) {
				if (mViewPager.getCurrentItem()==0) {
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("url", "converter");
					params.put("act", "get_state");
					executeHttpAsyncTack(params);
				}
				try {
					Thread.sleep(2500);
				}catch(InterruptedException ex) {
					runnTab=new runnableTab();
					tab1Thread=new Thread(runnTab);
					tab1Thread.start();
				}
			}
		}
	}

	/**
	 * Each flag is set false on the first selection of its tab, so each list is fetched with a
	 * loading dialog just once. Later loads come from the refresh item, a swipe, or follow-up
	 * requests in onHttpTaskCompleted.
	 */
	private boolean firstLoadTab2=true;
	private boolean firstLoadTab3=true;

	private ListView listView_nas;
	private ListView listView_application;
	private MenuItem menuItemEdit;
	private MenuItem menuItemRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main2);
		// The order matters. init creates progressDialog, which later steps use. findViews must
		// find mTabs before tabs are added and before initViewPager links page changes to it.
		// setClickListener runs last because it needs mTabs, mViewPager and progressDialog.
		init();
		findViews();
		initTabData();
		initViewPager();
		initToolbar();

		initDrawerToggle(mDrawerLayout);

		modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
		initDrawerList();

		setClickListener();
	}


	@Override
	public void leftImageOnclick(View v) {
		// Toggles the drawer from the top-left icon: it closes the drawer when open and opens it
		// otherwise.
		if (mDrawerLayout.isDrawerOpen(drawerLayoutContent)) {
			mDrawerLayout.closeDrawer(drawerLayoutContent);

		} else {
			mDrawerLayout.openDrawer(drawerLayoutContent);
		}
	}

	private void init() {
		mContext=this;
		progressDialog=new ProgressDialog(mContext);
	}

	private void findViews() {
		mTabs = (TabLayout) findViewById(R.id.tabs);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
	}

	private void setClickListener() {
		// A user cancel shows a toast, stops a running swipe spinner on the Log page and records
		// the time. That time makes onHttpTaskCompleted ignore replies to requests made before the
		// cancel.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(mContext, getString(R.string.NETWORK_CANCEL), Toast.LENGTH_SHORT).show();
				if (logSwipeRefreshLayout!=null && logSwipeRefreshLayout.isRefreshing()) { logSwipeRefreshLayout.setRefreshing(false); }
				break_http_time=System.currentTimeMillis();
			}
		});

		mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Keeps the pager in step with a tapped tab. The menu is rebuilt so that
				// onPrepareOptionsPanel shows the edit and refresh items only on the Queue tab.
				mViewPager.setCurrentItem(tab.getPosition());
				invalidateOptionsMenu();			// for prepare menu
				// Index 1 is the Queue tab and index 2 the Log tab, matching the order in
				// initTabData and the page order in SamplePagerAdapter.
				if(tab.getPosition()==1 && firstLoadTab2) {
					firstLoadTab2=false;
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("url", "converter");
					params.put("act", "get_task");
					executeHttpAsyncTack(params);
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.show();
				}
				if(tab.getPosition()==2 && firstLoadTab3) {
					firstLoadTab3=false;
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("url", "converter");
					params.put("act", "get_log");
					executeHttpAsyncTack(params);
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.show();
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

	private void initTabData() {
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.STATUS)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.QUEUE)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.LOG)));
		mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
		// With three pages and a limit of 3, all three pages stay built, so the views that
		// instantiateItem stores in fields stay the live ones.
		mViewPager.setOffscreenPageLimit(3);
	}

	@Override
	protected void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.MEDIA_CONVERTER);
		super.initToolbar();
	}

	@Override
	protected void modifyDrawerLayoutHeight(View headerLayout) {
		super.modifyDrawerLayoutHeight(headerLayout);
		// The drawer header image follows the same path as the back key, which hands off to
		// CommonClass.ActivityLogout.
		findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private  void initDrawerList() {
		TextView SlidingMenuTextView=(TextView)findViewById(R.id.SlidingMenuTextView);
		SlidingMenuTextView.setText(User.getServerName());
		// 左邊ListView
		listView_application = (ListView) findViewById(R.id.listView_application);
		listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext, 10));

		listView_nas = (ListView) findViewById(R.id.listView_nas);
		// Receives the NAS list view and the shared progressDialog. Its work happens from the
		// constructor, since the object is not kept.
		new LeftBannerLoginAsync(mContext,listView_nas,progressDialog);
		// 版本
		TextView txtVersion= (TextView)drawerLayoutContent.findViewById(R.id.txtVersion);
		txtVersion.setText(getString(R.string.setting_app_version) + "2.4.2");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_activity_converter, menu);
		menuItemEdit=menu.findItem(R.id.menu_edit);
		menuItemRefresh=menu.findItem(R.id.menu_refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected  boolean onPrepareOptionsPanel (View view, Menu menu) {
		// Before onCreateOptionsMenu has found the items there is nothing to adjust, so the panel
		// is still allowed to show.
		if(menuItemEdit==null|| menuItemRefresh==null)	return true;
		// Edit and refresh apply only to the Queue page at index 1. The edit icon shows an OK mark
		// while editing and an edit mark otherwise.
		menuItemEdit.setVisible(mViewPager.getCurrentItem()==1);
		menuItemRefresh.setVisible(mViewPager.getCurrentItem()==1);
		if(menuItemEdit.isVisible()) {
			menuItemEdit.setIcon((isEdit)?R.drawable.tool_bar_ok:R.drawable.tool_bar_edit);
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				send_get_task();
				break;
			case R.id.menu_edit:
				// Flipping isEdit shows or hides btn_remove and asks the queue adapter to redraw
				// its rows. The adapter may still be null if no get_task reply has arrived yet.
				isEdit=!isEdit;
				invalidateOptionsMenu();			// for prepare menu
				btn_remove.setVisibility((isEdit)?View.VISIBLE:View.GONE);
				if(converterListAdapter!=null)	converterListAdapter.notifyDataSetChanged();				// for update listview item
				break;
			default:
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void rightImageOnclick(View v) {
		// Does the same toggle as the edit menu item, but updates topRightIcon instead of
		// rebuilding the menu.
		isEdit=!isEdit;
		topRightIcon.setImageResource((isEdit) ? R.drawable.tool_bar_ok : R.drawable.tool_bar_edit);
		btn_remove.setVisibility((isEdit)?View.VISIBLE:View.GONE);
		if(converterListAdapter!=null)	converterListAdapter.notifyDataSetChanged();				// for update listview item
	}

	@Override
	public void onHttpTaskCompleted(JSONObject json,String act,long ShowExecuteTimeMillis,HashMap cacheParams) {
		// The dialog is dismissed on every reply, including one that is then ignored below, so the
		// loading dialog closes whichever request it was shown for.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Replies timed before the last cancel are dropped. For example, a cancel at 1000 ms and a
		// reply with ShowExecuteTimeMillis 900 give 1000 > 900, so nothing is updated.
		if (break_http_time>ShowExecuteTimeMillis) { return; }
		try {
			if("get_state".equals(act)) {
				service_state=json.getJSONObject("msg").getInt("service_state");
				// for tab1
				switch (service_state) {
					case 0:		//READY
						txtStatus.setText(getString(R.string.READY));
						imageConverter.clearAnimation();
						txt_detial.setText("");
						progressbar.setProgress(0);
						textProgress.setText("");
						break;
					case 1:		//ON
						txtStatus.setText(getString(R.string.CONV_TRANSCODE));
						// The rotation starts only on a change into state 1. For example, the poll
						// sequence 0, 1, 1 starts it once, at the second reply.
						if (last_service_state!=1) {
							imageConverter.startAnimation(animation);
						}
						img_pause.setImageResource(R.drawable.action_bar_pause);
						txt_detial.setText(getDetial(json));
						// The bar takes the truncated percent and the label the rounded one, so
						// 42.6 gives a bar at 42 and the text 43%.
						Double completed_percent=json.getJSONObject("msg").getJSONObject("going_task").getDouble("completed_percent");

						progressbar.setProgress(completed_percent.intValue());
						textProgress.setText(String.valueOf(Math.round(completed_percent))+"%");
						break;
					case 2:  //PAUSED
						txtStatus.setText(getString(R.string.PAUSE));
						imageConverter.clearAnimation();
						img_pause.setImageResource(R.drawable.action_bar_play);
						txt_detial.setText(getDetial(json));
						Double completed_per=json.getJSONObject("msg").getJSONObject("going_task").getDouble("completed_percent");
						progressbar.setProgress(completed_per.intValue());
						textProgress.setText(String.valueOf(Math.round(completed_per))+"%");
						break;
				}
				// Recorded after the switch so the next poll can tell whether the state changed.
				last_service_state=service_state;
			}
			else if("get_task".equals(act)) {
				// The arrays hold length minus one entries, filled from index 1 on, so tasks[0] is
				// left out. A list of 4 tasks gives 3 rows from indices 1 to 3, and an empty list
				// gives zero-length arrays.
				JSONArray arrTask= json.getJSONObject("msg").getJSONArray("tasks");
				String[] arrPq=new String[0];
				String[] arrFilePath=new String[0];
				int[] arrTaskId=new int[0];
				if(arrTask.length()>0) {
					arrPq=new String[arrTask.length()-1];
					arrFilePath=new String[arrTask.length()-1];
					arrTaskId=new int[arrTask.length()-1];
				}
				for(int i=1;i<arrTask.length();i++) {
					arrPq[i-1]=arrTask.getJSONObject(i).getString("pq");
					arrFilePath[i-1]=arrTask.getJSONObject(i).getString("file_path");
					arrTaskId[i-1]=arrTask.getJSONObject(i).getInt("task_id");
				}
				// for tab2
				if(converterListAdapter==null) {
					converterListAdapter=new ConverterListAdapter(mContext,arrTaskId,arrFilePath,arrPq);
					listviewTask.setAdapter(converterListAdapter);
				} else {
					converterListAdapter.setParams(arrTaskId,arrFilePath,arrPq);
					converterListAdapter.notifyDataSetChanged();
				}
			}
			else if("get_log".equals(act)) {
				// A swipe refresh stops its spinner once the log arrives.
				if (logSwipeRefreshLayout!=null && logSwipeRefreshLayout.isRefreshing()) { logSwipeRefreshLayout.setRefreshing(false); }
				JSONArray arrLog= json.getJSONObject("msg").getJSONArray("log");
				String[] arrFilePath=new String[arrLog.length()];
				int[] arrResult=new int[arrLog.length()];
				// Resolution, finish time and time spent are kept in fields because only the row
				// click dialog reads them, while the adapter gets paths and results. All five
				// arrays use the same index j, so a clicked position matches in each.
				arrLogPq=new String[arrLog.length()];
				arrLogFinishTime=new String[arrLog.length()];
				arrLogTimeSpent=new int[arrLog.length()];
				for(int i=0;i<arrLog.length();i++) {
					// With 3 entries, i = 0 is stored at j = 2 and i = 2 at j = 0, reversing the
					// server order.
					int j=arrLog.length()-i-1;	// 由最新排到最舊
					arrFilePath[j]=arrLog.getJSONObject(i).getString("file_path");
					arrResult[j]=arrLog.getJSONObject(i).getInt("result");
					arrLogPq[j]=arrLog.getJSONObject(i).getString("pq");
					arrLogFinishTime[j]=arrLog.getJSONObject(i).getString("finish_time");
					// time_spent is divided by 1000 and truncated, so 12345.0 becomes 12. The row
					// dialog passes that value to CommonClass.getVideoLengthFromSecond.
					arrLogTimeSpent[j]=(int) (arrLog.getJSONObject(i).getDouble("time_spent")/1000);
				}
				// for tab3
				if(converterListLogAdapter==null) {
					converterListLogAdapter=new ConverterListLogAdapter(mContext,arrFilePath,arrResult);
					listviewLog.setAdapter(converterListLogAdapter);
				} else  {
					converterListLogAdapter.setParams(arrFilePath,arrResult);
					converterListLogAdapter.notifyDataSetChanged();
				}

			}
			else if("edit_task".equals(act)) {
				// A reorder reply reloads the queue without the loading dialog. del_task and
				// clean_upcoming_tasks instead go through send_get_task, which shows it.
				HashMap<String, String> params = new HashMap<String,String>();
				params.put("url", "converter");
				params.put("act", "get_task");
				executeHttpAsyncTack(params);
			}
			else if("del_task".equals(act) || "clean_upcoming_tasks".equals(act)) {
				send_get_task();
			}
			else if("logout".equals(act)) {
				CommonClass.localLogout(mContext);
			}
		} catch ( JSONException e) {
			// A missing or mistyped key stops the branch at that point. Views already changed keep
			// their new values, the rest stay as they were, and the error is only logged.
			Log.e("Converter JSONException",e.getMessage());
		}
	}

	/**
	 * Reloads the queue with the loading dialog shown. It is used by the refresh item and after a
	 * delete or a clearing of upcoming tasks.
	 */
	private void send_get_task() {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("url", "converter");
		params.put("act", "get_task");
		executeHttpAsyncTack(params);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	/**
	 * Builds the multiline Status text from msg.going_task: source file name, length, output name,
	 * and time left with fps, each followed by a blank line, then a status line. It reads the
	 * service_state field, which onHttpTaskCompleted sets before calling it.
	 */
	public 	String getDetial(JSONObject json) {
		StringBuilder detial=new StringBuilder();
		try {
			JSONObject jb=json.getJSONObject("msg").getJSONObject("going_task");
			detial.append(getString(R.string.POPUP_MENU_BY_NAME)+": "+CommonClass.getFileName(jb.getString("file_path"))+"\r\n\r\n");
			detial.append(getString(R.string.LENGTH)+": "+CommonClass.getVideoTimeFormat((int)jb.getDouble("length"))+"\r\n\r\n");
			detial.append(getString(R.string.CONVERTED_FILE_NAME)+": "+jb.getString("output_name")+"\r\n\r\n");
			detial.append(getString(R.string.CONVERTING_TIME_REMAIN)+": "+CommonClass.getVideoTimeFormat((int)jb.getDouble("time_left"))+"("+jb.getInt("fps")+" fps)"+"\r\n\r\n");
			String status="";
			// State 1 gets the transcoding label, state 2 a fixed message, and anything else an
			// empty status.
			if(service_state==1) {
				status=getString(R.string.CONV_TRANSCODE);
			} else if (service_state==2) {
				status="Media conversion service has stopped. Unable to continue conversion.";
			}
			detial.append(getString(R.string.STATUS)+": "+status);
		} catch ( JSONException e) {}
		return detial.toString();
	}

	@Override
	public void executeHttpAsyncTack(HashMap params) {
		// A new AsyncTaskHttpPost is made for each request, with this activity as its listener.
		// Replies are told apart only by act in onHttpTaskCompleted.
		AsyncTaskHttpPost asyncTaskHttpPost=new AsyncTaskHttpPost(mContext,this);
		asyncTaskHttpPost.execute(params);
	}
	

	
	/* For Tab Viewpager Add/Remove */
    class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Three fixed pages in the tab order Status, Queue, Log; the tab labels are set in
			// initTabData.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return o == view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Item " + (position + 1);
		}

		/**
		 * Inflates each page and stores its views in activity fields that onHttpTaskCompleted
		 * updates, so a reply for a page relies on that page having been built.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=new View(mContext);
			switch (position) {
				case 0 : 	// Status
					view = getLayoutInflater().inflate(R.layout.fragment_converter_status, container, false);
					imageConverter = (ImageView) view.findViewById(R.id.imageConverter);
					animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
					txtStatus = (TextView) view.findViewById(R.id.txtStatus);
					txt_detial = (TextView) view.findViewById(R.id.txt_detial);
					progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
					textProgress = (TextView) view.findViewById(R.id.textProgress);
					img_remove = (ImageView) view.findViewById(R.id.img_remove);
					// Asks the server to abort the running task. abort_going_task has no branch in
					// onHttpTaskCompleted, so the Status page changes only on a later get_state
					// poll.
					img_remove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> params = new HashMap<String,String>();
							params.put("url", "converter");
							params.put("act", "abort_going_task");
							executeHttpAsyncTack(params);
						}
					});
					img_pause = (ImageView) view.findViewById(R.id.img_pause);
					img_pause.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Chooses by the last polled state: 1 sends suspend, 2 sends resume,
							// and any other state sends nothing. The page updates on the next
							// poll.
							if(service_state==1) {
								HashMap<String, String> params = new HashMap<String,String>();
								params.put("url", "converter");
								params.put("act", "suspend");
								executeHttpAsyncTack(params);

							} else if(service_state==2) {
								HashMap<String, String> params = new HashMap<String,String>();
								params.put("url", "converter");
								params.put("act", "resume");
								executeHttpAsyncTack(params);
							}
						}
					});

					// The polling loop starts when the Status page is built, and runnTab is kept
					// so onStart can reuse it.
					isActivity=true;
					runnTab=new runnableTab();
					tab1Thread=new Thread(runnTab);
					tab1Thread.start();
					break;
				case 1 : 	// DragSortListView
					view = getLayoutInflater().inflate(R.layout.fragment_converter_dragsort, container, false);
					// listviewTask is taken from the first inflated layout only, and the loading
					// dialog is shown on that first build.
					if (listviewTask==null) {
						listviewTask= (DragSortListView) view.findViewById(R.id.listviewTask);
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
					}
					btn_remove = (Button) view.findViewById(R.id.btn_remove);
					btn_remove.setText(getString(R.string.DELETE)+" "+getString(R.string.VIDEO_TAB_HEADER_ALL));
					btn_remove.setVisibility((isEdit)?View.VISIBLE:View.GONE);
					// Asks for confirmation before sending clean_upcoming_tasks. Its reply reloads
					// the queue through send_get_task.
					btn_remove.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {

							new AlertDialog.Builder(mContext)
									.setMessage(getString(R.string.DELETE)+" "+getString(R.string.VIDEO_TAB_HEADER_ALL)+"?")
									.setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											HashMap<String, String> params = new HashMap<String,String>();
											params.put("url", "converter");
											params.put("act", "clean_upcoming_tasks");
											executeHttpAsyncTack(params);
										}}).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { }
							}).show();
						}
					});

					// Dropping a row sends that row's task id with the new position as a 1-based
					// order, so moving row 0 to row 2 sends task_order 3. A drop onto the same row
					// sends nothing.
					DragSortListView.DropListener onDrop=new DragSortListView.DropListener(){
						public void drop(int from, int to) {
							if (from != to) {
								HashMap<String, Object> params = new HashMap<String,Object>();
								params.put("url", "converter");
								params.put("act", "edit_task");
								params.put("task_id", converterListAdapter.getTaskId(from));
								params.put("task_order", to + 1);
								executeHttpAsyncTack(params);
							}
						}
					};

					listviewTask.setDropListener(onDrop);
					break;
				case 2 : 	// Listview			LOG
					view = getLayoutInflater().inflate(R.layout.fragment_converter_listview, container, false);
					if (listviewLog==null) {
						listviewLog = (ListView) view.findViewById(R.id.listviewLog);
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
					}
					// The swipe handler shows the spinner and the dialog, then requests get_log.
					// The spinner is stopped by the get_log reply or by a dialog cancel.
					logSwipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
					logSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							logSwipeRefreshLayout.setRefreshing(true);
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
							HashMap<String, String> params = new HashMap<String,String>();
							params.put("url", "converter");
							params.put("act", "get_log");
							executeHttpAsyncTack(params);
						}
					});

					// Builds a details dialog for a row from the adapter's path and result plus
					// the three log arrays at the same position. Result 0 is shown as success and
					// any other value as failure.
					listviewLog.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							StringBuilder detial=new StringBuilder(getString(R.string.POPUP_MENU_BY_NAME)+": "+CommonClass.getFileName(converterListLogAdapter.getFilePath(position))+"\r\n\r\n");
							detial.append(getString(R.string.RESOLUTION)+": "+arrLogPq[position]+"\r\n\r\n");
							detial.append(getString(R.string.DONE)+": "+arrLogFinishTime[position]+"\r\n\r\n");
							detial.append(getString(R.string.TIME_ELAPSED)+": "+ CommonClass.getVideoLengthFromSecond(arrLogTimeSpent[position])+"\r\n\r\n");
							detial.append(getString(R.string.search_video_result)+": "+((converterListLogAdapter.getResult(position)==0)?getString(R.string.CONV_SUCCESS):getString(R.string.CONV_FAIL))+"\r\n\r\n");
							new AlertDialog.Builder(mContext)
									.setMessage(detial.toString())
									.setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									}).show();
						}
					});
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

	private String[] arrLogPq;
	private String[] arrLogFinishTime;
	private int[] arrLogTimeSpent;

	private TextView txt_detial,textProgress;
	private ImageView img_remove;
	private ImageView img_pause;
	private ImageView imageConverter;
	private TextView txtStatus;
	private ProgressBar progressbar;
	private ListView listviewLog;
	private DragSortListView listviewTask;

	@Override
	public void onBackPressed() {
		// Back skips the default handling and hands off to CommonClass.ActivityLogout. The drawer
		// header image uses this path too.
		CommonClass.ActivityLogout(mContext);
	}

	@Override
	protected void onStop() {
		// Stops the polling loop. onStart sets the flag back to true and starts it again if it ended.
		if(progressDialog!=null)  progressDialog.dismiss();
		isActivity=false;
		super.onStop();
	}

	@Override
	protected void onStart(){
		// The flag is set before the check, so a thread still sleeping from before the stop keeps
		// looping, as does one started here.
		isActivity=true;
		// The loop ends once it wakes to isActivity false, so a stop longer than its sleep needs a new one.
		if (runnTab!=null && !tab1Thread.isAlive()) {
			tab1Thread=new Thread(runnTab);
			tab1Thread.start();
		}
		super.onStart();
	}

}
