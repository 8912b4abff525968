/*
 * Shows the items of one playlist, given by the pl_id and pl_name extras, in a drag-sortable list
 * whose edit mode is toggled from the top bar. Each get_pl_items reply is turned into MovieItem
 * objects plus parallel arrays of type icons and pl_i_id values, and a new adapter is built from
 * them. Dropping a row at a new position sends edit_pl_item, and an edit_pl_item or del_pl_item
 * reply reloads the whole list, which keeps pl_i_id in step with the rows. The reply handler drops
 * replies older than break_http_time and shows retry or logout dialogs on server errors.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.adapter.PlayListDetialAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.customControllers.DragSortListView;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListDetialActivity extends Activity implements
												OnHttpTaskCompleted	 
{
	private TextView textViewItem;
	private Context mContext;
	private ImageView imageView2;
	private DragSortListView listviewTask;
	private long break_http_time = 0;
	/**
	 * Edit mode flag, passed to each new adapter so a reload keeps the current mode.
	 */
	private boolean is_edit= false;
	/**
	 * pl_i_id holds each row's entry id in list order; the drop listener indexes it by the dragged
	 * row's old position.
	 */
	private int pl_id, pl_i_id[];
	private String pl_name;
	private PlayListDetialAdapter playListDetialAdapter;
	
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_list_list);
		
		pl_id= getIntent().getExtras().getInt("pl_id");
		pl_name= getIntent().getExtras().getString("pl_name");
		
		mContext= this;
		
		progressDialog = new ProgressDialog(mContext); 
		// Stamps the cancel time; replies with an earlier ts are ignored.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		    	break_http_time = System.currentTimeMillis();
		    }
		});
		
		View linearLayout_Main= (View) this.findViewById(R.id.linearLayout_Main);
		
		//top bar layout
		View topLl= linearLayout_Main.findViewById(R.id.topLinearLayout);
		((ImageView) topLl.findViewById(R.id.imageView)).setImageResource(R.drawable.tool_bar_back);
		imageView2 = ((ImageView)topLl.findViewById(R.id.imageView2));
		imageView2.setImageResource(R.drawable.tool_bar_edit);
		((TextView)topLl.findViewById(R.id.mainTitle)).setText(pl_name);
		((LinearLayout)topLl.findViewById(R.id.linearLayoutLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((FrameLayout)topLl.findViewById(R.id.frameLayoutForPopup)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_edit= !is_edit;
				imageView2.setImageResource(is_edit? R.drawable.tool_bar_ok:R.drawable.tool_bar_edit);
				// Before the first list has come, the adapter made from it takes is_edit.
				if(playListDetialAdapter!=null)
				{
					playListDetialAdapter.setIsEdit(is_edit);
					playListDetialAdapter.notifyDataSetChanged();
				}
			}
		});
		
		//middle bar: item count, poster and sort icons hidden
		View movie_middle_layout= (View) linearLayout_Main.findViewById(R.id.movie_middle_layout);
		textViewItem= (TextView)movie_middle_layout.findViewById(R.id.textViewItem);
		((FrameLayout)movie_middle_layout.findViewById(R.id.frameLayoutForPoster)).setVisibility(View.INVISIBLE);
		((FrameLayout)movie_middle_layout.findViewById(R.id.frameLayoutForSort)).setVisibility(View.INVISIBLE);
		// Shows zero items until the first reply sets the real count.
		textViewItem.setText(getString(R.string.ITEM_COUNT,0));
		
		listviewTask = (DragSortListView)findViewById(R.id.listviewTask);
		// onDrop is a field initializer, so it is already set when onCreate runs.
		listviewTask.setDropListener(onDrop);
		
		send_get_pl_items();
	}
	
	private void send_get_pl_items()
	{
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "get_pl_items");
		map.put("pl_id", pl_id);
		executeHttpAsyncTack(map);
	}
	@Override
	public void onHttpTaskCompleted(JSONObject jObj, String act, long ts, final HashMap hashMapCache) throws JSONException 
	{
		try
		{   
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			// The dialog is dismissed before this check, so it closes even when the reply is
			// dropped.
			if(break_http_time > ts)
				return;
			
			// On the exception status, OK restamps break_http_time and resends the cached request
			// map, while the other button logs out.
			if(jObj.getInt("ret")== MediaStationDefine.int_http_exception_status)
			{    				
				String message= CommonClass.set_exception_status_msg(jObj.getString("msg"), (Activity)mContext);
				new AlertDialog.Builder(mContext)
						.setMessage(message)
	    				.setPositiveButton(this.getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int id) {
	    						break_http_time = System.currentTimeMillis();
	    						executeHttpAsyncTack(hashMapCache);
	    					}
	    				})
	    				.setNegativeButton(this.getResources().getString(R.string.LOGOUT),new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int id) {
	    						CommonClass.exit(mContext);
	    					}
	    				})
	    				.show();		
			}
			else
    		{
	    		if(CommonClass.booReLogin(jObj.getString("msg")))
				{
	    			new AlertDialog.Builder(mContext)
				    		.setMessage(this.getResources().getString(R.string.SERVER_LOGOUT)).setCancelable(false)
				    		.setPositiveButton(this.getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int id) {
				    				CommonClass.exit(mContext);
				    			}
				    		})
				    		.show();
				}
	    		else
	    		{
	    			if("get_pl_items".equals(act))
	    			{
		    			List<MovieItem> movieItems = new ArrayList<MovieItem>();
		    			int m_type, gp_id, m_id, file_total, ts_id;
		                 
	    				// The server's total drives every array size and loop. An items array
	    				// shorter than total throws JSONException, and then the adapter is not
	    				// replaced.
	    				int lists_total= jObj.getJSONObject("msg").getInt("total");
	    				textViewItem.setText(getString(R.string.ITEM_COUNT,lists_total));
	    				
	    				// Rebuilt on every load so positions match the new rows.
	    				pl_i_id= new int[lists_total]; 
	    				int[] img = new int[lists_total];
		                for(int i= 0; i< lists_total; i++)
		                {
		                	pl_i_id[i]=jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getInt("pl_i_id");
		                	String title= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getString("title");
		                	String poster= CommonClass.get_main_poster(jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getJSONObject("main_poster"));
		                	String group_name= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getJSONObject("group").getString("name");
		                	gp_id= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getJSONObject("group").getInt("id");
		                	m_type= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getInt("m_type");
		                	m_id= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getInt("m_id");
		                	// file_total sizes the three file arrays, one slot per file, and every
		                	// lp_time starts at 0.
		                	file_total= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getJSONArray("files").length();
		                	int[] files_f_id, files_lp_time;
		                	String[] files_path;
		                	files_f_id= new int[file_total];
		                	files_lp_time= new int[file_total];
		                	files_path= new String[file_total];
		                	for(int j=0; j< jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getJSONArray("files").length(); j++)
		                	{
		                		files_f_id[j]= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getJSONArray("files").getJSONObject(j).getInt("id");
		                		files_lp_time[j]=0;
		                		files_path[j]= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getJSONArray("files").getJSONObject(j).getString("file_path");
		                	}
		                	
		                    // Picks a type icon: 0, 1 and 2 have one each, and any other m_type
		                    // leaves img[i] at 0.
		                    switch(m_type)
		                    {
		                    case 0:
		                    	img[i]= R.drawable.post_movie;
		                    	break;
		                    case 1:
		                    	img[i]= R.drawable.post_tv_recording;
		                    	break;
		                    case 2:
		                    	img[i]= R.drawable.post_homevideo;
		                    	break;
		                    }
		                    
		                    MovieItem movieItem= new MovieItem(title, poster, group_name, m_type, gp_id, m_id, files_f_id, files_lp_time, files_path);
		                    // Type 1 items also carry ts_id, so they are built again with it;
		                    // other types never read ts_id.
		                    if(m_type==1)
		                    {
		                    	ts_id= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getInt("ts_id");
		                    	movieItem= new MovieItem(title, poster, group_name, m_type, gp_id, m_id, files_f_id, files_lp_time, files_path, ts_id);
		                    }
		    				movieItems.add(movieItem);
		    				
		                }
		                
	                	// A fresh adapter on each load, with the current is_edit; it also receives
	                	// this activity and the progress dialog.
	                	playListDetialAdapter = new PlayListDetialAdapter(mContext, is_edit, movieItems, img, pl_i_id, this, progressDialog);
	                	listviewTask.setAdapter(playListDetialAdapter);
	    			}
	    			else if("del_pl_item".equals(act)||"edit_pl_item".equals(act))
	    			{
	    				// Any reorder or removal reloads the list, so rows, count and pl_i_id
	    				// follow the server's new order.
	    				send_get_pl_items();
	    			}
	    		}
    		}
		
		}
		catch(JSONException e) 
		{
			// Tagged with act to show which reply failed to parse.
			Log.e(act+"  PlayListDetial JSON", e.getMessage());
		}
	}

	@Override
	public void executeHttpAsyncTack(HashMap map) {
		AsyncTaskHttpPost asyncTaskHttpPost= new AsyncTaskHttpPost(this, this);
        asyncTaskHttpPost.execute(map); 
	}
	
	/**
	 * Sends the dragged entry's pl_i_id and the target position as order, without showing the
	 * progress dialog. For example, dragging row 0 to row 2 sends pl_i_id[0] with order 2, and a
	 * drop at the same position sends nothing.
	 */
	DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				HashMap map = new HashMap();
				map.put("url", "index");
				map.put("act", "edit_pl_item");
				map.put("pl_i_id", pl_i_id[from]);
				map.put("order", to);
				executeHttpAsyncTack(map);
			}
		}
	};
}
