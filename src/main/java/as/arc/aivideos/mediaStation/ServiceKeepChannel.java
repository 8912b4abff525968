/*
 * Keeps a TV channel alive by re-sending keep_channel on its own HandlerThread: ThreadKeepChannel
 * is posted once at creation, and each keepChannelReturn reply posts it again. The service is
 * started rather than bound, since onBind throws.
 */
package as.arc.aivideos.mediaStation;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import as.arc.aivideos.com.HandlerWhatDefine;

public class ServiceKeepChannel extends Service {
	ThreadKeepChannel threadKeepChannel;
	Handler handler;
	HandlerThread handlerThread;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		handlerThread = new HandlerThread("ServiceKeepChannelHandlerThread");
        handlerThread.start();
		handler = new Handler( handlerThread.getLooper()) {
			@Override
		    public void handleMessage(Message msg) {
				switch (msg.what) {
					case HandlerWhatDefine.keepChannelReturn:
						// Once the channel id is cleared the service stops; the runnable posted
						// next skips the request when the id is empty, so no reply comes and the
						// loop ends.
						if( "".equals(MediaStationDefine.getchannel_id(ServiceKeepChannel.this)) ) stopSelf();
						 
					 	handler.post(threadKeepChannel);
						break;
				}
				super.handleMessage(msg);
			}
		};
		if (MediaStationDefine.gethost(this) != null && !"".equals(MediaStationDefine.getchannel_id(this)) )  {
			threadKeepChannel = new ThreadKeepChannel( this, handler );
			handler.post( threadKeepChannel );
		}
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if ( handler != null ) 
		handler.removeCallbacks(threadKeepChannel);
		if (handlerThread != null ) handlerThread.quit();
		super.onDestroy();
	}

}
