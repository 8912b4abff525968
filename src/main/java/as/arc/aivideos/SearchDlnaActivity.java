/*
 * Shows a custom action bar with a cast route button and two tappable areas that pick a media
 * route by hand. onCreate first lets initOptionsMenu install the custom layout, then looks up
 * every view inside it. The left area tells the router callback that its first route was selected,
 * passes that route's cast device to the manager and shows the route count in a toast. The search
 * area asks the router to select its second route. Both handlers read route lists shared through
 * mCastManager and show a fixed toast when the callback has no list yet.
 */
package as.arc.aivideos;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.refplayer.CastModelActivity;

import com.google.android.gms.cast.CastDevice;

public class SearchDlnaActivity extends CastModelActivity {
	private TextView mainTitle;
	private Context mContext;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_dlna);
		
		// This must run before any getCustomView lookup, because it swaps in the layout that holds
		// mediaRouteButton, linearLayoutLeft, mainTitle and frameLayoutForSearch.
		initOptionsMenu();
		MediaRouteButton btn_mediaRoute=(MediaRouteButton) mActionBar.getCustomView().findViewById(R.id.mediaRouteButton);
		
		mCastManager.addMediaRouterButton(btn_mediaRoute);
		
		LinearLayout linearLayout=(LinearLayout) mActionBar.getCustomView().findViewById(R.id.linearLayoutLeft);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only null counts as no routes here; an empty list passes this check.
				if (mCastManager.mMediaRouterCallback.routes != null) {
					mCastManager.mMediaRouterCallback.onRouteSelected(
							mCastManager.mMediaRouterCallback.mediaRouter,
							mCastManager.mMediaRouterCallback.routes
									.get(0));
					CastDevice castDevice = CastDevice
							.getFromBundle(mCastManager.mMediaRouterCallback.routes	.get(0).getExtras());

					mCastManager.onDeviceSelected(castDevice);
					Toast.makeText(mContext, String.valueOf(mCastManager.mMediaRouterCallback.routes.size()), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "AAA", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mainTitle = (TextView)mActionBar.getCustomView().findViewById(R.id.mainTitle);
		mainTitle.setText("SearchDlnaActivity");
		
		// Setting this after the listeners are attached works because they read mContext only when
		// tapped, which is after onCreate returns.
		mContext=this;
		FrameLayout frameLayoutForSearch = (FrameLayout) mActionBar.getCustomView().findViewById(R.id.frameLayoutForSearch);
		
		frameLayoutForSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCastManager.mMediaRouterCallback.routes != null) {
					// Index 1 is taken from the router's own route list, not from the callback
					// list checked above.
					mCastManager.mMediaRouter.selectRoute(mCastManager.mMediaRouter.getRoutes().get(1));
					
					Toast.makeText(mContext, String.valueOf(mCastManager.mMediaRouterCallback.routes.size()), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "AAA", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	protected void initOptionsMenu() {
		super.initOptionsMenu();
		mActionBar.setCustomView(R.layout.top_layout_fillter_cast);
	}
}
