/*
 * The loop sleeps before each send, so the first keep goes out one interval after start. The
 * stream id is read from MediaStationDefine on every send, so a changed id is picked up.
 */
package as.arc.aivideos.mediaStation;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a keep for the current stream every 10 seconds until isActive is cleared. Replies are
 * ignored.
 */
public class ThreadGetStreamNoService extends Thread implements OnHttpTaskCompleted {
	private Context mContext;
	public  boolean isActive = false;

	public ThreadGetStreamNoService( Context context ){
		this.mContext = context;
	}

	@Override
	public void run() {
		isActive = true ;
		// Clearing isActive during the sleep still lets one more keep be sent before the loop
		// exits.
		while( isActive ) {
			try {
				Thread.sleep(MediaStationDefine.int_keep_sleep);
			} catch (InterruptedException e) {
				Log.e("InterruptedException",e.getMessage());
			}
			send();
		}
		isActive = false ;
	}
	
	private void send() {
		Log.e( "ThreadGetStreamNew = ", MediaStationDefine.getstream_id(mContext) );
	 	HashMap<String,String> parameters = new HashMap<>();
        parameters.put( "url", "stream" );
        parameters.put( "act", "keep" );
        parameters.put( "stream_id", MediaStationDefine.getstream_id(mContext));
        executeHttpAsyncTack( parameters );
	}
	
	@Override
	public void onHttpTaskCompleted( JSONObject result, String action, long postTime, HashMap params ) {
	}
	
	@Override
	public void executeHttpAsyncTack( HashMap parameters ) {
		// No sleep here, unlike the other keep threads, because run already waits before each
		// send.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost( mContext, this);
		asyncTaskHttpPost.execute( parameters );
	}
	
}
