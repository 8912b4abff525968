/*
 * Sends one form-encoded POST on a background thread and hands the parsed JSON reply to a listener
 * on the UI thread. The host, port and https flag come from MediaStationDefine, and app_type picks
 * between the servicedeamon ports (0) and the mediacast ports (1). The request map gives the path
 * under "url" and the action under "act", and its other entries become body fields. Errors are
 * turned into a JSON object with ret 777 and a msg. The action, the creation time and the original
 * map go back to the listener so the caller can match each reply to its request.
 */
package as.arc.aivideos.mediaStation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import as.arc.aivideos.com.HttpsFunc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskHttpPost extends AsyncTask<HashMap, Integer, String> {
	/**
	 * Filled with the response text or an error JSON in doInBackground, then parsed again in
	 * onPostExecute.
	 */
	private  StringBuilder builder;
	private OnHttpTaskCompleted listener;
	private String act="";
	private HashMap requestParams;
	/**
	 * Taken when the task is created, not when it runs, and passed to the listener unchanged.
	 */
	private long timeMillis;
	private int app_type=0; //0:servicedeamon, 1:mediacast
	private Context mContext; 
   
	public AsyncTaskHttpPost(Context context,OnHttpTaskCompleted listener) {
		this.listener = listener;
		mContext=context;
		timeMillis=System.currentTimeMillis();
	}

	public void setApp_type(int type)
	{
		app_type=type;
	}

	// call background with the request parameters as a hashmap
	@Override
	protected String doInBackground(HashMap... params) {
		//the method that executes in background (cannot write update UI here)
		builder = new StringBuilder();

		String api = "";

		try {

			OutputStream os;
			BufferedWriter writer;

			HashMap<String, String> postDataParams = new HashMap<>();

			// Only the first map is used, and it is kept so it can be returned to the listener.
			requestParams =params[0];


			HttpURLConnection conn= new HttpsFunc().getConnection("http://" + MediaStationDefine.gethost(this.mContext) +":"+MediaStationDefine.getdefault_port(this.mContext) +"/api/" + api);

            /* 1) tcp connect to servicedeamon
		     */
			if(this.app_type==0)
			{
				for (Iterator it = requestParams.entrySet().iterator(); it.hasNext(); ) {

					Map.Entry mapentry = (Map.Entry) it.next();


					// The "url" entry becomes the path "/api/<value>" and is skipped, so it is
					// never sent in the body.
					if("url".equals(mapentry.getKey().toString())) {
						api="/api/"+mapentry.getValue().toString() ;
						continue;
					}
					else if("act".equals(mapentry.getKey().toString())) {
						act = mapentry.getValue().toString();
						// For servicedeamon, every action except get_sid also carries the stored
						// sid, and the act entry itself is still posted. For example,
						// {url:"login", act:"x", a:"1"} gives POST /api/login with the fields sid,
						// act=x and a=1.
						if (!"get_sid".equals(act))
							postDataParams.put("sid", MediaStationDefine.getsid(this.mContext));
					}


						postDataParams.put(mapentry.getKey().toString(), mapentry.getValue().toString());


				}



				conn = new HttpsFunc().getConnection("http://" + MediaStationDefine.gethost(this.mContext) +":"+MediaStationDefine.getdefault_port(this.mContext) +api);

				// When https is on, this replaces the http connection and uses the https port
				// instead.
				if(MediaStationDefine.gethttps(this.mContext)) {
					 conn= new HttpsFunc().getConnection("https://" + MediaStationDefine.gethost(this.mContext) + ":" + MediaStationDefine.getdefault_https_port(this.mContext) + api);

				}
			}
            if(this.app_type==1)/*2) tcp connect to mediacast
			 */
			{
				for (Iterator it = requestParams.entrySet().iterator(); it.hasNext(); ) {

					Map.Entry mapentry = (Map.Entry) it.next();


					if("url".equals(mapentry.getKey().toString())) {
						api="/api/"+mapentry.getValue().toString() ;
						continue;
					}
					else if("act".equals(mapentry.getKey().toString())) {
						act = mapentry.getValue().toString();

					}

					postDataParams.put(mapentry.getKey().toString(), mapentry.getValue().toString());


				}


                            conn= new HttpsFunc().getConnection("http://" + MediaStationDefine.gethost(this.mContext) + ":" +MediaStationDefine.getmediacast_port(this.mContext)+ api);
							if(MediaStationDefine.gethttps(this.mContext)) {
								conn= new HttpsFunc().getConnection("https://" + MediaStationDefine.gethost(this.mContext) + ":" + MediaStationDefine.getmediacast_https_port(this.mContext) + api);
							}



			}


			os = conn.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));


			StringBuilder postData = new StringBuilder();

			// Build the form-encoded request body
			boolean firstcat = true;

			// HashMap order decides the field order, so the order is not fixed. Each key and value
			// is URL-encoded as UTF-8 and the pairs are joined with "&", so "a b"="1&2" gives
			// a+b=1%262.
			for (Map.Entry<String, String> entry : postDataParams.entrySet()) {

				if (firstcat)
					firstcat = false;
				else
					postData.append("&");

				postData.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				postData.append("=");
				postData.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}


			writer.write(postData.toString());
			writer.flush();
			writer.close();
			os.close();


			// Only a 200 reply is read. Any other status leaves builder empty, and onPostExecute
			// then falls back to ret 777.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				//成功連線
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String str;
				while ((str = br.readLine()) != null) {
					// readLine drops line breaks, so the lines are joined with no separator.
					builder.append( str);
				}
			}

		}catch (UnsupportedEncodingException e) {
			builder.append("{\"ret\":777,\"msg\":\"" +e.getMessage()+"\"}");
			Log.e("AsyncTaskHttpPost",e.getMessage());
		}catch (IOException e) {
			// A null message becomes undefined_network_error, a timeout becomes "timed out" and a
			// refused connection becomes "refused". Any other message has its double quotes
			// changed to single quotes so the built JSON stays parseable.
			if(e.getMessage()==null) builder.append("{\"ret\":777,\"msg\":\"undefined_network_error\"}");
			else if(e.toString().contains("SocketTimeoutException") || e.getMessage().contains("timed out")) {
				builder.append("{\"ret\":777,\"msg\":\"" + "timed out"  + "\"}");
			}else if (e.getMessage().contains("refused")){
				builder.append("{\"ret\":777,\"msg\":\"refused\"}");

			}
			else
			{

				builder.append("{\"ret\":777,\"msg\":\"" + e.getMessage().replace('\"','\'')  + "\"}");

			}
			Log.e("AsyncTaskHttpPost", e.toString());


		}
		catch (IllegalArgumentException e)
		{
			builder.append("{\"ret\":777,\"msg\":\"" + e.getMessage() + "\"}");
			Log.e("AsyncTaskHttpPost",e.getMessage());
		}
		catch (NullPointerException e)
		{
			// Nothing is appended here, so an empty or partial builder ends up as the ret 777
			// fallback.
			Log.e("AsyncTaskHttpPost null",e.toString());

		}


		return builder.toString();
	}


	@Override
	protected void onPostExecute(String result) {
		//runs on the UI thread after doInBackgroud(),
		//the result of doInBackground() is passed to the parameters of this method.
		super.onPostExecute(result);
		JSONObject obj;
		try {
			try {
				// Parses builder, which holds the same text as result.
				obj = new JSONObject(builder.toString());
			} catch (JSONException ex) {
				Log.i("AsyncTaskHttpPost", ex.getMessage());
				obj = new JSONObject("{\"ret\":777,\"msg\":\"undefined_network_error\"}");
			}
			listener.onHttpTaskCompleted(obj,act,timeMillis,requestParams);
		} catch (JSONException ex) {
			Log.i("AsyncTaskHttpPost", ex.getMessage());
		}

	}

}
