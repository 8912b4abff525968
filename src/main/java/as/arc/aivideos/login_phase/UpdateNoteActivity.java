/*
 * Shows the release notes web page in a full-screen WebView with no title bar. Tapping the frame,
 * pressing the top bar's left action or pressing back closes the screen. The top bar's left image
 * is hidden and its title is set to the release note string.
 */
package as.arc.aivideos.login_phase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.TopLayoutOnClick;

public class UpdateNoteActivity extends Activity implements TopLayoutOnClick {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_note);
		
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl("https://downloads.vendor.example/download/docs/releasenotes/AiVideos/updateNote.html");
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		frameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The title bar views are looked up inside the top layout of the main layout, so the
		// shared ids find this bar's views.
		View topLayout  = findViewById(R.id.RelativeLayout_Main).findViewById(R.id.topLinearLayout);
		ImageView leftImage = (ImageView)topLayout.findViewById(R.id.imageView2);
		leftImage.setVisibility(View.GONE);
		TextView mainTitle = (TextView)topLayout.findViewById(R.id.mainTitle);
		mainTitle.setText(getResources().getString(R.string.RELEASE_NOTE));
	}

	@Override
	public void leftImageOnclick(View v) {
		 finish();
	}

	/**
	 * The top bar's right action does nothing on this screen.
	 */
	@Override
	public void rightImageOnclick(View v) {
		 
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
