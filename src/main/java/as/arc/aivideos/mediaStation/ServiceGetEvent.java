/*
 * Long-polls the media station for stream events and turns them into shared flags in
 * MediaStationDefine. The ThreadGetEvent runnable is posted to this service's own HandlerThread,
 * so the request and the reply handling share one thread. Each reply arrives as a getEventReturn
 * message that updates start_no, intFileFinish, the subtitle index and booFilmReady, then posts
 * the runnable again. onDestroy ends the loop, as does a re-login reply, which logs out and stops
 * the service.
 */
package as.arc.aivideos.mediaStation;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.HandlerWhatDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGetEvent extends Service {
	public final IBinder serviceGetBind = new ServiceGetBinder();
	ThreadGetEvent threadGetEvent;
	Handler	 handler;
	HandlerThread handlerThread ;
	/**
	 * Static, so the last position outlives this service instance and seeds the ThreadGetEvent
	 * made by the next onCreate; -1 is also the value sent after a failed request.
	 */
	public static	int		start_no = -1;
	
	
	@Override
	public IBinder onBind(Intent intent) {	
		return serviceGetBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when a client binds again.
		return false;
	}
    
	@Override
	public void onCreate() {
		handlerThread = new HandlerThread("ServiceGetEventHandlerThread");
        handlerThread.start();
		handler = new Handler( handlerThread.getLooper()) {
			@Override
		    public void handleMessage(Message msg) {
				switch (msg.what) {
					case HandlerWhatDefine.getEventReturn:
						if( msg.getData().getBoolean("EVENT_EXCEPTION")){
							// A network failure resets the position to -1 for the next request
							// instead of keeping the old one.
							start_no = -1;
							threadGetEvent.setStart_no(start_no);
						}else{
							try {
								// An empty body, as sent when the reply was not HTTP 200, makes
								// this constructor throw, so the catch below keeps start_no and
								// polls again.
								JSONObject object = new JSONObject( msg.getData().getString("JSON") );
								// This branch never calls setStart_no, so the thread keeps its
								// previous position.
								if( object.getInt("ret") == MediaStationDefine.int_http_exception_status ){
									if( CommonClass.booReLogin( object.getString("msg") )) {
										CommonClass.localLogout( ServiceGetEvent.this );
										stopSelf();
									}
								} else {
									if( object.getJSONObject("msg").has("last_no") ){
										// The next request asks for events after the last one
										// seen: last_no 41 gives start_no 42.
										start_no = object.getJSONObject("msg").getInt("last_no") + 1;
										if(object.getJSONObject("msg").has("events")){
											JSONArray jsonArray = object.getJSONObject("msg").getJSONArray("events");
											Log.e(CommonClass.getTime()," events = " + object);
											for( int i = 0 ; i< jsonArray.length(); i++ ) {
												if("stream".equals( jsonArray.getJSONObject(i).getString("service") )){
													// Only events for the stream id now stored in
													// MediaStationDefine are applied, and the ids are
													// compared as text.
													if( MediaStationDefine.getstream_id(ServiceGetEvent.this).equals(String.valueOf(jsonArray.getJSONObject(i).getJSONObject("data").getInt("stream_id"))) ){
														switch (jsonArray.getJSONObject(i).getJSONObject("data").getInt("event_id")) {
															case 3:
																MediaStationDefine.intFileFinish = 3;
																break;
															case 7:
																MediaStationDefine.intFileFinish = 7;
																break;
															case 8:
															case 9:
																MediaStationDefine.setSub(jsonArray.getJSONObject(i).getJSONObject("data").getInt("sub_index"));
																break;
														}	
													}	
												}	
											}
										}
									}
									// Ready when intFileFinish is 3, or when it is 7 and getSub()
									// is true. Setting booFilmReady ends the wait loop in
									// StreamRunnable.
									if((MediaStationDefine.intFileFinish == 7 && MediaStationDefine.getSub()) || MediaStationDefine.intFileFinish == 3 ){
										MediaStationDefine.booFilmReady = true;
									}

									// A JSONException reaches this in the catch below, so a bad
									// batch is not fetched again.
									threadGetEvent.setStart_no(start_no);
								}
							} catch (JSONException e) {
								Log.e("ServiceEvent Exception ", msg+e.getMessage());
								threadGetEvent.setStart_no(start_no);
							}
					 	}
						// poll for the next batch of events
						handler.post(threadGetEvent);
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Without a host no runnable is created or posted, so the service runs with no polling.
		if (MediaStationDefine.gethost(this) != null )  {
			threadGetEvent = new ThreadGetEvent( this, handler, start_no );
			handler.post( threadGetEvent );
		}
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if ( handler != null ) 
		handler.removeCallbacks(threadGetEvent);
		if (handlerThread != null ) handlerThread.quit();
		super.onDestroy();
	}
	public class ServiceGetBinder extends Binder{
		public ServiceGetEvent getService() {
			return ServiceGetEvent.this;
		}
	}
	
}
