/*
 * Requests the device list with act "get_dev" as soon as the screen is built, and sends the user
 * to SearchChannelActivity with the chosen device's product and dev_id. onCreate sends the request
 * through executeHttpAsyncTack, whose AsyncTaskHttpPost reports back to onHttpTaskCompleted. That
 * handler drops replies older than break_http_time and answers error and re-login replies with
 * dialogs. Otherwise it either forwards a single device straight on or fills a list to choose
 * from. Only the single-device path waits for a result, and onActivityResult closes this screen
 * when that result comes back.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.DongleListAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.item.DongleItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDongleActivity extends Activity implements TopLayoutOnClick, OnHttpTaskCompleted{

	private Context mContext;
	/**
	 * Holds the time of the last retry; onHttpTaskCompleted ignores any reply whose request
	 * started before it. At 0, nothing is dropped until the first retry.
	 */
	private long break_http_time = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_dongle);
		
		mContext = this;
		View v = findViewById(R.id.RelativeLayout_Main);
		// The title bar views sit inside topLinearLayout, which is nested in RelativeLayout_Main,
		// so the lookup goes through both.
		v = v.findViewById(R.id.topLinearLayout);
		
		TextView txt_main_title = (TextView) v.findViewById(R.id.mainTitle);
		txt_main_title.setText(getResources().getString(R.string.live_stream_title));
		
		ImageView right_img = (ImageView) v.findViewById(R.id.imageView2);
        right_img.setVisibility(View.GONE);
        
        LinearLayout left_linearLayout = (LinearLayout) v.findViewById(R.id.linearLayoutLeft);
        left_linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftImageOnclick(v);
			}
		});
        
        // The same map comes back as hashMapCache in onHttpTaskCompleted, so the retry button can
        // resend it unchanged.
        HashMap<String, String> hashMapCache = new HashMap<String, String>();
		hashMapCache.put("url", "tv");
		hashMapCache.put("act", "get_dev");
		
		executeHttpAsyncTack(hashMapCache);
	}

	@Override
	public void rightImageOnclick(View v) {
		return;
	}
	
	@Override
	public void leftImageOnclick(View v) {
		finish();
	}

	public void onHttpTaskCompleted(JSONObject resultJSON,String act, long http_start_time, final HashMap hashMapCache) {
		try {
			// Example: a request started at 1000 ms whose reply arrives after a retry stamped at
			// 1500 ms is dropped, because 1500 > 1000.
			if(break_http_time > http_start_time)
				return;
			
			if(resultJSON.getInt("ret") == MediaStationDefine.int_http_exception_status){
				String STR = CommonClass.set_exception_status_msg(resultJSON.getString("msg"),(Activity) mContext);	
				new AlertDialog.Builder(mContext)
						.setMessage(STR)
						.setPositiveButton(
								getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										executeHttpAsyncTack(hashMapCache);
										// The stamp comes after the resend, so replies to any
										// request started before this moment are ignored.
										break_http_time = System.currentTimeMillis();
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
			/*  re login  */
			else if(CommonClass.booReLogin(resultJSON.getString("msg"))){
				// The dialog can't be cancelled, so pressing OK, which exits through
				// CommonClass.exit, is the only way out.
				new AlertDialog.Builder(mContext)
						.setMessage(getResources().getString(R.string.SERVER_LOGOUT))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
		
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										CommonClass.exit(mContext);
									}
								}).show();
			}
			else if ("get_dev".equals(act)){
				final ArrayList<DongleItem> dongleItemList = new ArrayList<DongleItem>();
				JSONArray devItem = resultJSON.getJSONObject("msg").getJSONArray("device");
				// Exactly one device skips the list and opens the channel screen at once. Zero or
				// several devices go to the list branch, so an empty array shows an empty list.
				if(devItem.length() == 1){
					Intent intent = new Intent(this, SearchChannelActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("product", devItem.getJSONObject(0).getString("product"));
					bundle.putInt("dev_id", devItem.getJSONObject(0).getInt("dev_id"));
					intent.putExtras(bundle); 
					// The screen is started for a result so that onActivityResult can close this
					// one afterwards. This list was never filled, so Back would otherwise land on
					// an empty screen.
					startActivityForResult(intent, ActivityResultCodeDefine.SearchChannelActivity);
				}
				else{
					for(int i=0; i<devItem.length(); i++){
						String product = devItem.getJSONObject(i).getString("product");
						int dev_id = devItem.getJSONObject(i).getInt("dev_id");
						dongleItemList.add(new DongleItem(product, dev_id));
					}
					ListView dongle_list = (ListView) findViewById(R.id.dongle_list);
					DongleListAdapter adapter = new DongleListAdapter(this, dongleItemList);
					dongle_list.setAdapter(adapter);
					// The handler reads dongleItemList, which was captured here, so a row position
					// indexes the same order the adapter was given. These launches use plain
					// startActivity, so this screen stays open behind them.
					dongle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(SearchDongleActivity.this, SearchChannelActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("product", dongleItemList.get(position).getName());
							bundle.putInt("dev_id", dongleItemList.get(position).getId());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			}
		} catch (JSONException e) {
			// A missing or mistyped JSON field lands here and is only logged. No dialog or list is
			// shown.
			Log.i("Dongle JSON", e.getMessage());
		}		
	}

	@Override
	public void executeHttpAsyncTack(HashMap hashMapCache) {
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.execute(hashMapCache);
	}
	
	@Override
	protected void onActivityResult(int request_code, int result_code, Intent intent) {
		// The result code isn't checked, so a cancelled channel screen also closes this one.
		if(request_code == ActivityResultCodeDefine.SearchChannelActivity)
			finish();
	}
}
