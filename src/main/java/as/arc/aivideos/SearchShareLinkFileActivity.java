/*
 * Shows a list of file paths from the intent with multi-select, and the first entry is selected at
 * the start. On confirm it joins the ids of the selected entries into a bracketed string. It then
 * opens ShareLinkAddActivity with that string and the group and media ids. path and f_id are
 * parallel by position. Selection state lives in the adapter's arrSelect, which both the row taps
 * and the confirm button use.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.MutiSelectAdapter;
import as.arc.aivideos.com.CommonClass;

public class SearchShareLinkFileActivity extends Activity {
	private ListView listView;
	private MutiSelectAdapter mutiSelectAdapter;
	private Context mContext;
	private String path[];
	/**
	 * Ids parallel to path; arrSelect is sized from f_id, so path must be no longer than f_id.
	 */
	private int f_id[];
	private boolean arrSelect[];
	
	private int gp_id;
	private int m_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_search_share_link_file);
		
		f_id = getIntent().getExtras().getIntArray("f_id");
		gp_id = getIntent().getExtras().getInt("gp_id");
		m_id = getIntent().getExtras().getInt("m_id");
		path = getIntent().getExtras().getStringArray("path");
		arrSelect = new boolean[f_id.length];
		for (int i = 0; i < arrSelect.length; i++) {
			// Only the first entry starts selected, so confirming without changes shares the first
			// file.
			arrSelect[i] = (i == 0) ? true : false;
		}

    	mContext = this;
    	listView = (ListView)findViewById(R.id.listView);
    	View topLinearLayout=findViewById(R.id.linearLayout_Main).findViewById(R.id.topLinearLayout);
    	LinearLayout linearLayoutLeft;
    	FrameLayout frameLayoutForPopup;
    	TextView txtTitle;
    	ImageView imageView2;
    	ImageView imageView;
    	linearLayoutLeft=(LinearLayout)topLinearLayout.findViewById(R.id.linearLayoutLeft);
    	linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
    	
    	frameLayoutForPopup=(FrameLayout)topLinearLayout.findViewById(R.id.frameLayoutForPopup);
    	frameLayoutForPopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean boo_select=false;
				// Confirm needs at least one selected entry; with none it only shows a toast.
				for (boolean boo : mutiSelectAdapter.arrSelect)
					if(boo)
						boo_select=true;
				
				if(boo_select){
					// E.g. with ids 5 and 9 selected this builds "[5,9," before
					// CommonClass.getBrackets processes it.
					String files = "[";
					for (int i=0; i<path.length; i++)
						if (mutiSelectAdapter.arrSelect[i])
							files += f_id[i] + ",";
					
					files = CommonClass.getBrackets(files);
					Intent intent = new Intent(mContext, ShareLinkAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("sl_type", 1);
					bundle.putInt("gp_id", gp_id);
					bundle.putInt("m_id", m_id);
					bundle.putString("files", files);
					bundle.putBoolean("is_add", true);
					intent.putExtras (bundle);
					mContext.startActivity(intent);
				}else{
					Toast.makeText(mContext, getString(R.string.LEAST_SELECT_ONE), Toast.LENGTH_SHORT).show();
				}
			}
		});
    	
    	imageView2=(ImageView)topLinearLayout.findViewById(R.id.imageView2);
    	imageView2.setImageResource(R.drawable.tool_bar_ok);
    	
    	imageView=(ImageView)topLinearLayout.findViewById(R.id.imageView);
    	imageView.setImageResource(R.drawable.tool_bar_back);
        

    	txtTitle=(TextView)topLinearLayout.findViewById(R.id.mainTitle);
    	txtTitle.setText(getString(R.string.SELECT_FILES));
    	

    	mutiSelectAdapter = new MutiSelectAdapter(mContext, path, arrSelect);
    	listView.setAdapter(mutiSelectAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row_id) {
            	// Toggles the tapped row in the adapter's own array, the one the confirm handler
            	// reads.
            	mutiSelectAdapter.arrSelect[position] = !mutiSelectAdapter.arrSelect[position];
    			mutiSelectAdapter.notifyDataSetChanged();

            }
        });
	}

}
