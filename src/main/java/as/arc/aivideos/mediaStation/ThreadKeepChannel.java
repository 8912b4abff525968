/*
 * Sends one keep_channel request for the stored device and channel, then on the reply posts a
 * keepChannelReturn message so ServiceKeepChannel can schedule the next one.
 */
package as.arc.aivideos.mediaStation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import as.arc.aivideos.com.HandlerWhatDefine;

import java.util.HashMap;

import org.json.JSONObject;

public class ThreadKeepChannel extends Thread implements OnHttpTaskCompleted {
	private Handler handler;
	private Context mContext;

	public ThreadKeepChannel( Context context, Handler handler){
		this.handler = handler;
		this.mContext = context;
	}
	@Override
	public void run() {
		// An empty channel id sends nothing, so no reply and no further message follow.
		if( !"".equals(MediaStationDefine.getchannel_id(mContext))) {
			HashMap<String, String> parameters = new HashMap<>();
			parameters.put("url", "tv");
			parameters.put("act", "keep_channel");
			// getdev_id is turned into text with String.valueOf before going into the string map.
			parameters.put("dev_id", String.valueOf(MediaStationDefine.getdev_id(mContext)));
			parameters.put("channel_id", MediaStationDefine.getchannel_id(mContext));
			executeHttpAsyncTack(parameters);
		}
	}
	
	@Override
	public void onHttpTaskCompleted(JSONObject result, String action, long postTime, HashMap params) {
		Log.e("ThreadKeepChannel onHttpTaskCompleted", result.toString() );
		
		Message msg = new Message();
		msg.what = HandlerWhatDefine.keepChannelReturn;
		handler.sendMessage(msg);
	}
	
	@Override
	public void executeHttpAsyncTack( HashMap parameters ) {
		try {
			// When run is posted by ServiceKeepChannel, this sleep blocks its handler thread,
			// spacing keeps by int_keep_sleep.
			Thread.sleep(MediaStationDefine.int_keep_sleep);
		} catch (InterruptedException e) {
			Log.e("InterruptedException",e.getMessage());
		}
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost( mContext, this);
		asyncTaskHttpPost.execute( parameters );
	}

}
