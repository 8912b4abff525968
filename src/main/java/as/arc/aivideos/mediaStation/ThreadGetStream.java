/*
 * Sends a keep for the current stream and, after the reply, signals the handler with
 * getStreamReturn, leaving any repetition to that handler.
 */
package as.arc.aivideos.mediaStation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.HandlerWhatDefine;

import java.util.HashMap;

import org.json.JSONObject;

public class ThreadGetStream extends Thread implements OnHttpTaskCompleted {
	private Handler handler;
	private Context mContext;
	
	public ThreadGetStream( Context context, Handler handler){
		this.handler = handler;
		this.mContext = context;
	}
	@Override
	public void run() {
	 	HashMap<String,String> parameters = new HashMap<>();
        parameters.put( "url", "stream" );
        parameters.put( "act", "keep" );
        parameters.put( "stream_id", MediaStationDefine.getstream_id(mContext));
        executeHttpAsyncTack( parameters );
	}
	
	@Override
	public void onHttpTaskCompleted( JSONObject result, String action, long postTime, HashMap params ) {
		Log.e( "ThreadGetStream Keep", CommonClass.getTime() + " @ MediaStationDefine.stream_id = " + MediaStationDefine.getstream_id(mContext) + " jSONObject = " + result );
		// The reply content is only logged; the message carries no data.
		Message msg = new Message();
		msg.what = HandlerWhatDefine.getStreamReturn;
		handler.sendMessage(msg);
	}
	
	@Override
	public void executeHttpAsyncTack( HashMap parameters ) {
		try {
			// The sleep blocks whatever thread calls this, here the thread running run, so each
			// keep starts int_keep_sleep after run begins.
			Thread.sleep(MediaStationDefine.int_keep_sleep);
		} catch (InterruptedException e) {
			Log.e("InterruptedException",e.getMessage());
		}
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost( mContext, this);
		asyncTaskHttpPost.execute( parameters );
	}
}
