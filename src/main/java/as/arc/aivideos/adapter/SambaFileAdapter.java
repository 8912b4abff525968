/*
 * Builds the rows of a list of remote share entries (folders, pictures and videos), filtered by a
 * case-insensitive name substring, and turns row and menu taps into HTTP requests, SQL tasks or
 * activity launches. The Context passed in must implement both OnHttpTaskCompleted and
 * OnSQLTaskComplete, because the constructor casts it to each, and all network and database work
 * goes through those two callbacks. Before a request is sent, row taps write FolderActivity
 * statics such as selectPhysicalPath, path, int_selection and isGetPq. The filter in fillter is
 * applied only inside setData, so a new filter needs another setData call before the rows change.
 */
package as.arc.aivideos.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.FolderActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.VideoDetailActivity;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.SambaFile;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SambaFileAdapter extends BaseAdapter 
{    
	/**
	 * One flag per resolution in addConverter's multi-choice dialog. The same array serves every
	 * dialog and is reset to all false each time one opens.
	 */
	private boolean[] arrConverterIsChecked;
	private LayoutInflater mInflater;
	/**
	 * Matched as a lowercase substring against each filename in setData. An empty value turns
	 * filtering off, and a change takes effect only on the next setData call.
	 */
	public String fillter="";
	/**
	 * The rows actually shown. getCount, getItem and getView all read this list, not the list the
	 * caller passed in.
	 */
	public List<SambaFile> lisSambaFileLocal=new ArrayList<SambaFile>();
	private ProgressDialog progressDialog;
	private Context mContext;
	private OnHttpTaskCompleted onHttpTaskCompleted;
	private OnSQLTaskComplete onSQLTaskComplete;
	/**
	 * When this is 1, addConverter adds save_path to every converter request it sends.
	 */
	private int save_option;
	private String save_path;
	private String path;
	
	/**
	 * Shallow copy: the new list holds the same SambaFile objects. Later adds or removes on the
	 * caller's list leave the rows alone, but edits to a shared entry still show.
	 */
	private List<SambaFile> clone(List<SambaFile> lisSambaFile)
	{
		List<SambaFile> lisSambaFile2=new ArrayList<SambaFile>();
		for(SambaFile sf: lisSambaFile)
		{
			lisSambaFile2.add(sf);
		}
		return lisSambaFile2;
	}
	
    /**
     * Throws ClassCastException if the context does not implement both callback interfaces.
     */
    public SambaFileAdapter(Context context, List<SambaFile> lisSambaFile, String path, int save_option, String save_path, ProgressDialog progressDialog) {
        mInflater = LayoutInflater.from(context);
        this.progressDialog=progressDialog;
        mContext=context;
        onHttpTaskCompleted=(OnHttpTaskCompleted)context;
        onSQLTaskComplete=(OnSQLTaskComplete)context;
        this.save_option=save_option;
        this.save_path=save_path;
        // One checkbox slot per converter resolution. addConverter reuses this array and indexes it
        // in the order of get_converter_pq_available.
        arrConverterIsChecked = new boolean[MediaStationDefine.get_converter_pq_available(mContext).length];
        // save_option and save_path are assigned again inside setData, which is also what builds
        // lisSambaFileLocal.
        setData(lisSambaFile, path, save_option, save_path);
    }
    
    /**
     * Rebuilds the shown rows from a fresh list. With an empty filter every entry is copied;
     * otherwise an entry is kept when its lowercased filename contains the lowercased filter. For
     * example, filter "Cat" keeps "MyCAT.mp4" and drops "dog.avi".
     */
    public void setData(List<SambaFile> lisSambaFile, String path, int save_option, String save_path)
    {
    	if("".equals(this.fillter))
    	{
    		this.lisSambaFileLocal=clone(lisSambaFile);
    	}
    	else
    	{
    		// In the filtered case the existing list object is cleared and refilled in place
    		// rather than replaced.
    		lisSambaFileLocal.clear();
    		for(int i=0; i<lisSambaFile.size(); i++)
    		{
    			if(lisSambaFile.get(i).filename.toLowerCase().contains(this.fillter.toLowerCase()))
    			{
    				lisSambaFileLocal.add(lisSambaFile.get(i));
    			}
    		}
    	}
    	this.path=path;
    	this.save_option=save_option;
        this.save_path=save_path;
    }
    public int getCount() {
        return lisSambaFileLocal.size();
    }

    public Object getItem(int position) {
        return lisSambaFileLocal.get(position);
    }

    public long getItemId(int position) {
        // The id is the position in the filtered list, so an entry's id shifts when the filter
        // changes.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {

    	ItemHolder holder;
        
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.layout_folder_list, parent, false);
 
            holder = new ItemHolder();
           
            holder.textViewName=(TextView)convertView.findViewById(R.id.textViewName);
            holder.textViewDate=(TextView)convertView.findViewById(R.id.textViewDate);
            holder.textViewSize=(TextView)convertView.findViewById(R.id.textViewSize);
            holder.imageView=(ImageView) convertView.findViewById(R.id.imageView);
            holder.frameLayoutRight=(FrameLayout)convertView.findViewById(R.id.frameLayoutRight);
            holder.linearLayoutLeft=(LinearLayout)convertView.findViewById(R.id.linearLayoutLeft);
            convertView.setTag(holder);
        }
        else{
            holder = (ItemHolder) convertView.getTag();
        }
        final SambaFile sambaFile=lisSambaFileLocal.get(position);
        // The extension is whatever follows the last dot of file_path, for example "/a/b.JPG"
        // gives "jpg". A path with no dot yields the whole path, which then simply fails to match
        // the image type list.
        String[] arrFileName=sambaFile.file_path.split("\\.");
        boolean is_pic=Arrays.asList(CommonClass.arrStringImageSupportType).contains(arrFileName[arrFileName.length-1].toLowerCase());
        holder.textViewName.setText(sambaFile.filename);
        if(!sambaFile.is_dir)
        {
        	if(is_pic)
        	{
        		holder.imageView.setImageResource(R.drawable.list_icon_pic);
        	}
        	else
        	{
        		holder.imageView.setImageResource(R.drawable.list_icon_video);
        	}
        }
        else
        {
        	holder.imageView.setImageResource(R.drawable.list_icon_folder);
        }
        if(sambaFile.is_dir)
        {
        	holder.textViewDate.setText(mContext.getString(R.string.VIDEO_TAB_HEADER_FOLDER));
        	// INVISIBLE, unlike GONE, keeps the size view's space in the row layout.
        	holder.textViewSize.setVisibility(View.INVISIBLE);
        }
        else
        {
        	holder.textViewDate.setText(CommonClass.getDateTimeFromSecond(sambaFile.modify_time_second, true));
        	holder.textViewSize.setVisibility(View.VISIBLE);
            holder.textViewSize.setText(CommonClass.getFileSizeFormat(sambaFile.file_size));
        }
        
        // is_pic is worked out from the path even for folders. A folder whose name ends in an
        // image extension therefore loses its menu button too.
        if(is_pic)
        {
        	holder.frameLayoutRight.setVisibility(View.INVISIBLE);
        }
        else
        {
        	holder.frameLayoutRight.setVisibility(View.VISIBLE);
        }
        
        holder.frameLayoutRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	// The entry's physical path is stored before the popup is built. Files get the
            	// file menu and folders get the folder menu.
            	FolderActivity.selectPhysicalPath=sambaFile.physical_path;   
            	PopupMenu popup = new PopupMenu(mContext, holder.frameLayoutRight);
            	CommonClass.trySetPopupMenuIcon(popup);
            	if(!sambaFile.is_dir)
            	{
            		popup.getMenuInflater().inflate(R.menu.file_menu_detial, popup.getMenu());        		
            		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
            		{
            			public boolean onMenuItemClick(MenuItem item) 
            			{
            				if (item.getItemId() == R.id.one)  // file info
            				{
            					// Sends the same get_m_info stream request as a tap on a video
            					// row. The two differ only in isGetPq, which is true here and
            					// false there.
            					CommonClass.lockOrientation((Activity) mContext);
            					FolderActivity.isGetPq=true;
    							HashMap<String, String> map = new HashMap<String, String>();
    							map.put("url", "stream");
    							map.put("act", "get_m_info");
    							map.put("src_path", sambaFile.physical_path);
    							onHttpTaskCompleted.executeHttpAsyncTack(map);
            				} 
            				else if (item.getItemId() == R.id.two) //DETAIL
            				{
                                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("file_path", sambaFile.physical_path);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
            				} 
            				else if (item.getItemId() == R.id.three) //Download
            				{
            					// The local file is named after the last segment of physical_path,
            					// placed in the download directory. For example,
            					// "/share/movies/a.mp4" gives "a.mp4".
            					String[] temparr =sambaFile.physical_path.split("/");
            					final File file= new File(MediaStationDefine.get_http_download_path(mContext), temparr[temparr.length - 1]);
                            	// Free space must be strictly greater than file_size; an equal
                            	// amount counts as too little. The existence check runs next, and
                            	// only then is the get_download SQL task queued for this host's
                            	// download table.
                            	if(CommonClass.bytesAvailable(mContext)<=sambaFile.file_size)
                            	{
									Toast.makeText(mContext, mContext.getString(R.string.FREESPACE_REQUIRE), Toast.LENGTH_SHORT).show();
                            	}
                            	else
                            	{
                            		if (file.exists()) 
									{
										Toast.makeText(mContext, mContext.getString(R.string.DOWNLOAD_FILE_EXISTS), Toast.LENGTH_SHORT).show();
									}
									else
									{
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("dataTable", "download");
										map.put("host", MediaStationDefine.gethost(mContext));
										onSQLTaskComplete.executeSQLAsyncTack(map, ProcessType.get_download);
									}                            		
                            	}
            					
            				} 
            				else if (item.getItemId() == R.id.four) //add to converter
            				{
            						addConverter(sambaFile, true);
            				} 
            				// Returning false reports the menu click as not consumed.
            				return false;
            			}
            		});        
            		popup.show(); 		
            	}
            	else
            	{
            		popup.getMenuInflater().inflate(R.menu.folder_menu_detial, popup.getMenu());
            		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
            		{
            			public boolean onMenuItemClick(MenuItem item) 
            			{
            				// Item one sends the folder as a converter task under the "path" key.
            				// Item two sends it as a converter source under the "folder_path" key.
            				if(item.getItemId()==R.id.one)
            				{
            					addConverter(sambaFile, true);
            				}
            				else if(item.getItemId()==R.id.two)
            				{
            					addConverter(sambaFile, false);
            				}
            				return false;
            			}
            		});        
            		popup.show(); 
            	}
            }
        });
        
        // Folders request a new listing, pictures open in an image viewer, .iso videos go straight
        // to a player, and other videos request media info.
        holder.linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FolderActivity.selectPhysicalPath=sambaFile.physical_path;
				if(sambaFile.is_dir)
            	{//dir				
					// Position and path are stored in FolderActivity statics before the listing
					// request is sent.
					FolderActivity.int_selection=position;
            		// The progress dialog is shown before the listing request and is not dismissed
            		// anywhere in this class.
            		progressDialog.setMessage(mContext.getString(R.string.loading));
            		progressDialog.show();
            		FolderActivity.path=sambaFile.file_path;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", "system");
					map.put("act", "get_samba_file_list");
					map.put("showhome", "true");
					map.put("path", sambaFile.file_path);
					onHttpTaskCompleted.executeHttpAsyncTack(map);
            	}//pic
            	else if(is_pic)
            	{
            		try
            		{
    					String str=CommonClass.get_file_http_url(mContext, "samba", sambaFile.physical_path);	
    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
    					// setDataAndType sets the same Uri again, this time together with the MIME
    					// type.
    					intent.setDataAndType(Uri.parse(str), "image/*");
    					mContext.startActivity(intent);
            		}
            		catch(ActivityNotFoundException e)
            		{
						Toast.makeText(mContext, mContext.getString(R.string.FORMAT_NOT_SUPPORT), Toast.LENGTH_SHORT).show();
            		}
            	}//video
            	else
            	{
            		// .iso files skip the media-info request and are handed to a player directly.
            		if("iso".equals(CommonClass.getFileSubName(sambaFile.physical_path)))
            		{
            			String str="";
    					// Keeps the host part before the first colon, for example "nas:8080" gives
    					// "nas".
    					String host=MediaStationDefine.gethost(mContext).split(":")[0];
    					
    					boolean isLan=false;
    					// getnetif returns a comma-separated list. The host counts as LAN only
    					// when it exactly equals one of its entries.
    					String[] arrNetif=MediaStationDefine.getnetif(mContext).split(",");
    					for(int i=0;i<arrNetif.length;i++)
    					{
    						if(host.equals(arrNetif[i]))
    						{
    							isLan=true;
    							break;
    						}
    					}
    					if(isLan)
    					{
    						str="smb://"+host+sambaFile.physical_path.substring(8);
    					}
    					else
    					{
    						str=CommonClass.get_file_http_url(mContext, "samba", sambaFile.physical_path);
    					}
        				try
        				{
        					// If no activity can play the URL, the ISO message toast is shown.
        					CommonClass.VideoPlayNoSubTitle((Activity) mContext, str, ActivityResultCodeDefine.None);
        				}
        				catch(android.content.ActivityNotFoundException e)
        				{
        					Toast.makeText(mContext, mContext.getString(R.string.MSG_KODI_ISO), Toast.LENGTH_SHORT).show();
        				}                            			
            		}
        			else
        			{
                		CommonClass.lockOrientation((Activity) mContext);
                		FolderActivity.isGetPq=false;
    					HashMap<String, String> map = new HashMap<String, String>();
    					map.put("url", "stream");
    					map.put("act", "get_m_info");
    					map.put("src_path", sambaFile.physical_path);
    					onHttpTaskCompleted.executeHttpAsyncTack(map);
        			}
				}
            };
        });
        return convertView;
    }

	private class ItemHolder {
        TextView textViewName;
        TextView textViewDate;
        TextView textViewSize;
        ImageView imageView;
        FrameLayout frameLayoutRight;
        LinearLayout linearLayoutLeft;
    }
	/**
	 * Clears every flag, shows get_converter_pq_available as a multi-choice list, and on OK sends
	 * one converter request per checked resolution. Checking two resolutions sends two requests
	 * that differ only in pq; checking none sends nothing. addTask picks add_task with path and
	 * samba_path, or add_source with folder_path and Samba_folder_path.
	 */
	private void addConverter(SambaFile sambaFile, boolean addTask){
				arrConverterIsChecked=CommonClass.fillBooleanArray(arrConverterIsChecked, false);
				new AlertDialog.Builder(mContext)
			    .setTitle(R.string.RESOLUTION)
			    .setMultiChoiceItems(MediaStationDefine.get_converter_pq_available(mContext), arrConverterIsChecked,         
		            new DialogInterface.OnMultiChoiceClickListener() { 
		            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		            	// The dialog writes each tick into the shared flag array, which OK then
		            	// reads.
		            	arrConverterIsChecked[which] = isChecked;
		            }
		    })  
			    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
    	            	List<String> lisStr=new ArrayList<String>();
    	            	for(int i=0;i< arrConverterIsChecked.length;i++)
    	            	{
    	            		if(arrConverterIsChecked[i])
    	            		{
    	            			// The list is fetched again here, so index i names the right
    	            			// resolution only if it comes back in the same order as when the
    	            			// dialog was built.
    	            			lisStr.add(MediaStationDefine.get_converter_pq_available(mContext)[i]);
    	            		}
    	            	}
    	            	
    	            	HashMap<String, String>[] arrMap=new HashMap[lisStr.size()];
    	            	for(int i=0; i<lisStr.size();i++)
    	            	{
    	            		arrMap[i]=new HashMap<String, String>();
    	            		arrMap[i].put("url", "converter");
    	            		if(addTask)
    	            		{
        	            		arrMap[i].put("act", "add_task");	            			
    	            		}
    	            		else
    	            		{
    	            			arrMap[i].put("act", "add_source");
    	            		}
    	            		// Every request uses the first available output format.
    	            		arrMap[i].put("output_format", MediaStationDefine.get_output_format(mContext)[0]);
    	            		arrMap[i].put("pq", lisStr.get(i));
    	            		if(addTask)
    	            		{
    	            			arrMap[i].put("path", sambaFile.physical_path);
    	            		}
    	            		else
    	            		{            			
    	            			arrMap[i].put("folder_path", sambaFile.physical_path);
    	            		}

    	            		// Only save option 1 adds a destination; any other value leaves the
    	            		// destination key out.
    	            		if(save_option==1)
    	            		{//save to folder
                        		if(addTask)
                        		{
                        			arrMap[i].put("samba_path", save_path);
                        		}
                        		else
                        		{
                        			arrMap[i].put("Samba_folder_path", save_path);
                        		}		            			
    	            		}
    	            	
    	            		onHttpTaskCompleted.executeHttpAsyncTack(arrMap[i]);
    	            	}
    	            	           
    	            	dialog.dismiss(); 
			        }
			    })
	            .show();  
	}
}
