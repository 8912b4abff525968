/*
 * Shows the settings layout without a title bar, and the header's left button closes the screen.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import as.arc.aivideos.com.TopLayoutOnClick;

public class SettingActivity extends Activity  implements TopLayoutOnClick{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.activity_setting);
	}
	
	 private void setPopupWindow(PopupWindow popupWindow){
		 
		 
	 }

	@Override
	public void leftImageOnclick(View view) {
		finish();
	}

	@Override
	public void rightImageOnclick(View view) {
		
	}
	 
	
	
}
