/*
 * Lists the playback devices the server reports and either opens MediaControlActivity for one or,
 * in play mode, returns the choice to the caller. onCreate sets up views, toolbar and drawer in a
 * fixed order, then send_get_devices posts act "get_devices" and shows a progress dialog.
 * onHttpTaskCompleted closes the dialog, drops stale replies, handles error and re-login replies,
 * and rebuilds three parallel lists. The row click handler indexes those lists by position. The
 * refresh menu item repeats the request, and cancelling the progress dialog marks pending replies
 * as stale.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.MediaDevAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.LeftBannerLoginAsync;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.library.login.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMediaControlActivity extends DrawerBaseActivity implements OnHttpTaskCompleted{
	private Context mContext;
	private LinearLayout drawerLayoutContent;
	private DrawerLayout mDrawerLayout;
	private ListView listView_application, listView_nas, remote_list;
	
	/**
	 * These lists run in parallel: index i of lisDevName, lisDevId and lisType describes the same
	 * device as row i of the adapter. Each branch below adds to all three together, and all three
	 * are cleared together.
	 */
	private List<String> lisDevName, lisDevId;
	/**
	 * Type codes: 0, 1 and 2 mark working entries of the "dlna", "airplay" and "chromecast"
	 * arrays. 3, 4 and 5 mark entries that aren't working, which are kept only in play mode.
	 */
	private List<Integer> lisType;
	/**
	 * This is true whenever the launching intent carries an "is_play_mode" extra at all. The
	 * extra's value is never read, so an extra set to false still turns play mode on.
	 */
	private boolean is_play_mode;
	private MediaDevAdapter mediaDevAdapter;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Requests that started before this time are ignored when their reply arrives. It is stamped
	 * both by a retry and by cancelling the progress dialog.
	 */
	private long break_http_time = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_media_control);

		// init must run first because it creates progressDialog, which setClickListener,
		// initDrawerData and send_get_devices all use. findViews must come before initDrawerData,
		// which reads drawerLayoutContent, and before setClickListener, which needs remote_list.
		init();
		findViews();
		initToolbar();
		initDrawerToggle(mDrawerLayout);
		modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
		initDrawerData();
		setClickListener();
		send_get_devices();
	}
	
	private void send_get_devices() {
		// The lists are made once; the response clears and fills them, so the shown rows keep
		// theirs until then.
		if (lisDevName == null) {
			lisDevName = new ArrayList<String>();
			lisDevId = new ArrayList<String>();
			lisType = new ArrayList<Integer>();
		}
		HashMap<String, String> hashMapCache = new HashMap<String, String>();
		hashMapCache.put("url", "cast");
		hashMapCache.put("act", "get_devices");

		executeHttpAsyncTack(hashMapCache);
		
		// The dialog opens after the request is queued. The reply closes it whether that reply is
		// current or stale.
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	private void init() {
		Intent intent = this.getIntent();
		is_play_mode = intent.hasExtra("is_play_mode");
		
		mContext = this;
		progressDialog = new ProgressDialog(mContext);
	}
	
	private void findViews(){
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayoutContent = (LinearLayout) findViewById(R.id.left_main_layout);
		remote_list = (ListView) findViewById(R.id.remote_list);
	}
	
	private void setClickListener(){
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, for example with Back, marks every request started before
				// now as stale, so its reply changes no list.
				break_http_time =  System.currentTimeMillis();
			}
		});
		
		remote_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside play mode, a tap opens the control screen with the id, name and type. In
				// play mode, only the type and id go back through setResult with
				// MediacastPlayMode, and this screen closes.
				if(!is_play_mode){
					Intent intent = new Intent(mContext, MediaControlActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dev_id", lisDevId.get(position));
					bundle.putString("dev_name", lisDevName.get(position));
					bundle.putInt("type", lisType.get(position));
					bundle.putBoolean("is_play_mode", false);
					intent.putExtras(bundle); 
					startActivity(intent);
				}
				else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("type", lisType.get(position));
					bundle.putString("dev_id", lisDevId.get(position));
					intent.putExtras(bundle); 
					setResult(ActivityResultCodeDefine.MediacastPlayMode, intent);
					finish();
				}
			}
		});
	}
	
	private void initDrawerData() {
		TextView txtLoginServerName = (TextView) findViewById(R.id.SlidingMenuTextView);
        txtLoginServerName.setText(User.getServerName());
        
        listView_application = (ListView) findViewById(R.id.listView_application);
        listView_application.setAdapter(CommonClass.getLeftBannerAdapter(mContext, 9));
        
        listView_nas = (ListView) findViewById(R.id.listView_nas);
        new LeftBannerLoginAsync(mContext, listView_nas, progressDialog);
        
        TextView txt_version = (TextView) drawerLayoutContent.findViewById(R.id.txtVersion);
        txt_version.setText(getString(R.string.setting_app_version) + "2.4.2");
	}
	
	@Override
	protected void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.PLAYER_IN_USE);
		super.initToolbar();
	}
	
	@Override
	protected void modifyDrawerLayoutHeight(View vg) {
		super.modifyDrawerLayoutHeight(vg);
		// The drawer header image works as a back button.
		findViewById(R.id.SlidingMenuImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_activity_search_media_control, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			send_get_devices();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onHttpTaskCompleted(JSONObject resultJSON, String act, long http_start_time, final HashMap hashMapCache) throws JSONException{
		try{
			// The dialog is closed before the stale check, so it goes away even when the reply is
			// then ignored.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(break_http_time > http_start_time)
				return;
			
			if(resultJSON.getInt("ret") == MediaStationDefine.int_http_exception_status){
				String STR = CommonClass.set_exception_status_msg(resultJSON
						.getString("msg"), (Activity) mContext);

				new AlertDialog.Builder(mContext)
						.setMessage(STR )
						.setPositiveButton(
								getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// The retry resends the very map that produced the error,
										// then stamps break_http_time so replies to earlier
										// requests are ignored.
										executeHttpAsyncTack(hashMapCache);
										break_http_time =  System.currentTimeMillis();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.LOGOUT),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										CommonClass.exit(mContext);
									}
								}).show();
			}
			else if (CommonClass.booReLogin(resultJSON
					.getString("msg"))) {
				new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(
										R.string.SERVER_LOGOUT))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// Logout.
										CommonClass.exit(mContext);
									}
								}).show();

			}
			else if ("get_devices".equals(act)){
				
				// The lists are cleared only when a parsable reply arrives, so an error or stale
				// reply leaves the old rows and the lists that back them matched.
				lisDevName.clear();
				lisDevId.clear();
				lisType.clear();
				
				// The arrays are read in the fixed order "dlna", "airplay", "chromecast", so rows
				// are grouped by kind. Example: one working "dlna" entry and one idle "airplay"
				// entry give types [0] outside play mode and [0, 4] in play mode.
				for(int i=0;i < resultJSON.getJSONObject("msg").getJSONArray("dlna").length();i++){
					if(resultJSON.getJSONObject("msg").getJSONArray("dlna").getJSONObject(i).getBoolean("is_working")){
						lisDevName.add(resultJSON.getJSONObject("msg").getJSONArray("dlna").getJSONObject(i).getString("name"));
						lisDevId.add(resultJSON.getJSONObject("msg").getJSONArray("dlna").getJSONObject(i).getString("id"));
						lisType.add(0);
					}else{
						if(is_play_mode){
							lisDevName.add(resultJSON.getJSONObject("msg").getJSONArray("dlna").getJSONObject(i).getString("name"));
							lisDevId.add(resultJSON.getJSONObject("msg").getJSONArray("dlna").getJSONObject(i).getString("id"));
							lisType.add(3);
						}
					}
				}
				
				for(int i=0;i < resultJSON.getJSONObject("msg").getJSONArray("airplay").length();i++){
					if(resultJSON.getJSONObject("msg").getJSONArray("airplay").getJSONObject(i).getBoolean("is_working")){
						lisDevName.add(resultJSON.getJSONObject("msg").getJSONArray("airplay").getJSONObject(i).getString("name"));
						lisDevId.add(resultJSON.getJSONObject("msg").getJSONArray("airplay").getJSONObject(i).getString("id"));
						lisType.add(1);
					}else{
						if(is_play_mode){
							lisDevName.add(resultJSON.getJSONObject("msg").getJSONArray("airplay").getJSONObject(i).getString("name"));
							lisDevId.add(resultJSON.getJSONObject("msg").getJSONArray("airplay").getJSONObject(i).getString("id"));
							lisType.add(4);
						}
					}
				}
				
				for(int i=0;i < resultJSON.getJSONObject("msg").getJSONArray("chromecast").length();i++){
					if(resultJSON.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(i).getBoolean("is_working")){
						lisDevName.add(resultJSON.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(i).getString("name"));
						lisDevId.add(resultJSON.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(i).getString("id"));
						lisType.add(2);
					}else{
						if(is_play_mode){
							lisDevName.add(resultJSON.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(i).getString("name"));
							lisDevId.add(resultJSON.getJSONObject("msg").getJSONArray("chromecast").getJSONObject(i).getString("id"));
							lisType.add(5);
						}
					}
				}

				// Arrays are built from the lists as they are now, and each successful reply sets
				// a fresh adapter that replaces the old one.
				int[] arrDevType = CommonClass.toPrimitiveArrayInt(lisType);
                
                String arrDevName[] = new String[lisDevName.size()];
                arrDevName = lisDevName.toArray(arrDevName);
				
				mediaDevAdapter = new MediaDevAdapter(mContext, arrDevName, arrDevType);
				remote_list.setAdapter(mediaDevAdapter);
			}
			
		}catch( JSONException e ) {
			// The error is only logged. The progress dialog was already closed at the top of this
			// method.
			Log.e("media Control JSON", e.getMessage());
		}
		
	}

	// Request data.
	@Override
	public void executeHttpAsyncTack(HashMap hashMapCache) {
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.setApp_type(1);
		asyncTaskHttpPost.execute(hashMapCache);
	}
}
