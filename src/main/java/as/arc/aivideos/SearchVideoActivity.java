/*
 * Runs a name search over the video database and shows the hits in a grid. The search text, the
 * video type and two caller positions come in as intent extras, and the video type picks which
 * ProcessType query AsyncTaskSQLProcess runs. The results return through onSQLTaskComplete, which
 * shows the count, sizes the grid columns and installs a click handler that opens a detail screen
 * chosen by the completed query's ProcessType. It then hands the list to
 * AsyncTaskDownLoadImageView to fill the grid with thumbnails. Leaving by the header's left button
 * or by back returns the two positions to the caller.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import as.arc.aivideos.com.AsyncTaskDownLoadImageView;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchVideoActivity extends Activity implements TopLayoutOnClick,OnSQLTaskComplete{

	/**
	 * Chooses the query, and also affects item clicks: for "dataTable" each item's type is read
	 * from its tag instead of from this field.
	 */
	private String video_type;
	private String search_text;
	/**
	 * Both positions are never changed here; they are read in onCreate and handed back unchanged
	 * by setResultBack so the caller can restore its grid and pager position.
	 */
	private int grid_column_position = 0;
	private int viewPagerPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_video);
		View RelativeLayout_Main = findViewById(R.id.RelativeLayout_Main);
		View layout_header_bar = RelativeLayout_Main.findViewById(R.id.topLinearLayout);
		
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		video_type = getIntent().getExtras().getString("video_type");
		search_text = getIntent().getExtras().getString("search_text");
    	grid_column_position = getIntent().getExtras().getInt("grid_column_position");
    	viewPagerPosition = getIntent().getExtras().getInt("viewPagerPosition");
		
		TextView textView = (TextView)findViewById(R.id.search_video);
		textView.setText(getResources().getString(R.string.search_video)+search_text);
		
		// Query parameters: search_text always, and "dataTable" set to the type for the four
		// single-type searches; the all-tables search sends only search_text.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("search_text", search_text);
		
		// A video_type that matches none of the five values starts no query.
		if("dataTable".equals(video_type)){
			executeSQLAsyncTack(hashMap, ProcessType.get_all_video_by_name);
		}else if("movie".equals(video_type)){
			hashMap.put("dataTable", video_type);
			executeSQLAsyncTack(hashMap, ProcessType.get_movie_by_name);
		}else if("tvseries".equals(video_type)){
			hashMap.put("dataTable", video_type);
			executeSQLAsyncTack(hashMap, ProcessType.get_tvseries_by_name);
		}else if("home_video".equals(video_type)){
			hashMap.put("dataTable", video_type);
			executeSQLAsyncTack(hashMap, ProcessType.get_home_video_by_name);
		}else if("record".equals(video_type)){
			hashMap.put("dataTable", video_type);
			executeSQLAsyncTack(hashMap, ProcessType.get_Record_by_name);
		}
		
		
	}
	@Override
	public void leftImageOnclick(View view) {
		// The result must be set before finish() so the caller receives it.
		setResultBack();
		finish();
	}

	@Override
	public void rightImageOnclick(View view) {
		
	}
	
	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed(), which finishes the activity.
		setResultBack();
		super.onBackPressed();
	}

	@Override
	public void onSQLTaskComplete(Object result, final ProcessType processType) {//透過AsyncTack回傳
		// Each map in the list is one matching video; its size is the total shown below.
		final List<Map<String, Object>> listTemp = (List<Map<String, Object>>)result;
        
        View RelativeLayout_Main = findViewById(R.id.RelativeLayout_Main);
        View layout_file_list = RelativeLayout_Main.findViewById(R.id.layout_file_list);
        final GridView gridTemp = (GridView)layout_file_list.findViewById(R.id.gridView);
    	TextView textView = (TextView) layout_file_list.findViewById(R.id.textViewItem);
    	textView.setText(getResources().getString(R.string.VIDEO_TOTAL)+"："+listTemp.size());
        int columnWidth = CommonClass.get_grid_cell_width(this);
        // Column width comes from CommonClass so cells match the screen.
        gridTemp.setColumnWidth(columnWidth);//設定排列格子大小
        
        
        /*******************
         * 
         * 設定影片的點選事件
         */
        gridTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    	    {
    	    	
    	    	TextView tempTextView = (TextView) view.findViewById(R.id.textViewItem);
    	    	TextView fullName = (TextView) view.findViewById(R.id.fullName);
    	    	
    	    	Intent intent = null;
    	    	Bundle bundle = null;
    	    	String strTemp = "";
    	    	// processType is the one captured from the completed query, so the destination is
    	    	// fixed per result set, not per item.
    	    	switch (processType) {
				case get_tvseries_by_name:
					intent = new Intent(SearchVideoActivity.this,TVSeriesListActivity.class);
					bundle = new Bundle();
					bundle.putString("video_type", "tvseries_detial");
					bundle.putString("tvseries_name", tempTextView.getText().toString());
					// The tag is split on ":" and the second piece is parsed as the id, e.g.
					// "tvseries:12" gives 12; a tag without ":" or with a non-numeric second piece
					// throws.
					bundle.putInt("tvseries_manual_id", Integer.valueOf(tempTextView.getTag().toString().split(":")[1]));
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case get_Record_by_name:
					intent = new Intent(SearchVideoActivity.this,RecordListActivity.class);
					bundle = new Bundle();
					bundle.putString("video_type", "record_detial");
					// Records take their name from the fullName view, while the other branches use
					// textViewItem.
					bundle.putString("video_name", fullName.getText().toString());
					bundle.putInt("manual_id", Integer.valueOf(tempTextView.getTag().toString().split(":")[1]));
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				default:
					intent = new Intent(SearchVideoActivity.this,VideoActivity.class);
					bundle = new Bundle();
					bundle.putString("video_name", tempTextView.getText().toString());
					strTemp = tempTextView.getTag().toString();
					// For the all-tables search the tag prefix supplies the item's own type, e.g.
					// "movie:7" gives video_type "movie" and manual_id 7.
					if("dataTable".equals(video_type)){
						bundle.putString("video_type", strTemp.split(":")[0]);
					}else{
						bundle.putString("video_type", video_type);
					}
					bundle.putString("title", getResources().getString(R.string.search_video));
					bundle.putInt("manual_id", Integer.valueOf(strTemp.split(":")[1]));
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
    	    	
    	    }

		
    	});
    	
        
        /*******************
         * 產生縮圖並顯示於多執行緒
         */
        new AsyncTaskDownLoadImageView(this).execute(listTemp,layout_file_list,0,"http",video_type);

        
	}

	
	@Override
	public void executeSQLAsyncTack(HashMap hashMap, ProcessType processType) {
		// This activity is both the context and the callback, so the result comes back to
		// onSQLTaskComplete with its ProcessType.
		AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this,processType,this);
        asyncTaskSQLProcess.execute(hashMap);
	}
	
	private void setResultBack(){
		Intent resultIntent=new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("grid_column_position", grid_column_position);
		bundle.putInt("viewPagerPosition", viewPagerPosition);
		resultIntent.putExtras(bundle);
		// The caller receives result code 1 with both positions.
		setResult(1,resultIntent);
	}
	
	
}
