/*
 * Lets the user put one media item, given by the gp_id and m_id extras, into playlists or take it
 * out, and also create new playlists. Every server call goes through executeHttpAsyncTack, and its
 * reply comes back in onHttpTaskCompleted, which branches on act. Some replies start the next
 * request, so work runs as chains: get_pls for all playlists then get_pls filtered, or
 * get_pl_items then del_pl_item. The parallel arrays pls_name, pls_id and pls_select, plus
 * pl_items_map, are the state these replies share, and the list adapter is rebuilt or refreshed
 * from them. Cancelling the progress dialog stamps break_http_time, and replies whose ts is before
 * that moment are ignored.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.MutiSelectAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListAddActivity extends Activity implements
												OnHttpTaskCompleted 
{
	/**
	 * gp_id and m_id identify the item being filed; temp_pls_index is the suffix number setName
	 * tries next.
	 */
	private int gp_id, m_id, temp_pls_index;
	private EditText edit_new;
	/**
	 * True while the next get_pls should fetch every playlist, false while it should ask only for
	 * those holding gp_id and m_id; the get_pls reply flips it, so one refresh is two requests.
	 */
	private boolean booGetPlsAll= true;
	private Context mContext;
	private ListView listViewPls;
	/**
	 * Starts empty so setName can loop over it before the first playlist list arrives.
	 */
	private String[] pls_name= new String[0];
	private String temp_pls_name;
	/**
	 * pls_id lines up with pls_name; pls_id_added holds the pl_ids from the filtered get_pls
	 * reply.
	 */
	private Integer[] pls_id, pls_id_added;
	/**
	 * Time of the last dialog cancel or retry; replies carrying an earlier ts are dropped.
	 */
	private long break_http_time = 0;
	/**
	 * Indexed like pls_name and pls_id: true when that playlist already holds the item.
	 */
	private boolean[] pls_select;
	private MutiSelectAdapter mutiSelectAdapter;
	/**
	 * Maps a pl_id to this item's pl_i_id inside that playlist; get_pl_items fills it and the
	 * del_pl_item reply reads it to know which row to unmark.
	 */
	private HashMap pl_items_map;
	
	private ProgressDialog progressDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_play_list_search);  
        
        mContext= this;
        
        progressDialog = new ProgressDialog(mContext); 
		// The listener only stamps the time; onHttpTaskCompleted compares it with each reply's ts.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		    	break_http_time = System.currentTimeMillis();
		    }
		});
        
        gp_id= getIntent().getExtras().getInt("gp_id");
        m_id= getIntent().getExtras().getInt("m_id");
        
        //top bar layout
		View topLl= this.findViewById(R.id.RelativeLayout_Main).findViewById(R.id.topLinearLayout);
		((ImageView) topLl.findViewById(R.id.imageView)).setImageResource(R.drawable.tool_bar_back);
		((TextView)topLl.findViewById(R.id.mainTitle)).setText(R.string.ADD_TO_PLAYLIST);
		((LinearLayout)topLl.findViewById(R.id.linearLayoutLeft)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((FrameLayout)topLl.findViewById(R.id.frameLayoutForPopup)).setVisibility(View.INVISIBLE);
		
		((ImageView) findViewById(R.id.img_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input sends nothing.
				if(!"".equals(edit_new.getText().toString().trim()))
				{
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.show();
					
					temp_pls_name=edit_new.getText().toString(); 
					// The suffix search restarts at 1, so a first clash on "A" gives "A(1)".
					temp_pls_index= 1;
					
					HashMap map = new HashMap();
					map.put("url", "index");
					map.put("act", "add_pl");
					// setName must run after temp_pls_name and temp_pls_index are set, since it
					// reads and rewrites both.
					map.put("name", setName());
					executeHttpAsyncTack(map);
				}	
			}
		});
		edit_new= (EditText) findViewById(R.id.edit_new);
		listViewPls= (ListView) findViewById(R.id.listViewPls);
		listViewPls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// An unmarked playlist gets the item added directly. A marked one first needs the
				// item's pl_i_id, so this fetches that playlist's items and the reply issues the
				// delete.
				if(!pls_select[position])
				{	
					send_add_pl_item(pls_id[position]);
				}
				else
				{
					send_get_pl_items(pls_id[position]);
				}
			}
		});
		
		pl_items_map= new HashMap();
		send_get_pls();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	private void send_add_pl_item(int pl_id)
	{
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "add_pl_item");
		map.put("pl_id", pl_id);
		map.put("gp_id", gp_id);
		map.put("m_id", m_id);
		executeHttpAsyncTack(map);
	}
	
	/**
	 * pl_i_id is the item's entry id inside a playlist, not the playlist id; it comes from a
	 * get_pl_items reply.
	 */
	private void send_del_pl_item(int pl_i_id)
	{
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "del_pl_item");
		map.put("pl_i_id", pl_i_id);
		executeHttpAsyncTack(map);
	}
	
	// appends "(n)" to the new name until no existing playlist has it
	private String setName()
	{
		// With existing names "A" and "A(1)" and input "A": "A" matches, so it becomes "A(1)".
		// That also matches and ends with "(1)", so the suffix is stripped and the index bumped,
		// giving "A(2)". Each change restarts the scan through recursion. Until a get_pls has
		// filled pls_name, the name is taken as typed.
		for(String str: pls_name)
		{
			if(temp_pls_name.equals(str)) 
			{
				if(temp_pls_name.endsWith("("+temp_pls_index+")"))
				{
					temp_pls_name= temp_pls_name.replace("("+temp_pls_index+")", "");
					temp_pls_index++;
				}
				temp_pls_name += "("+temp_pls_index+")";
				setName();
			}
		}
		return temp_pls_name;
	}
	
	private void send_get_pls()
	{
		// Sends the full or the filtered form depending on booGetPlsAll; only the filtered form
		// carries gp_id and m_id.
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "get_pls");
		if(!booGetPlsAll)
		{
			map.put("gp_id", gp_id);
			map.put("m_id", m_id);
		}
		executeHttpAsyncTack(map);
	}
	private void send_get_pl_items(int pl_id)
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
			// Dismissed first, so the dialog closes even for a reply that is then dropped as
			// stale.
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			
        	if(break_http_time > ts)
        		return;
			
			// On the exception status the user can retry or log out. OK restamps break_http_time
			// and resends the cached request map.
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
	    			if("get_pls".equals(act))
	    			{
	    				if(booGetPlsAll)
	    				{
	    					// First pass: all three arrays are rebuilt at the server's total with
	    					// no playlist marked, then the filtered list is requested. For
	    					// example, total 3 gives three unmarked rows until the second reply
	    					// marks some.
	    					pls_name= new String[jObj.getJSONObject("msg").getInt("total")];
		    				pls_id= new Integer[jObj.getJSONObject("msg").getInt("total")];
		    				pls_select= new boolean[jObj.getJSONObject("msg").getInt("total")];
		    				for(int i=0;i<pls_name.length;i++)
		    				{
		    					pls_name[i]= jObj.getJSONObject("msg").getJSONArray("lists").getJSONObject(i).getString("name");
		    					pls_id[i]= jObj.getJSONObject("msg").getJSONArray("lists").getJSONObject(i).getInt("pl_id");
		    					pls_select[i]=false;
		    				}
		    				booGetPlsAll=false;
		    				send_get_pls();
	    				}
	    				else
	    				{
	    					// Second pass: the flag is reset so the next refresh starts over, and
	    					// each playlist whose pl_id appears in the filtered list is marked; a
	    					// pl_id not in pls_id marks nothing.
	    					booGetPlsAll=true;
	    					pls_id_added= new Integer[jObj.getJSONObject("msg").getInt("total")];
	    					for(int j=0; j<jObj.getJSONObject("msg").getInt("total"); j++)
	    					{
		    					for(int i=0; i< pls_id.length; i++) 
		    					{
		    						if(pls_id[i]== jObj.getJSONObject("msg").getJSONArray("lists").getJSONObject(j).getInt("pl_id"))
		    						{
		    							pls_select[i]=true;
		    						}
		    					}
		    					pls_id_added[j]= jObj.getJSONObject("msg").getJSONArray("lists").getJSONObject(j).getInt("pl_id");
	    					}
	    				}
	    				
	    				// Runs after both passes, so the list first shows with no marks, then
	    				// again with them.
	    				mutiSelectAdapter= new MutiSelectAdapter(mContext, pls_name, pls_select);
	    				listViewPls.setAdapter(mutiSelectAdapter);
	    			}
	    			else if("add_pl".equals(act))
	    			{
	    				edit_new.setText("");
	    				// With booGetPlsAll true this reloads all playlists and then the marks, so
	    				// the new playlist gets its own row.
	    				send_get_pls();
	    			}
	    			else if("add_pl_item".equals(act))
	    			{
	    				for(int i=0; i<pls_id.length; i++)
	    				{
	    					// The request's pl_id is read back from the cached map and compared by
	    					// value with equals.
	    					if(pls_id[i].equals(Integer.valueOf(hashMapCache.get("pl_id").toString())))
	    					{
	    						pls_select[i]=true;
	    						break;
	    					}
	    				}
	    				mutiSelectAdapter.notifyDataSetChanged();
	    			}
	    			else if("del_pl_item".equals(act))
	    			{
	    				for (int i=0; i<pls_id.length ;i++)
	    				{
	    					// Finds the playlist whose stored pl_i_id matches the one just
	    					// deleted; Integer.equals compares values.
	    					if(hashMapCache.get("pl_i_id").equals(pl_items_map.get(pls_id[i])))
	    					{
	    						pls_select[i]=false;
	    						break;
	    					}
	    				}
	    				mutiSelectAdapter.notifyDataSetChanged();
	    			}
	    			else if("get_pl_items".equals(act))
	    			{
	    				for(int i=0; i< jObj.getJSONObject("msg").getInt("total"); i++)
	    				{
	    					// Only the first item with this m_id is deleted. If none matches,
	    					// nothing is sent and the mark stays.
	    					if(jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getInt("m_id")== m_id)
	    					{
	    						int pl_i_id= jObj.getJSONObject("msg").getJSONArray("items").getJSONObject(i).getInt("pl_i_id");
	    						// Stored before the delete goes out, so the del_pl_item reply can
	    						// map back to the playlist.
	    						pl_items_map.put((int)hashMapCache.get("pl_id"), pl_i_id );
	    						send_del_pl_item(pl_i_id);
	    						break;
	    					}
	    				}
	    			}
    			}
    		}
		}
		catch(JSONException e) 
		{
			// A malformed reply is only logged, and the rest of that reply's handling is skipped.
			Log.e("PlayListSearch JSON", e.getMessage());
		}
	}
	@Override
	public void executeHttpAsyncTack(HashMap map) {
		// A new task per request, with this activity passed as the callback target.
		AsyncTaskHttpPost asyncTaskHttpPost= new AsyncTaskHttpPost(this, this);
        asyncTaskHttpPost.execute(map); 
	}
}
