package as.arc.aivideos.mediaStation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public interface OnHttpTaskCompleted {
	
	/**
	 * Gets the parsed reply along with the action name, the time in milliseconds when the request
	 * was created and the parameter map it was sent with.
	 */
	public void onHttpTaskCompleted(JSONObject result , String action, long postTime, HashMap params) throws JSONException;
	/**
	 * Starts an asynchronous request built from the given parameter map.
	 */
	public void executeHttpAsyncTack(HashMap parameters);
}
