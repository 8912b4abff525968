/*
 * Lists folder names, all shown with the folder icon. When search_type is 2, each row gets an add
 * button that sends an edit_gp request: the group's current sources plus that row's physical path.
 * setEditGroupData must run before any add tap, because it supplies gp_id, the physical paths, the
 * progress dialog and the callback, none of which the constructor sets. The tapped path is also
 * kept in the static src_path.
 */
package as.arc.aivideos.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

public class SampleSambaAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] arr_filename;
    private int search_type;
    private Context mContext;
    private String[] sources;
    private String[] physical_path;
    private ProgressDialog progressDialog;
	private int gp_id;
	/**
	 * Static, so shared by every instance. It holds the physical path of the last row whose add
	 * button was tapped.
	 */
	public static String src_path="";
	private OnHttpTaskCompleted onHttpTaskCompleted;
	
    public SampleSambaAdapter(Context context, int search_type, String[] arr_filename) {
        mInflater = LayoutInflater.from(context);
        this.arr_filename=arr_filename;
        this.search_type=search_type;
        mContext=context;
    }
    
    /**
     * Replaces the names and mode only. physical_path set by setEditGroupData must still line up
     * with the new names by index.
     */
    public void setData(int search_type, String[] arr_filename)
    {
    	this.arr_filename=arr_filename;
    	this.search_type=search_type;
    }
    
    /**
     * physical_path is read at the same index as arr_filename, so the two arrays must be parallel.
     * sources may be null.
     */
    public void setEditGroupData(int gp_id, String[] sources, String[] physical_path, ProgressDialog progressDialog, OnHttpTaskCompleted onHttpTaskCompleted)
    {
    	this.gp_id=gp_id;
    	this.sources=sources;
    	this.physical_path=physical_path;
    	this.progressDialog=progressDialog;
    	this.onHttpTaskCompleted=onHttpTaskCompleted;
    }
    
    public void setSource(String[] sources)
    {
    	this.sources=sources;
    }
    
    public int getCount() {
        return arr_filename.length;
    }

    public Object getItem(int position) {
        return arr_filename[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	ItemHolder holder;
        
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.layout_folder_list, parent, false);
 
            holder = new ItemHolder();
           
            holder.textViewName=(TextView)convertView.findViewById(R.id.textViewName);
            holder.textViewDate=(TextView)convertView.findViewById(R.id.textViewDate);
            holder.imageView=(ImageView) convertView.findViewById(R.id.imageView);
            holder.imageViewSub=(ImageView) convertView.findViewById(R.id.imageViewSub);
            holder.frameLayoutRight=(FrameLayout)convertView.findViewById(R.id.frameLayoutRight);
            convertView.setTag(holder);
        }
        else{
            holder = (ItemHolder) convertView.getTag();
        }
        
    	holder.textViewName.setText(arr_filename[position]);
    	holder.imageView.setImageResource(R.drawable.list_icon_folder);
    	holder.textViewDate.setText(mContext.getString(R.string.VIDEO_TAB_HEADER_FOLDER));
    	
    	// The add button and its listener exist only in mode 2; in every other mode the button
    	// area is GONE and takes no space.
    	if(search_type==2)
    	{
    		holder.frameLayoutRight.setVisibility(View.VISIBLE);
    		holder.imageViewSub.setImageResource(R.drawable.action_add);
    		holder.frameLayoutRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {  
                	// Builds a bracketed, quoted list of strings. For example, sources {"a","b"}
                	// and path "c" give "['a','b','c']", and null sources give "['c']".
                	String str="[";
                	if(sources!=null)
                	{
                		for(String s: sources)
                		{
                			str=str+"'"+s+"',";
                		}
                	}
                	str=str+"'"+physical_path[position]+"']";
                	src_path=physical_path[position];
                
        			progressDialog.setMessage(mContext.getString(R.string.loading));
        			progressDialog.show();	
    				// A raw HashMap, so gp_id goes in as an Integer while the other values are
    				// strings.
    				HashMap map = new HashMap();
    				map.put("url", "index");
    				map.put("act", "edit_gp");
    				map.put("gp_id", gp_id);
    				map.put("sources", str);		
    				onHttpTaskCompleted.executeHttpAsyncTack(map);
                };
            });
    	}	
    	else
    	{
    		holder.frameLayoutRight.setVisibility(View.GONE);
    	}
    	
        return convertView;
    }

	private class ItemHolder {
        TextView textViewName;
        TextView textViewDate;
        ImageView imageView;
        ImageView imageViewSub;
        FrameLayout frameLayoutRight;
    }
}
