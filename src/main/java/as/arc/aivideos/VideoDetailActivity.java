/*
 * Shows the details of one media file, taken from the intent's "file_path" extra, on three
 * swipeable pages labelled General, Video and Audio. onCreate sends a get_m_info request, builds
 * the tabs and the ViewPager, and shows a progress dialog until the reply arrives. The pager
 * adapter stores each page's TextView in tabTextView by position. onHttpTaskCompleted later fills
 * those views from the JSON reply, so the pages must be created before the reply is applied.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends Activity implements TopLayoutOnClick, TabHost.TabContentFactory, OnHttpTaskCompleted {

	private Context mContext;
	private ProgressDialog progressDialog;
	
	private TabLayout mTabs;
    // Our ViewPager object
    private ViewPager mViewPager = null;
    /**
     * Number of tabs and pager pages; it sizes tabTextView, the adapter count and the offscreen
     * limit.
     */
    private final int pager_length = 3;
    private String file_path = "";
    
    /**
     * Slot i is filled by SamplePagerAdapter.instantiateItem for page i and written by
     * onHttpTaskCompleted.
     */
    private TextView [] tabTextView = new TextView[pager_length];
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mContext = this;
        
        /* top layout */
        View mainView = findViewById(R.id.RelativeLayout_Main);
        View topView = mainView.findViewById(R.id.topLinearLayout);
        TextView mainTitle = (TextView) topView.findViewById(R.id.mainTitle);
        
        mainTitle.setText(getResources().getString(R.string.video_detial_title));
        
		ImageView imageViewLeft = (ImageView) topView.findViewById(R.id.imageView);
		imageViewLeft.setImageResource(R.drawable.tool_bar_back);
		
		ImageView imageViewRight = (ImageView) topView.findViewById(R.id.imageView2);
		imageViewRight.setVisibility(View.GONE);
        
		LinearLayout linearLayoutLeft = (LinearLayout) mainView.findViewById(R.id.linearLayoutLeft);
		linearLayoutLeft.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				VideoDetailActivity.this.leftImageOnclick(v);						
			}
		}); 
		
		/* main layout */
		file_path = this.getIntent().getExtras().getString("file_path");
		
		/* for http get*/
		HashMap map = new HashMap();
		map.put("url", "stream");
		map.put("act", "get_m_info");
		map.put("src_path", file_path);		
		// The request runs asynchronously, and its reply is delivered to onHttpTaskCompleted with
		// act "get_m_info".
		executeHttpAsyncTack(map);
		
		mTabs = (TabLayout) findViewById(R.id.tabs);

		mTabs.addTab(mTabs.newTab().setText("General"));
		mTabs.addTab(mTabs.newTab().setText("Video"));
		mTabs.addTab(mTabs.newTab().setText("Audio"));
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new SamplePagerAdapter());
		
        // Selecting a tab moves the pager, and the listener added below moves the tab when the
        // page is swiped, so the two stay in step.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mViewPager.setCurrentItem(tab.getPosition());				
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
        	
        }); 
        
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        // With a limit of 3 and only 3 pages, every page is created and kept, so no tabTextView
        // slot is dropped when the user swipes away.
        mViewPager.setOffscreenPageLimit(pager_length);
        
        progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.LOADING));
		progressDialog.show();
	}
	
	@Override
    public void leftImageOnclick(View v){
    	this.finish();
    }
	
	@Override
	public void rightImageOnclick(View v){
		
	}

	@Override
	public View createTabContent(String tag) {
		
        final TextView tv = new TextView(this);
        
        tv.setText("Content for tab with tag " + tag);
        return tv;
        
	}
	
	@Override
	public void onHttpTaskCompleted(JSONObject json, String act,
			long timeMillis, HashMap hashMapCache) {
		try {
			
			// Any ret other than 200 puts the failure message on the General tab only.
			if (json.getInt("ret") == 200) {				
				JSONObject jb = json.getJSONObject("msg");
				JSONArray jsonArray = null;
				
				//==== info ====
				StringBuilder sb = new StringBuilder();
				
				if ("get_m_info".equals(act)) {
					sb.append("Files: " + file_path + "\r\n\r\n");
					sb.append("Size: " + CommonClass.getFileSizeFormat(jb.getLong("size")) + "\r\n\r\n");
					// The "length" value is divided by 1000 and truncated before formatting, so
					// 125500 becomes 125.
					sb.append("Length: " + CommonClass.getVideoLengthFromSecond((int)(jb.getDouble("length")/1000)) + "\r\n\r\n");
										
					jsonArray = jb.getJSONArray("subtitle");
					
					if (jsonArray.length() == 0) {
						sb.append("Subtitle: " + getString(R.string.NONE) + "\r\n ");
					}
					else {
						sb.append("Subtitle: ");
						for (int i = 0; i < jsonArray.length(); i++) {
							sb.append(jsonArray.getJSONObject(i).getString("title") + ",");
						}
					}
					// Drops the final character of the text: the trailing comma after the last
					// subtitle title, so "en,fr," becomes "en,fr", or the trailing space in the
					// empty case.
					tabTextView[0].setText(sb.substring(0, sb.length()-1));
					
					//==== video ====					
					JSONObject jb_video = jb.getJSONObject("video");
					// The video text starts a new builder, so nothing from the General text
					// carries over.
					sb = new StringBuilder("Resolution:" + jb_video.getString("res") + "\r\n\r\n");					
					sb.append("Codec: " + jb_video.getString("codec") + "\r\n\r\n");
					
					jsonArray = jb_video.getJSONArray("pq_available");
					
					if (jsonArray.length() == 0) {
						sb.append(getString(R.string.RESOLUTION) + ": " + getString(R.string.NONE) + ",\r\n");
					}
					else {
						sb.append(getString(R.string.RESOLUTION) + ": ");
						for (int i = 0; i < jsonArray.length(); i++) {
							sb.append(jsonArray.getString(i) + ",");
						}
					}
					
					// As on the General tab, the last character is cut, which removes the comma
					// after the last entry of pq_available.
					tabTextView[1].setText(sb.substring(0, sb.length()-1));
					
					//==== audio ====
					jsonArray = jb.getJSONArray("audio");
 					// Only the first audio stream is shown, and an empty "audio" array raises a
 					// JSONException that is handled in the catch.
 					JSONObject jb_audio = jsonArray.getJSONObject(0);
					StringBuilder sb_audio = new StringBuilder("Codec: " + jb_audio.getString("codec") + "\r\n\r\n");
					sb_audio.append("Sample rate: " + jb_audio.getInt("sample") + "\r\n\r\n");
					sb_audio.append("Channel: " + jb_audio.getInt("channel") + "\r\n\r\n");
					// The bitrate is read from the top-level "msg" object, not from the audio
					// stream.
					sb_audio.append("Bitrate: " + jb.getInt("bitrate") + "\r\n\r\n");
					
					sb_audio.append("Language: " + jb_audio.getString("lang"));
					tabTextView[2].setText(sb_audio.toString());	
				}							
			}
			else {
				tabTextView[0].setText(getString(R.string.VIDEO_INFORMATION_FAIL));
			}
			// Reached only when parsing succeeds. A JSONException dismisses it in the catch.
			progressDialog.dismiss();			
		}
		catch (JSONException e) {
			Log.e("VideoDetailActivity JSONException", e.getMessage());
			progressDialog.dismiss();
		}	
	}
	
	@Override
	public void executeHttpAsyncTack(HashMap hashMap) {
		// The activity serves as both context and completion callback for the task.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.execute(hashMap);
	}
    
	class SamplePagerAdapter extends PagerAdapter {

	    @Override
	    public int getCount() {
	        return pager_length;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object o) {
	        // instantiateItem returns the page view itself as its key, so identity is enough here.
	        return o == view;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        // The tab labels come from the addTab calls in onCreate, not from this method.
	        return "Item " + (position + 1);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {	    	

	    	LayoutInflater inflater = (LayoutInflater) 
	    			getSystemService(LAYOUT_INFLATER_SERVICE);
	    		
	    	// The page is inflated without a parent and attached by the addView call below.
	    	ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.video_detial_layout, null);
	    	
	    	tabTextView[position] = (TextView) scrollView.findViewById(R.id.textView);
	        
	        container.addView(scrollView);
	        
	        return scrollView;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Undoes the addView from instantiateItem.
	        container.removeView((View) object);
	    }
	}
}
