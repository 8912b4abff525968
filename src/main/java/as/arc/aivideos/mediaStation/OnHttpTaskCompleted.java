package as.arc.aivideos.mediaStation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public interface OnHttpTaskCompleted {
	
	/**
	 * Gets the parsed reply along with the action name, the elapsed time and the parameter map the
	 * request was sent with.
	 */
	public void onHttpTaskCompleted(JSONObject result , String action, long timeLen, HashMap params) throws JSONException;
	/**
	 * Starts an asynchronous request built from the given parameter map.
	 */
	public void executeHttpAsyncTack(HashMap parameters);
}
