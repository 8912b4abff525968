/*
 * Fills the login screen's server list with each server's name and a display description. In edit
 * mode each row also shows a delete icon. Tapping it asks for confirmation, then queues a
 * delete_user SQL task keyed by that server's description as host. setSender must be called before
 * any deletion is confirmed, because the OK handler calls the sender directly.
 */
package as.arc.aivideos.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.login_phase.LoginMainActivity;
import as.arc.aivideos.login_phase.Server;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerListAdapter extends BaseAdapter {

	  private LayoutInflater mInflater;
	  private ArrayList<Server> serverList;
      private LoginMainActivity sender;
	  Rect rect;
	  private Context mContext;
	  /**
	   * Chosen at construction and never changed here; it decides whether delete icons appear.
	   */
	  private boolean bEditMode;
	  
	  public ServerListAdapter(Context context, ArrayList<Server> results, boolean bEditMode) {
	    serverList = results;
	    mInflater = LayoutInflater.from(context);
	    mContext = context;
	    this.bEditMode = bEditMode;
	  }
	  
	  public void setSender(LoginMainActivity sender) {
		  this.sender = sender;
	  }
	  
	  public int getCount() {
		    return serverList.size();
		  }

	  /**
	   * Every row reports a null item and id 0, so callers needing a Server must read the list
	   * they supplied.
	   */
	  public Object getItem(int position) {
		    return null;
		  }

	  public long getItemId(int position) {
		    return 0;
		  }

	  @Override
	  public View getView(final int position, View view, ViewGroup parent) 
	  {
		  // No view holder is used, so the child views are looked up on every call.
		  if (view == null) 
		  {
			  view = mInflater.inflate(R.layout.login_main_item, parent, false);
		  }

	      TextView server_name = (TextView) view.findViewById(R.id.server_name);
	      server_name.setText(serverList.get(position).getServerName().toString());

	      TextView description = (TextView) view.findViewById(R.id.description);
	      String strDescription = serverList.get(position).getDescri().toString();
	      // a description with exactly two dots is shortened to the part before the first dot
	      if(strDescription.split("\\.").length == 3)
	      {
	    	  // For example, "a.b.c" shows as "a", while "a.b" and "a.b.c.d" are shown unchanged.
	    	  strDescription = strDescription.split("\\.")[0];
	      }
	      description.setText(strDescription);

	      ImageView imgDelete = (ImageView) view.findViewById(R.id.img_delete);
	      if(bEditMode) {
	    	  imgDelete.setVisibility(ImageView.VISIBLE);
	      } else {
	    	  imgDelete.setVisibility(ImageView.GONE);
	      }

	      final int idxItem = position;
	      // The listener is attached again on every call, so a recycled row deletes its current
	      // position, not the one it was first built for.
	      imgDelete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.d("item", "btn delete clicked!" + idxItem);
				ShowAlertDialog(v, idxItem);
			}
	      });

	      return view;
	  }


	  private void ShowAlertDialog(View view, final int idxItem) 
	  {
		/* Create an alert builder */
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setTitle(R.string.CONFIRMATION);
		alertBuilder.setMessage(R.string.DELETE_SERVER_MSG);
		
		alertBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("dataTable", "user");
				// The full description, not the shortened display text, is the host key for the
				// deletion.
				map.put("host", serverList.get(idxItem).getDescri());
	        	sender.executeSQLAsyncTack(map, ProcessType.delete_user);
	        	// serverList is not modified here, so this only redraws the rows from its current
	        	// contents.
	        	notifyDataSetChanged();
			}
		});
		
	    alertBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) 
	        {
	             dialog.cancel();
	        }
	    });
	
		// Creating/displaying the dialog
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	  }
}
