/*
 * Handles a dialog cancel. It calls CommonClass.unlockOrientation on the activity given to the
 * constructor, shows a long toast, then records the current wall-clock time, which get_cancel_time
 * returns.
 */
package as.arc.aivideos.mediaStation;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import as.arc.aivideos.com.CommonClass;

public class ProgressDialogCannelListener implements DialogInterface.OnCancelListener{
	private Activity activity;
	/**
	 * Overwritten on each cancel, so only the latest cancel time is kept.
	 */
	private long break_http_time = 0;
	
	public ProgressDialogCannelListener(Activity activity) {
        this.activity = activity;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		CommonClass.unlockOrientation(activity);
		Toast.makeText(activity, "be cannel" , Toast.LENGTH_LONG).show();		
		
		break_http_time = System.currentTimeMillis();
	}
	
	//for what time cannel
	public long get_cancel_time(){
		// Milliseconds; 0 if the dialog was never cancelled.
		return break_http_time;
	}

}
