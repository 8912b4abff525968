/*
 * Performs one get_event POST to the media station and reports the result to a handler.
 * ServiceGetEvent posts it to its handler thread, so run executes there rather than as a started
 * thread. The reply text and an error flag travel back in a getEventReturn message, and
 * setStart_no lets the service choose the position for the next call. Nothing is sent unless both
 * host and sid are set.
 */
package as.arc.aivideos.mediaStation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import as.arc.aivideos.com.HandlerWhatDefine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ThreadGetEvent extends Thread {
	private Handler handler;
	private Context mContext;
	private int start_no = -1;
	
	public ThreadGetEvent( Context context, Handler handler, int start_no){
		this.start_no = start_no;
		this.handler = handler;
		this.mContext = context;
	}
	public void setStart_no( int start_no){
		this.start_no = start_no;
	}
	@Override
	public void run() {
		boolean booException = false ;
		String line;
		HttpURLConnection urlConnection = null;
		StringBuilder jsonResults = new StringBuilder();
		// Skipping the request also skips the message, so the service's poll loop stops until the
		// runnable is posted again.
		if( MediaStationDefine.gethost(mContext) != null && MediaStationDefine.getsid(mContext) != null ){
			try {
				Log.e( "ThreadGetEvent  Start " , jsonResults.toString());
	            URL url = new URL("http://" + MediaStationDefine.gethost(mContext) + ":" + MediaStationDefine.getdefault_port(mContext) + "/api/event");
	            // openConnection does not connect, so when https is on only the replacement
	            // connection sends anything.
	            urlConnection = (HttpURLConnection) url.openConnection();
	            if ( MediaStationDefine.gethttps(mContext)){
	            	url = new URL("https://" + MediaStationDefine.gethost(mContext) + ":" + MediaStationDefine.getdefault_https_port(mContext) + "/api/event");
		           	urlConnection = (HttpsURLConnection) url.openConnection();
		        }
	            urlConnection.setRequestMethod("POST");
	            urlConnection.setDoInput(true);
	            urlConnection.setDoOutput(true);
	            OutputStream os = urlConnection.getOutputStream();
	            BufferedWriter writer = new BufferedWriter(
	                    new OutputStreamWriter(os, "UTF-8"));

				// Form-encoded body; the stream list holds the same event ids that ServiceGetEvent
				// switches on, and the other lists are empty.
				writer.write( "act=get_event&sid=" + MediaStationDefine.getsid(mContext) + "&start_no=" + String.valueOf(start_no) + "&gate=[]&stream=[3,7,8,9]&tv=[]&converter=[]&index=[]"  );
				writer.flush();
				writer.close();
				os.close();

	            // A non-200 status leaves jsonResults empty with no error flag.
	            if ( urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK ){
	            	BufferedReader br = new BufferedReader(new InputStreamReader( urlConnection.getInputStream()));
		            while( ( line = br.readLine())!= null ){
		            	jsonResults.append(line);
		            }
	            }
			} catch (IOException e) {
				booException = true;
				Log.e("ThreadGetEvent ", e.getMessage() + " start_no = " + start_no );
			} catch (IllegalArgumentException e) {
				booException = true;
				Log.e("ThreadGetEvent  occur", e.getMessage() + " start_no = " + start_no );
			} finally{
				Log.e( "ThreadGetEvent  ==  " , jsonResults.toString() + " start_no = " + start_no );
				// Sent from finally so each guarded run reports once, carrying whatever text was
				// read and whether an IO or argument error occurred.
				Message msg = new Message();
				msg.what = HandlerWhatDefine.getEventReturn;
				Bundle bundle = new Bundle();  
				bundle.putString("JSON", jsonResults.toString());
				bundle.putBoolean("EVENT_EXCEPTION", booException);  
				msg.setData(bundle);  
				handler.sendMessage(msg);
			}
		}
	}
}
