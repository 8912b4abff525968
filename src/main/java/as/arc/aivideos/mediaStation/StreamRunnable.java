/*
 * Shared state flows through MediaStationDefine: ServiceGetEvent sets booFilmReady, which this
 * runnable waits on, and getstream_id supplies the stream for every request sent through the
 * listener. When the wait is aborted the film state is cleared with CommonClass.resetFilm instead
 * of requesting anything.
 */
package as.arc.aivideos.mediaStation;

import android.app.Activity;
import android.util.Log;

import as.arc.aivideos.com.CommonClass;

import java.util.HashMap;

/**
 * Waits until booFilmReady is set, then requests get_subtitle or get_film for the current stream
 * on the UI thread. stopKeepStream aborts the wait.
 */
public class StreamRunnable implements Runnable{
	
	private Activity activity;
	private OnHttpTaskCompleted listener;
	/**
	 * Volatile so a write from another thread, as in stopKeepStream, is seen by the wait loop.
	 */
	public volatile boolean isRun = false;
	private boolean isSub;
	private  int sub_index;
	public StreamRunnable(Activity activity , OnHttpTaskCompleted listener , boolean isSub){
		this.activity = activity;
		this.listener= listener;
		this.isSub= isSub;
	}
	   @Override
	    public void run() {
		   // Set at start, so a stopKeepStream that runs before run begins is overwritten and the
		   // wait goes on.
		   isRun = true;
		   Log.e( "StreamRunnable  @@ " ,"run" );
		   // wait until the film is ready or stopKeepStream is called
		   while( !MediaStationDefine.booFilmReady && isRun ){
	           try { 
	                Thread.sleep(1000); 
	              Log.e("", "wait..");
	           } catch (InterruptedException e) {
	        	   // An interrupt is only printed; the loop still ends only on booFilmReady or
	        	   // isRun.
	        	   e.printStackTrace();
	           } 
	        }
		   if( isRun ){
			   // The listener call is posted to the activity's UI thread rather than made on the
			   // thread running this loop.
			   activity.runOnUiThread(new Runnable() {
	               @Override
	               public void run() {
	            	   if( isSub ){
							Log.e( "get_subtitle " ,"run" );
							HashMap<String,String> parameters = new HashMap<>();
							parameters.put("url", "stream");
							parameters.put("act", "get_subtitle");
							parameters.put("stream_id", MediaStationDefine.getstream_id(activity) );
							listener.executeHttpAsyncTack(parameters);
	            		}else{
							Log.e( "get_film " ,"run" );
							HashMap<String,String> parameters = new HashMap<>();
							parameters.put("url", "stream");
							parameters.put("act", "get_film");
							parameters.put("stream_id", MediaStationDefine.getstream_id(activity) );
							listener.executeHttpAsyncTack(parameters);
	            		}
	               }
	           });
		   }else {
			   CommonClass.resetFilm();
		   }
		   Log.e( CommonClass.getTime() , "intFileFinish = " + MediaStationDefine.intFileFinish );
   

	    }
	   
	   public void stopKeepStream(){
		   Log.e( "call stop " ,CommonClass.getTime() );
		   isRun = false;//ends the wait loop in run()
		   HashMap<String,String> parameters = new HashMap<>();
	        parameters.put("url", "stream");
	        parameters.put("act", "stop");
	        parameters.put( "stream_id", MediaStationDefine.getstream_id(activity));
	        // The stop request is sent whether or not run is still waiting.
	        listener.executeHttpAsyncTack(parameters);//call stop

	   }


}
