/*
 * Sends a get_dev_info request for one device through the listener and then signals the given
 * handler with an empty what 0 message.
 */
package as.arc.aivideos.mediaStation;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class ThreadGetDevInfo implements Runnable{
	private OnHttpTaskCompleted onHttpTaskCompleted;
	private Handler runnHandler;
	private int type;
	private String dev_id;
	
	public ThreadGetDevInfo( OnHttpTaskCompleted onHttpTaskCompleted,Handler runnHandler,int type,String dev_id){
		this.onHttpTaskCompleted = onHttpTaskCompleted;
		this.runnHandler = runnHandler;
		this.type = type;
		this.dev_id = dev_id;
	}
	@Override
	public void run() {
		HashMap parameters = new HashMap<>();
        parameters.put( "url", "cast" );
        parameters.put( "act", "get_dev_info" );
        // The raw map lets dev_type go in as an Integer while the other values are strings.
        parameters.put("dev_type",   type );
        parameters.put("dev_id",   dev_id );
        onHttpTaskCompleted.executeHttpAsyncTack(parameters);

        // Sent as soon as executeHttpAsyncTack returns, not tied to the request's reply.
        Message msg = new Message();
		msg.what = 0;
		runnHandler.sendMessage(msg);
	}

}
