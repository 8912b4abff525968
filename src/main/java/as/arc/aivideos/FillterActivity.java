/*
 * Runs a filter screen with six collapsible panels, in the order year, genre, disector, writer,
 * actor and country, each with a header text that holds that panel's current selection. The
 * starting values come from the launching intent, or from the saved state after recreation, and
 * are written into those header texts. Two async SQL tasks load distinct years and countries from
 * the movie table, and onSQLTaskComplete turns each result into a checkable list, autocomplete
 * suggestions and listeners for its panel. Tapping a header expands that panel to full size and
 * hides the rest, and tapping again restores them all. On leaving, the six header texts go back to
 * the caller as result extras.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.FillterCheckItemAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.CheckTextViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FillterActivity extends Activity implements TopLayoutOnClick,OnSQLTaskComplete{

	 /**
	  * Outer wrapper of each panel, indexed 0 to 5 in the same order as the bundle keys; resized
	  * to show, hide or expand a panel.
	  */
	 private LinearLayout[] arrBottomLinearLayout;
	 /**
	  * Inner panel found inside the wrapper of the same index; holds the header views, the list
	  * and the autocomplete field.
	  */
	 private LinearLayout[] arrLinearLayout;
	 /**
	  * One adapter slot per panel, but only slots 0 (year) and 5 (country) are filled, in
	  * onSQLTaskComplete.
	  */
	 private FillterCheckItemAdapter[] arrFillterCheckItemAdapter;
	 /**
	  * Selection strings read at creation, indexed like the panels; later changes live in the
	  * header TextViews, not here.
	  */
	 private String[] arrStrBundleValue;
	 /**
	  * Index of the expanded panel, or -1 while all panels are shown at normal size.
	  */
	 private int intClickPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fillter);
		
		TextView textViewTitle;
		
		textViewTitle = (TextView) findViewById(R.id.relativeLayout).findViewById(R.id.topLinearLayout).findViewById(R.id.mainTitle);
		
		//set bundle key value
		arrStrBundleValue = new String[]{"","","","","",""};
		
		// On first launch the values come from the intent extras; after recreation they come from
		// the keys written by onSaveInstanceState.
		if(savedInstanceState == null){
	        Bundle extras = getIntent().getExtras();
	        arrStrBundleValue[0] = extras.getString("VIDEO_FILLTER_YEAR");
	        arrStrBundleValue[1] = extras.getString("VIDEO_FILLTER_GENRE");
	        arrStrBundleValue[2] = extras.getString("VIDEO_FILLTER_DISECTOR");
	        arrStrBundleValue[3] = extras.getString("VIDEO_FILLTER_WRITER");
	        arrStrBundleValue[4] = extras.getString("VIDEO_FILLTER_ACTOR");
	        arrStrBundleValue[5] = extras.getString("VIDEO_FILLTER_COUNTRY");
	    } else {
	    	arrStrBundleValue[0] = savedInstanceState.getString("VIDEO_FILLTER_YEAR");
	    	arrStrBundleValue[1] = savedInstanceState.getString("VIDEO_FILLTER_GENRE");
	    	arrStrBundleValue[2] = savedInstanceState.getString("VIDEO_FILLTER_DISECTOR");
	    	arrStrBundleValue[3] = savedInstanceState.getString("VIDEO_FILLTER_WRITER");
	    	arrStrBundleValue[4] = savedInstanceState.getString("VIDEO_FILLTER_ACTOR");
	    	arrStrBundleValue[5] = savedInstanceState.getString("VIDEO_FILLTER_COUNTRY");
	    }
		
		// Array order must match the key order above, since every other array here is indexed the
		// same way.
		arrBottomLinearLayout = new LinearLayout[]{(LinearLayout)findViewById(R.id.bottomLinearLayout1),
												   (LinearLayout)findViewById(R.id.bottomLinearLayout2),
												   (LinearLayout)findViewById(R.id.bottomLinearLayout3),
												   (LinearLayout)findViewById(R.id.bottomLinearLayout4),
												   (LinearLayout)findViewById(R.id.bottomLinearLayout5),
												   (LinearLayout)findViewById(R.id.bottomLinearLayout6)};
		
		arrLinearLayout = new LinearLayout[]{(LinearLayout)arrBottomLinearLayout[0].findViewById(R.id.video_fillter_year),
											 (LinearLayout)arrBottomLinearLayout[1].findViewById(R.id.video_fillter_genre),
											 (LinearLayout)arrBottomLinearLayout[2].findViewById(R.id.video_fillter_disector),
				 						 	 (LinearLayout)arrBottomLinearLayout[3].findViewById(R.id.video_fillter_writer),
											 (LinearLayout)arrBottomLinearLayout[4].findViewById(R.id.video_fillter_actor),
											 (LinearLayout)arrBottomLinearLayout[5].findViewById(R.id.video_fillter_country)};
		// The header count views hold the live selection: setResultBack and onSaveInstanceState
		// read it back from here.
		for(int i=0; i<arrLinearLayout.length; i++)
			((TextView)arrLinearLayout[i].findViewById(R.id.headerTextViewCount)).setText(arrStrBundleValue[i]);
		
		((TextView)arrLinearLayout[0].findViewById(R.id.headerTextView)).setTextColor(getResources().getColorStateList(R.color.movie_textview_backcolor));
		((TextView)arrLinearLayout[1].findViewById(R.id.headerTextView)).setTextColor(getResources().getColorStateList(R.color.tvseries_textview_backcolor));
		((TextView)arrLinearLayout[2].findViewById(R.id.headerTextView)).setTextColor(getResources().getColorStateList(R.color.home_video_textview_backcolor));
		((TextView)arrLinearLayout[3].findViewById(R.id.headerTextView)).setTextColor(getResources().getColorStateList(R.color.record_textview_backcolor));
		((TextView)arrLinearLayout[4].findViewById(R.id.headerTextView)).setTextColor(getResources().getColorStateList(R.color.actor_textview_backcolor));
		((TextView)arrLinearLayout[5].findViewById(R.id.headerTextView)).setTextColor(getResources().getColorStateList(R.color.country_textview_backcolor));
		

		((ImageView)arrLinearLayout[0].findViewById(R.id.headerImageView)).setBackgroundResource(R.drawable.dock_item_layout_movie_state);
		((ImageView)arrLinearLayout[1].findViewById(R.id.headerImageView)).setBackgroundResource(R.drawable.dock_item_layout_tvseries_state);
		((ImageView)arrLinearLayout[2].findViewById(R.id.headerImageView)).setBackgroundResource(R.drawable.dock_item_layout_home_video_state);
		((ImageView)arrLinearLayout[3].findViewById(R.id.headerImageView)).setBackgroundResource(R.drawable.dock_item_layout_record_state);
		((ImageView)arrLinearLayout[4].findViewById(R.id.headerImageView)).setBackgroundResource(R.drawable.dock_item_layout_actor_state);
		((ImageView)arrLinearLayout[5].findViewById(R.id.headerImageView)).setBackgroundResource(R.drawable.dock_item_layout_country_state);
		
		// Stays empty until the async results arrive, so the listeners that use an adapter are set
		// up only then.
		arrFillterCheckItemAdapter = new FillterCheckItemAdapter[6];
		
		//get year data
		HashMap hashMapValues = new HashMap();
		// The table name is passed to AsyncTaskSQLProcess inside the map.
		hashMapValues.put("dataTable", "movie");

		// Returns at once; the result reaches onSQLTaskComplete later, and the two tasks may
		// finish in either order because each fills only its own slot.
		executeSQLAsyncTack(hashMapValues,ProcessType.get_distinct_movie_year);
		
		//get distinct country
		hashMapValues = new HashMap();
		hashMapValues.put("dataTable", "movie");

		executeSQLAsyncTack(hashMapValues,ProcessType.get_distinct_movie_country);
		
	}
	
	/**
	 * Toggles between one expanded panel and all panels shown. For example, with nothing expanded,
	 * tapping the genre header makes wrapper 1 MATCH_PARENT, shrinks wrappers 0 and 2 to 5 to 0x0
	 * and sets intClickPosition to 1. The next header tap takes the else branch for every i.
	 */
	public void fillterHeaderOnClick(View view) {
		
		// Snapshot taken because intClickPosition changes inside the loop; without it, the
		// iterations after the tapped one would take the wrong branch.
		int tempPosition = intClickPosition;
		
		for(int i=0; i<arrLinearLayout.length; i++){

	    	if(tempPosition == -1){
				// The tapped view is matched by comparing it with each panel's header layout.
				if(view.equals(arrBottomLinearLayout[i].findViewById(R.id.itemTopLinearLayout))){
	    			arrBottomLinearLayout[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    			((LinearLayout)arrLinearLayout[i].findViewById(R.id.itemLinearLayout)).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    			intClickPosition = i;
	    		}else{
	    			arrBottomLinearLayout[i].setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	    		}		    		
	    	}else{
	    		// While a panel is expanded only its header is visible, so the tapped view is the
	    		// expanded panel's header, and its item area is shrunk back to 0x0.
	    		if(view.equals(arrBottomLinearLayout[i].findViewById(R.id.itemTopLinearLayout))){
	    			arrBottomLinearLayout[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    			((LinearLayout)arrLinearLayout[i].findViewById(R.id.itemLinearLayout)).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	    			// Hides the keyboard and drops focus from the search field, so typing does not
	    			// continue into a collapsed panel.
	    			InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    			((AutoCompleteTextView)arrLinearLayout[i].findViewById(R.id.autoCompleteTextView)).clearFocus();
	    			
	    		}else{
	    			arrBottomLinearLayout[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    		}		 
	    		
				// Padding is reapplied to every wrapper as each one returns to normal size.
				arrBottomLinearLayout[i].setPadding(0, 15, 0, 0);
	    		intClickPosition = -1;
	    	}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fillter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed but does nothing; other items go to the default handling.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void leftImageOnclick(View view) {
		// The result must be set before finish so the caller receives the current selections.
		setResultBack();
		finish();		
	}

	@Override
	public void rightImageOnclick(View view) {
		
	}

	@Override
	public void onSQLTaskComplete(Object result, ProcessType processType) {
		switch (processType){
			case get_distinct_movie_year:
				// Converts the raw task result into the distinct values shown as list rows and
				// suggestions.
				String[] tempArrStr = CommonClass.getFillterArrayString(result);				
				List<CheckTextViewItem> lisItem = new ArrayList<CheckTextViewItem>();
				for (String str : tempArrStr){
					CheckTextViewItem checkTextViewItem = new CheckTextViewItem(str);
					// A row starts checked when CommonClass.isStringInArrayByComma finds it in the
					// incoming year selection.
					if(CommonClass.isStringInArrayByComma(arrStrBundleValue[0], str)) checkTextViewItem.checked = true;
					lisItem.add(checkTextViewItem);
				}		
				
				 ((TextView)arrLinearLayout[0].findViewById(R.id.headerTextViewCount)).setText(arrStrBundleValue[0]);
				 // The adapter is also given the panel's outer wrapper.
				 FillterCheckItemAdapter checkItemAdapter = new FillterCheckItemAdapter(this,lisItem,arrBottomLinearLayout[0]);
				 ((ListView)arrLinearLayout[0].findViewById(R.id.listView)).setAdapter(checkItemAdapter);
				 arrFillterCheckItemAdapter[0] = checkItemAdapter;
				 
				 //set autoCompleteTextView
				 AutoCompleteTextView autoComplete = (AutoCompleteTextView) arrLinearLayout[0].findViewById(R.id.autoCompleteTextView);
			     // Suggestions use the same strings as the list rows.
			     ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tempArrStr);
			     autoComplete.setAdapter(stringArrayAdapter);
			     	
			     //set listener
			     setListeners(0);
				break;

			// Same steps as the year case, using index 5 and the country selection.
			case get_distinct_movie_country:
				String[] tempArrStr1 = CommonClass.getFillterArrayString(result);				
				List<CheckTextViewItem> lisItem1 = new ArrayList<CheckTextViewItem>();
				for (String str : tempArrStr1){
					CheckTextViewItem checkTextViewItem = new CheckTextViewItem(str);
					if(CommonClass.isStringInArrayByComma(arrStrBundleValue[5], str)) checkTextViewItem.checked = true;
					lisItem1.add(checkTextViewItem);
				}		
				
				 ((TextView)arrLinearLayout[5].findViewById(R.id.headerTextViewCount)).setText(arrStrBundleValue[5]);
				 FillterCheckItemAdapter checkItemAdapter1 = new FillterCheckItemAdapter(this,lisItem1,arrBottomLinearLayout[5]);
				 ((ListView)arrLinearLayout[5].findViewById(R.id.listView)).setAdapter(checkItemAdapter1);
				 arrFillterCheckItemAdapter[5] = checkItemAdapter1;
				 
				 //set autoCompleteTextView
				 AutoCompleteTextView autoComplete1 = (AutoCompleteTextView) arrLinearLayout[5].findViewById(R.id.autoCompleteTextView);
			     ArrayAdapter<String> stringArrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tempArrStr1);
			     autoComplete1.setAdapter(stringArrayAdapter1);
			     	
			     //set listener
			     setListeners(5);
				break;

			// Any other process type is ignored.
			default:
				break;
		}
		
	}
	
	/**
	 * Wires the search clear icon, the header clear icon and the search text watcher for one
	 * panel. It must run after arrFillterCheckItemAdapter[position] is set, because two of the
	 * listeners call that adapter.
	 */
	private void setListeners(final int position){
		
		//set listeners
		((ImageView) arrLinearLayout[position].findViewById(R.id.imageViewClear)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((AutoCompleteTextView) arrLinearLayout[position].findViewById(R.id.autoCompleteTextView)).setText("");				
			}});
		
		
		((ImageView) arrLinearLayout[position].findViewById(R.id.headerImageViewClear)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((TextView)arrBottomLinearLayout[position].findViewById(R.id.headerTextViewCount)).setText("");
				arrFillterCheckItemAdapter[position].clear();
			}}); 
		
		((AutoCompleteTextView) arrLinearLayout[position].findViewById(R.id.autoCompleteTextView)).addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {	
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
				// Filters the list again on every edit, using the full current text.
				arrFillterCheckItemAdapter[position].filter(s.toString());					
			}});
		
	}
	
	@Override
	public void executeSQLAsyncTack(HashMap mapValues, ProcessType valueProcessType){
		// A new task is built for each call because an AsyncTask instance can execute only once;
		// this activity receives the result callback.
		AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(FillterActivity.this,valueProcessType,this);
		asyncTaskSQLProcess.execute(mapValues);
    }

	@Override
	public void onBackPressed() {		
		// Set before super, which finishes the activity.
		setResultBack();
	   super.onBackPressed();
	}
	
	/**
	 * Packs the six header texts into the result under the keys onCreate reads. The result code is
	 * RESULT_CANCELED even though it carries the data, so the caller has to read the extras
	 * whatever the code.
	 */
	private void setResultBack(){
		Intent returnIntent = new Intent();
		Bundle extras = new Bundle();
		
		extras.putString("VIDEO_FILLTER_YEAR", ((TextView)arrLinearLayout[0].findViewById(R.id.headerTextViewCount)).getText().toString());
		extras.putString("VIDEO_FILLTER_GENRE", ((TextView)arrLinearLayout[1].findViewById(R.id.headerTextViewCount)).getText().toString());
		extras.putString("VIDEO_FILLTER_DISECTOR", ((TextView)arrLinearLayout[2].findViewById(R.id.headerTextViewCount)).getText().toString());
		extras.putString("VIDEO_FILLTER_WRITER", ((TextView)arrLinearLayout[3].findViewById(R.id.headerTextViewCount)).getText().toString());
		extras.putString("VIDEO_FILLTER_ACTOR", ((TextView)arrLinearLayout[4].findViewById(R.id.headerTextViewCount)).getText().toString());
		extras.putString("VIDEO_FILLTER_COUNTRY", ((TextView)arrLinearLayout[5].findViewById(R.id.headerTextViewCount)).getText().toString());
		
		returnIntent.putExtras(extras);
		setResult(RESULT_CANCELED,returnIntent);   
	}
	
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   // Written under the same keys onCreate reads when savedInstanceState is not null.
	   outState.putString("VIDEO_FILLTER_YEAR", ((TextView)arrLinearLayout[0].findViewById(R.id.headerTextViewCount)).getText().toString());
	   outState.putString("VIDEO_FILLTER_GENRE", ((TextView)arrLinearLayout[1].findViewById(R.id.headerTextViewCount)).getText().toString());
	   outState.putString("VIDEO_FILLTER_DISECTOR", ((TextView)arrLinearLayout[2].findViewById(R.id.headerTextViewCount)).getText().toString());
	   outState.putString("VIDEO_FILLTER_WRITER", ((TextView)arrLinearLayout[3].findViewById(R.id.headerTextViewCount)).getText().toString());
	   outState.putString("VIDEO_FILLTER_ACTOR", ((TextView)arrLinearLayout[4].findViewById(R.id.headerTextViewCount)).getText().toString());
	   outState.putString("VIDEO_FILLTER_COUNTRY", ((TextView)arrLinearLayout[5].findViewById(R.id.headerTextViewCount)).getText().toString());
	  }
}
