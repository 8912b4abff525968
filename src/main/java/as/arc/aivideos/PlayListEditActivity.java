/*
 * Lets the user choose which files belong to the play-list entry given by the pl_i_id extra.
 * onCreate wires the toolbar and list, then posts a get_pl_item request. Its reply in
 * onHttpTaskCompleted fills the parallel path, selected and f_id arrays and binds them to a
 * MutiSelectAdapter. Taps flip entries in the same selected array the adapter holds, and the OK
 * area posts edit_pl_item with the chosen ids; that reply closes the activity. Replies are dropped
 * when break_http_time, set on cancel or retry, is later than the reply's update_time.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.MutiSelectAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListEditActivity extends Activity implements OnHttpTaskCompleted
{
	private Context mContext;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Milliseconds of the last cancel or retry; a reply whose update_time is earlier is ignored,
	 * and the starting value 0 lets every reply through until then.
	 */
	private long break_http_time=0;
	
	//video list
	private ListView listView;
	private MutiSelectAdapter mutiSelectAdapter;

	/**
	 * path, selected and f_id are parallel arrays (index i describes one file) and stay null until
	 * the get_pl_item reply arrives.
	 */
	private String[] path;
	private boolean[] selected;
	private int[] f_id;
	private int pl_i_id;
	private String files;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_play_list_edit);

		mContext=this;
		
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) 
			{
				// Marking the cancel time makes onHttpTaskCompleted discard the reply of the
				// request still in flight.
				break_http_time=System.currentTimeMillis();
			}	
	    });
		
		// The launching intent must carry extras, otherwise getExtras() is null; with extras
		// present but no pl_i_id key, getInt gives 0.
		pl_i_id=getIntent().getExtras().getInt("pl_i_id");
		
    	//title
		View view=findViewById(R.id.RelativeLayout_Main).findViewById(R.id.topLinearLayout);

	    ImageView imageView=(ImageView)view.findViewById(R.id.imageView);
	    imageView.setImageResource(R.drawable.tool_bar_back);
		
		TextView mainTitle=(TextView)view.findViewById(R.id.mainTitle);
		mainTitle.setText(R.string.SELECT_FILES);

		LinearLayout linearLayoutLeft=(LinearLayout)view.findViewById(R.id.linearLayoutLeft);
		linearLayoutLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				finish();
			}
		});
		
		ImageView rightImageView=(ImageView)view.findViewById(R.id.imageView2);
		rightImageView.setImageResource(R.drawable.tool_bar_ok);
		
		FrameLayout frameLayoutForPopup=(FrameLayout)view.findViewById(R.id.frameLayoutForPopup);
		frameLayoutForPopup.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				boolean none=true;
				// The ids of the ticked files are appended as "id," after "[", so ticked ids 4 and
				// 9 give "[4,9," before CommonClass.getBrackets handles the string.
				files="[";
				
				// f_id and selected are only set once the get_pl_item reply has been handled;
				// before that nothing is selected.
				for(int i=0; f_id!=null && i<f_id.length; i++)
				{
					if(selected[i])
					{
						none=false;
						files+=f_id[i]+",";
					}
				}
				
				// none stays true when no entry is ticked or the list has not loaded yet, so only
				// a toast is shown and no request is sent.
				if(none)//none
				{
					Toast.makeText(mContext, mContext.getString(R.string.LEAST_SELECT_ONE), Toast.LENGTH_SHORT).show();
				}
				else
				{
					files=CommonClass.getBrackets(files);
					
					progressDialog.setMessage(mContext.getString(R.string.loading));
					progressDialog.show();
					
					// The edit_pl_item reply is handled in onHttpTaskCompleted, which finishes the
					// activity.
					HashMap hm_push = new HashMap();
					hm_push.put("url", "index");
					hm_push.put("act", "edit_pl_item");
					hm_push.put("pl_i_id", pl_i_id);
					hm_push.put("files", files);
					executeHttpAsyncTack(hm_push);
				}
			}
	    });
		
		listView=(ListView)this.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A single file can be ticked but not unticked; with more than one entry any file
				// toggles.
				if(selected.length>1 || !selected[position])
				{
					// The change is made in place in the array the adapter was built with, so
					// notifyDataSetChanged is enough to redraw the tick.
					selected[position] = selected[position] ?
							false : true;
					mutiSelectAdapter.notifyDataSetChanged();
				}
           }
		});
		
		//http
		HashMap hmPara = new HashMap();
		// Initial fetch of the entry's files; the list stays empty until the reply fills the
		// arrays.
		hmPara.put("url", "index");
		hmPara.put("act", "get_pl_item");
		hmPara.put("pl_i_id", pl_i_id);
		executeHttpAsyncTack(hmPara);
	}
	
	public void onHttpTaskCompleted(JSONObject result, String act, long update_time, HashMap hashMapCache) throws JSONException 
	{				
		try
		{	
			// The dialog is dismissed for every reply, including replies that are then discarded
			// as stale.
			if(progressDialog!=null &&progressDialog.isShowing()) 
			{		    	
		    	progressDialog.dismiss();  
		    }
			
			//有網路異動cancel
			if(break_http_time <= update_time)
 			{			
				// On the exception status the user can resend the cached parameters of the failed
				// request or log out.
				if(result.getInt("ret")==MediaStationDefine.int_http_exception_status)
				{
					String str = CommonClass.set_exception_status_msg(result.getString("msg"), (Activity) mContext);
					new AlertDialog.Builder(mContext).setMessage(str)
		  			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int id) {
		  		    		// Marking the time before resending makes replies to requests started
		  		    		// earlier count as stale.
		  		    		break_http_time=System.currentTimeMillis();
		  					executeHttpAsyncTack(hashMapCache);
		  				}
		  			})
		  			.setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int which) {
		  					CommonClass.exit(mContext);	  					
		  				}
		  			}).show();
				}
				else if(CommonClass.booReLogin(result.getString("msg")))//other place logged in this acct.
	  			{
					new AlertDialog.Builder(mContext).setMessage(getResources().getString(R.string.SERVER_LOGOUT))
		  			.setCancelable(false)
		  			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int id) {
							CommonClass.exit(mContext);
		  				}
		  			}).show();
	  			}
				else if("get_pl_item".equals(act))
				{
					// Each array gets the length of msg.files; for example, three files give three
					// entries, with file_path, selected and id taken from the same index of that
					// JSON array.
					path=new String[result.getJSONObject("msg").getJSONArray("files").length()];
					selected=new boolean[result.getJSONObject("msg").getJSONArray("files").length()];
					f_id=new int[result.getJSONObject("msg").getJSONArray("files").length()];

					for(int i=0; i<path.length; i++)
					{
						path[i]=result.getJSONObject("msg").getJSONArray("files").getJSONObject(i).getString("file_path");
						selected[i]=result.getJSONObject("msg").getJSONArray("files").getJSONObject(i).getBoolean("selected");
						f_id[i]=result.getJSONObject("msg").getJSONArray("files").getJSONObject(i).getInt("id");
					}
					
					mutiSelectAdapter=new MutiSelectAdapter(mContext, path, selected);
					listView.setAdapter(mutiSelectAdapter);
				}
				else if("edit_pl_item".equals(act))
				{
					finish();
				}
 			} 
		}
		catch (JSONException e) {
			// A missing key only gets logged here; if it happens inside the loop, the arrays stay
			// partly filled and no adapter is set.
			Log.e(act+"  PlayListEdit JSON",e.getMessage());
		}
	}

	public void executeHttpAsyncTack(HashMap hmPara)
	{
		// A new task is made on each call because an AsyncTask instance can be executed only once.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.execute(hmPara);
	}

}
