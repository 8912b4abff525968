/*
 * Lists the subtitle names passed in the "subtitle" string-array extra and returns the one the
 * user taps. A tap stores the index and name in the static ChromeCastDefine fields, sets the
 * result with the index under "position" and finishes. The right toolbar area is hidden, and the
 * left one only closes the screen.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.ChromeCastSubtitleAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.refplayer.ChromeCastDefine;

public class SearchChromeCastSubtitleActivity extends Activity
{
	private String[] arrSubtitle;
	private ChromeCastSubtitleAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_chrome_cast_subtitle);
		
		// The same array feeds the adapter and is indexed by the tap handler, so list positions
		// match array positions.
		arrSubtitle=getIntent().getStringArrayExtra("subtitle");
    	
		//title
		View view=findViewById(R.id.RelativeLayout_Main).findViewById(R.id.topLinearLayout);
	    
	    TextView mainTitle=(TextView)view.findViewById(R.id.mainTitle);
	    mainTitle.setText(getResources().getString(R.string.SUBTITLES));
	    
	    FrameLayout frameLayoutForPopup=(FrameLayout)view.findViewById(R.id.frameLayoutForPopup);
	    frameLayoutForPopup.setVisibility(View.GONE);
		
	    LinearLayout linearLayoutLeft=(LinearLayout)view.findViewById(R.id.linearLayoutLeft);
	    linearLayoutLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				finish();
			}
		});

	    //listView
	    ListView listView=(ListView)findViewById(R.id.listView);	    
	    adapter=new ChromeCastSubtitleAdapter(this, arrSubtitle);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
           public void onItemClick(AdapterView<?> parent, View view, int position, long id)
           {
        	   // The choice is kept both in these static fields and in the result extra.
        	   ChromeCastDefine.iSelectItem=position;
        	   ChromeCastDefine.strSubtitle=arrSubtitle[position];
        	   
	    	   Intent mIntent=new Intent();
	    	   Bundle bundle=new Bundle();
	    	   bundle.putInt("position", position);
	    	   mIntent.putExtras(bundle);
	    	   // The result code is ActivityResultCodeDefine.SubtitleActivity rather than
	    	   // RESULT_OK, so the caller must compare resultCode against that value.
	    	   setResult(ActivityResultCodeDefine.SubtitleActivity, mIntent);
	    	   finish();
           }
        });
	}
}
