/*
 * Shows the TV channels of the device named by the dev_id extra and plays the one chosen. Loading
 * is a chain: onCreate clears the local channel table, and onSQLTaskComplete then requests
 * get_channel. That reply is inserted into the table, and the table is read back and shown in
 * channel_list. Playback is driven by the dev_state reply: it either plays at once or, when the
 * device is already playing, sends stop_channel and plays after that reply. The play_channel reply
 * starts ServiceKeepChannel and opens a player, and returning from the player sends stop_channel.
 * booBeforePlay tells a stop_channel reply whether to play next, and break_http_time discards
 * replies older than the last cancel or retry.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.ChannelListAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.ChannelItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.ServiceKeepChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

public class SearchChannelActivity extends Activity implements TopLayoutOnClick, OnHttpTaskCompleted, OnSQLTaskComplete
{
	private Context mContext;
		
	/**
	 * Passed to CommonClass.lockOrientation while loading and released through unlockOrientation
	 * once the list is shown, an error is acknowledged or a play reply arrives.
	 */
	public ProgressDialog videoLoading;
	
	/**
	 * Set when the user agrees to stop the channel already playing; the next stop_channel reply
	 * then calls play_channel and clears the flag.
	 */
	private boolean booBeforePlay=false;
	/**
	 * Milliseconds of the last cancel or acknowledged error; any reply whose http_start_time is
	 * earlier is ignored.
	 */
	private long break_http_time=0;
	
	/**
	 * Stays null until a play_channel reply, so a stop_channel reply before then does not try to
	 * stop the service.
	 */
	private Intent intentServiceKeepChannel; 
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_search_channel);

		//pair
		int dev_id=getIntent().getExtras().getInt("dev_id");
		// The device id is stored through MediaStationDefine so later requests can read it back
		// with getdev_id.
		MediaStationDefine.setdev_id(this, dev_id);
		
		mContext=this;
		
		//title
		View view=findViewById(R.id.RelativeLayout_Main).findViewById(R.id.topLinearLayout);
		
		TextView mainTitle=(TextView)view.findViewById(R.id.mainTitle);
		mainTitle.setText(getIntent().getExtras().getString("product"));

		ImageView rightImageView=(ImageView)view.findViewById(R.id.imageView2);
		rightImageView.setVisibility(View.GONE);
		
		TextView textViewProduct=(TextView)findViewById(R.id.product);
		textViewProduct.setText(getResources().getString(R.string.channel_select));
		
		LinearLayout linearLayoutLeft=(LinearLayout)view.findViewById(R.id.linearLayoutLeft);
		linearLayoutLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				leftImageOnclick(v);
			}
		});
		
	    videoLoading = new ProgressDialog(this);
	    videoLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) 
			{
				// A cancel restores the default timeout that play_channel raises, unlocks
				// orientation and marks the time so the pending reply is dropped.
				MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
				CommonClass.unlockOrientation(SearchChannelActivity.this);
				Toast.makeText(SearchChannelActivity.this, getString(R.string.NETWORK_CANCEL), Toast.LENGTH_LONG).show();	
				break_http_time=System.currentTimeMillis();
			}	
	    });
	    CommonClass.lockOrientation(this, videoLoading, getResources().getString(R.string.LOADING));
	 
		HashMap datas = new HashMap();
		datas.put("dataTable","channel");
		// Starts the loading chain; finishing delete_channel triggers the get_channel request in
		// onSQLTaskComplete.
		executeSQLAsyncTack(datas, ProcessType.delete_channel);
	}

	public void leftImageOnclick(View v) 
	{
		finish();
	}

	/**
	 * Nothing to do here, because the right toolbar image is hidden in onCreate.
	 */
	public void rightImageOnclick(View view) 
	{	
	}
	
	public void onHttpTaskCompleted(JSONObject result, String act, long http_start_time, final HashMap hashMapCache) 
	{
		try
		{
			//有網路異動cancel
			if(break_http_time <= http_start_time)
 			{
				if(result.getInt("ret")==MediaStationDefine.int_http_exception_status)
				{
					String str = CommonClass.set_exception_status_msg(result.getString("msg"), (Activity) mContext);
					new AlertDialog.Builder(mContext).setMessage(str)
		  			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int id) {
		  					// The retry resends the cached parameters of the failed request, then
		  					// marks the time.
		  					executeHttpAsyncTack(hashMapCache);
		  		    		break_http_time=System.currentTimeMillis();
		  				}
		  			})
		  			.setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int which) {
		  					CommonClass.exit(mContext);
		  				}
		  			}).show();
				}
				else if(CommonClass.booReLogin(result.getString("msg")))//other place logged in this acct.
	  			{
					new AlertDialog.Builder(mContext).setMessage(getResources().getString(R.string.SERVER_LOGOUT))
		  			.setCancelable(false)
		  			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int id) {
							CommonClass.exit(mContext);
		  				}
		  			}).show();
	  			}
				else if(result.getInt("ret")!=200)
				{									
					new AlertDialog.Builder(this).setMessage(result.getString("msg"))	
					.setCancelable(false)	
					.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							CommonClass.unlockOrientation(SearchChannelActivity.this, videoLoading);
				    		break_http_time=System.currentTimeMillis();
						}	
				    }).show();
				}
				else if("get_channel".equals(act))
				{
				    // datas holds "dataTable" plus one map per channel keyed by its Integer index,
				    // so two channels give the keys "dataTable", 0 and 1.
				    HashMap datas = new HashMap();	
				    HashMap record_data = new HashMap();
				    datas.put("dataTable","channel");
				    
				    try {
						for(int i=0; i<result.getJSONObject("msg").getJSONArray("channel").length(); i++)
						{
							JSONObject rps = result.getJSONObject("msg").getJSONArray("channel").getJSONObject(i);
				
							record_data = new HashMap();
							record_data.put("channel_id", rps.getString("channel_id"));
							record_data.put("name", rps.getString("name"));
							datas.put(i, record_data);
						}
				    } catch (JSONException e) {
				    	// A parse error stops the copying, but the channels already copied are
				    	// still inserted.
				    	Log.e("SearchChannelActivity JSONException",e.getMessage());
				    }			  
				    executeSQLAsyncTack(datas, ProcessType.insert_channel);
				}
				else if("stop_channel".equals(act))
				{
					if(booBeforePlay)
					{
						play_channel();
						booBeforePlay=false;
					}
					else
					{
						// With no pending play, the stored channel id is cleared, and the service
						// is stopped only if this activity started it and it is still running.
						MediaStationDefine.setchannel_id(this, "");
						
						if(intentServiceKeepChannel!=null && CommonClass.isServiceRunning(ServiceKeepChannel.class, this))
						{
							stopService(intentServiceKeepChannel);
						}
					}
				}
				else if("dev_state".equals(act))
				{
					// State 2 asks before stopping the current playback. OK sends stop_channel
					// with channel_id 0 and sets booBeforePlay, and CANCEL does nothing. Any other
					// state plays straight away.
					if(result.getJSONObject("msg").getInt("state")==2)//alreay_play
					{
						new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.CHANNEL_ALREADY_PLAY))
			  			.setCancelable(false)
			  			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			  				public void onClick(DialogInterface dialog, int id) {
			  					booBeforePlay=true;
			  					
			  		    		//stop the playing channel
			  		    		HashMap stop_channel_data = new HashMap();
			  		    		stop_channel_data.put("url", "tv");
			  		    		stop_channel_data.put("act", "stop_channel");
			  		    		stop_channel_data.put("dev_id", MediaStationDefine.getdev_id(SearchChannelActivity.this));
			  		    		stop_channel_data.put("channel_id", 0);
			  		    		executeHttpAsyncTack(stop_channel_data);
			  				}
			  			}).setNegativeButton(getResources().getString(R.string.CANCEL), null).show();
					}
					else
					{
						play_channel();
					}
				}
				else if("play_channel".equals(act))
				{
					CommonClass.unlockOrientation(this, videoLoading);
					// The passcode lock manager is told to use its extended timeout before the
					// player opens.
					AppLockManager.getInstance().setExtendedTimeout();
					
					//keep-channel
					intentServiceKeepChannel = new Intent(this,ServiceKeepChannel.class);
					startService(intentServiceKeepChannel);
					
					String vdetailpath="";		
					// The stream address is the port string followed directly by the path string,
					// appended to the base URL from CommonClass.get_str_http_url.
					vdetailpath=result.getJSONObject("msg").getString("port")+result.getJSONObject("msg").getString("path");

					// Both branches use the VideoPlay request code, so onActivityResult sends
					// stop_channel after either player returns.
					if(CommonClass.isMXplayerInstalled(this))
					{
						CommonClass.VideoPlay(this, CommonClass.get_str_http_url(this)+vdetailpath, 0, ActivityResultCodeDefine.VideoPlay);
					}
					else
					{
						CommonClass.VideoPlayNoSubTitle(this, CommonClass.get_str_http_url(this)+vdetailpath, ActivityResultCodeDefine.VideoPlay);
					}
				}
			}	
		}
		catch(Exception e) {
			Log.i("SearchProgramActivity JSONException",e.getMessage());
		}	
	}

	@SuppressWarnings("rawtypes")
	private void play_channel()
	{
		// The timeout is raised to 30000 for the play request and restored to the default on
		// cancel and in onActivityResult.
		MediaStationDefine.int_timeout = 30000;
		
		HashMap channel_url = new HashMap();
		channel_url.put("url", "tv");
		channel_url.put("act", "play_channel");
		channel_url.put("dev_id", MediaStationDefine.getdev_id(SearchChannelActivity.this));
		// The channel id is the one stored through MediaStationDefine.setchannel_id, which a
		// stop_channel reply clears when no play is pending.
		channel_url.put("channel_id", MediaStationDefine.getchannel_id(SearchChannelActivity.this));
		executeHttpAsyncTack(channel_url);
	}
	
	@SuppressWarnings("rawtypes")
	public void executeHttpAsyncTack(HashMap hmPara)
	{
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.execute(hmPara);
	}
	
	@Override
	public void onSQLTaskComplete(Object resultObj, ProcessType processType) 
	{
		// Each SQL step starts the next one: delete leads to the network fetch, insert leads to
		// reading all rows, and reading all rows fills the list.
		switch (processType) 
		{
			case delete_channel:
				HashMap get_channel = new HashMap();
				get_channel.put("url", "tv");
				get_channel.put("act", "get_channel");
				get_channel.put("dev_id", MediaStationDefine.getdev_id(SearchChannelActivity.this));
				executeHttpAsyncTack(get_channel);
				break;
			case get_all_channel:
				// Each row is a map holding at least channel_id and name, the same keys the
				// get_channel branch inserts.
				List<Map<String, Object>> rs = (List<Map<String, Object>>)resultObj;
				ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();
				for (int i = 0; i < rs.size(); i++)
				{
					String temp_channel_id = rs.get(i).get("channel_id").toString();
					String name = rs.get(i).get("name").toString();
					channelItems.add(new ChannelItem(temp_channel_id, name));
				}
				ListView channel_list = (ListView) this.findViewById(R.id.channel_list);
				// The adapter is given this activity, which handles its HTTP callbacks.
				ChannelListAdapter adapter = new ChannelListAdapter(this, channelItems, this);
				channel_list.setAdapter(adapter);
				CommonClass.unlockOrientation(this, videoLoading);
				break;
			case insert_channel:
				HashMap ret_channel = new HashMap();
				ret_channel.put("dataTable", "channel");
				executeSQLAsyncTack(ret_channel, ProcessType.get_all_channel);
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("rawtypes")
	public void executeSQLAsyncTack(HashMap param, ProcessType processType) 
	{
		AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this, processType, this);
		asyncTaskSQLProcess.execute(param);
	}
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// Every return from a started activity restores the default timeout that play_channel
		// raised.
		MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
		
		if(requestCode == ActivityResultCodeDefine.VideoPlay)//returned from channel playback
		{
			// booBeforePlay is false here, so this stop_channel reply clears the stored channel
			// and stops ServiceKeepChannel.
			HashMap stop_channel_data = new HashMap();
			stop_channel_data.put("url", "tv");
			stop_channel_data.put("act", "stop_channel");
			stop_channel_data.put("dev_id", MediaStationDefine.getdev_id(SearchChannelActivity.this));
			stop_channel_data.put("channel_id", MediaStationDefine.getchannel_id(SearchChannelActivity.this));
			executeHttpAsyncTack(stop_channel_data);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// The dialog is dismissed so its window does not outlive the activity.
		if(videoLoading!=null)
		{
			videoLoading.dismiss();
		}
		super.onDestroy();
	}
}
