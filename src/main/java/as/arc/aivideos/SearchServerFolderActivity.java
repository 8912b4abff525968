/*
 * Lets the user pick a folder: on the phone when search_type is 0, where the pick becomes the new
 * download path, or on the server through "get_samba_file_list" HTTP requests for the other types,
 * where type 2 is used for group editing. Every move goes through setPathAndReload. It either
 * lists local subfolders at once, or sends a request whose reply fills the list in
 * onHttpTaskCompleted. Both routes end by refreshing the adapter and the breadcrumb bar in
 * setCurrentLevel. path holds the browsed path and physical_path the real folder handed back on
 * choose. Replies are only handled when their process time is not earlier than break_http_time,
 * the time of the last cancel.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.SampleSambaAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.looksgoodComparator;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.LocalFileItem;
import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import com.asustor.ui.TypeApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchServerFolderActivity extends Activity implements OnHttpTaskCompleted, OnSQLTaskComplete {
	/**
	 * Browsed path. In server mode it starts at the root "/"; in local mode it is an absolute file
	 * system path, taken from the stored download path.
	 */
	private String path = "/";
	/**
	 * An empty or "/" value means no folder is chosen yet, so the choose button ignores taps.
	 */
	private String physical_path = ""; // 用於上傳、下載
	private int search_type;
	/**
	 * arr_filename, arr_file_path and arr_physical_path are parallel and indexed by list position;
	 * in local mode arr_physical_path is the same array object as arr_file_path.
	 */
	private String[] arr_filename;
	private String[] arr_file_path;
	private String[] arr_physical_path; // 用於編輯群組
	private ListView listViewFile;
	private SampleSambaAdapter sampleSambaAdapter;
	private int gp_id; // 用於編輯群組
	private String[] sources; // 用於編輯群組
	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Cutoff time: replies whose process time is earlier than this are dropped. Set on cancel and
	 * before a retry.
	 */
	private long break_http_time = 0;
	// top_bar用
	private LinearLayout middleLinearLayout;
	private LinearLayout middleLinearLayoutTwo;
	private LinearLayout middleLinearLayoutThree;
	private TextView txtMiddleOne;
	private TextView txtMiddleTwo;
	private TextView txtMiddleThree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_local_file);
		mContext=this;

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(mContext, getString(R.string.NETWORK_CANCEL), Toast.LENGTH_SHORT).show();
				break_http_time = System.currentTimeMillis();
			}
		});
		// Requires the launching intent to carry extras; a missing search_type reads as 0, the
		// local mode.
		search_type=getIntent().getExtras().getInt("search_type");
		
		// 給編輯群組用
		gp_id = getIntent().getExtras().getInt("gp_id", 0);
		if(getIntent().getExtras().getStringArray("sources")!=null){
			sources = getIntent().getExtras().getStringArray("sources");
		}else
			sources = new String[0];
		
		LinearLayout topLinearLayout=(LinearLayout)findViewById(R.id.topLinearLayout);
        FrameLayout frameLayoutForSort=(FrameLayout)topLinearLayout.findViewById(R.id.frameLayoutForSort);
        FrameLayout frameLayoutForPopup=(FrameLayout)topLinearLayout.findViewById(R.id.frameLayoutForPopup);
        frameLayoutForSort.setVisibility(View.INVISIBLE);
        frameLayoutForPopup.setVisibility(View.INVISIBLE);
        LinearLayout linearLayoutLeft=(LinearLayout)topLinearLayout.findViewById(R.id.linearLayoutLeft);
        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
        
        TextView txtTitle=(TextView)topLinearLayout.findViewById(R.id.mainTitle);
        txtTitle.setText(getString(R.string.BACK));
        ImageView imageView = (ImageView)topLinearLayout.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.tool_bar_back);
        
        
        listViewFile=(ListView)findViewById(R.id.listView);
        listViewFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row_id) {
                // Appends "/" before navigating, e.g. "/volume1/Movies" becomes
                // "/volume1/Movies/", so the chosen folder keeps a trailing slash.
                physical_path = arr_physical_path[position]+"/";
                setPathAndReload(arr_file_path[position]);
            }
        });
       // search_type 2：編輯群組
       if(search_type==2){
    	   // In group-editing mode there is no choose button; the adapter receives the group data
    	   // after each server listing instead.
    	   Button button_choose=(Button)findViewById(R.id.buttonChoose);
    	   button_choose.setVisibility(View.GONE);
       }else{
        Button button_choose=(Button)findViewById(R.id.buttonChoose);
        button_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("/".equals(physical_path) || "".equals(physical_path)) {
                    return;
                }
				// search_type 0：變更下載路徑
				if(search_type==0){
		       			File file=new File(physical_path);
		       			// Refuses folders that cannot be written and any path that
		       			// CommonClass.isSdCardPath flags, leaving the download path unchanged.
		       			if(!file.canWrite() || CommonClass.isSdCardPath(physical_path)){
		       				Toast.makeText(mContext, getString(R.string.FILE_CANNOT_WRITE), Toast.LENGTH_SHORT).show();
		       			}else{
			       			AlertDialog ad = new AlertDialog.Builder(mContext)
								.setMessage(getResources().getString(R.string.CHANGE_DOWNLOAD_PATH))
								.setNegativeButton(getResources().getString(R.string.CANCEL), null)
								.setPositiveButton(getResources().getString(R.string.OK),
			       				new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int id) {
								    	// 讀取資料庫中的下載清單
										HashMap<String, Object> hashMap = new HashMap<String, Object>();
										// Reads the stored download list first, so
										// onSQLTaskComplete can check partial files before the
										// path is switched.
										hashMap.put("dataTable", "download");
										hashMap.put("host", MediaStationDefine.gethost(mContext));
										executeSQLAsyncTack(hashMap, ProcessType.get_download);	    		
								    }
								}).show();
		       			}
				}else{
		       			// Other modes return the chosen physical path to the caller with result
		       			// code 3.
		       			Intent intent= new Intent();
		       			Bundle bundle= new Bundle();
		       			bundle.putString("save_path", physical_path);
		       			intent.putExtras (bundle);
		       			setResult(3, intent);
		       			finish();
		       	}
			}
		});
       }

        middleLinearLayout=(LinearLayout)findViewById(R.id.middleLinearLayout);
        middleLinearLayoutTwo=(LinearLayout)middleLinearLayout.findViewById(R.id.middleLinearLayoutTwo);
        middleLinearLayoutThree=(LinearLayout)middleLinearLayout.findViewById(R.id.middleLinearLayoutThree);
        txtMiddleOne=(TextView)middleLinearLayout.findViewById(R.id.txtMiddleOne);
        txtMiddleTwo=(TextView)middleLinearLayout.findViewById(R.id.txtMiddleTwo);
        txtMiddleThree=(TextView)middleLinearLayout.findViewById(R.id.txtMiddleThree);
        
		// Mode 0 browses the phone starting at the stored download path. Other modes ask the
		// server, starting from its root "/".
		if(search_type==0){
			// Local mode starts in the current download folder and counts it as already chosen.
			path = MediaStationDefine.get_http_download_path(mContext);
			physical_path = path;
		}
		setPathAndReload(path);
	}
	
	/**
	 * Points the screen at a new path. Local mode fills the list right away; server mode shows the
	 * progress dialog and leaves filling the list to onHttpTaskCompleted.
	 */
	public void setPathAndReload(String path){
		this.path = path;
		// Reaching the root clears the choice, which turns the choose button off.
		if("/".equals(path))
			physical_path="/";
		if(search_type==0){
			// ---------------- start 從phone讀取檔案資料 --------------------
			File[] arrFile=new File(path).listFiles();
			// listFiles returns null for an unreadable or non-directory path; that is treated as
			// an empty folder.
			int arrLength=(arrFile==null?0:arrFile.length);
			List<LocalFileItem> lisLocalFileItem=new ArrayList<LocalFileItem>();
			for(int i=0;i<arrLength;i++){
				File file=arrFile[i];
				// Keeps only directories, and skips names that start with ".".
				if(file.isFile() || ".".equals(file.getName().substring(0,1)))
					continue;
				
				lisLocalFileItem.add(new LocalFileItem(file.getName(),
						file.getAbsolutePath(),
						0,
						0));	
			}
			// Sorts the folders by name, ascending, before they are copied into the parallel
			// arrays.
			looksgoodComparator comparator=new looksgoodComparator(looksgoodComparator.sort_for.localFolder,
					ProcessType.get_folder_order_by_name_asc);
			Collections.sort(lisLocalFileItem,comparator);
			arr_filename=new String[lisLocalFileItem.size()];
			arr_file_path=new String[lisLocalFileItem.size()];
			for(int i=0;i<lisLocalFileItem.size();i++){
				arr_filename[i]=lisLocalFileItem.get(i).filename;
				arr_file_path[i]=lisLocalFileItem.get(i).physical_path;
			}	
			
			arr_physical_path = arr_file_path;
            // The adapter is created on the first load and only refilled afterwards, so the
            // ListView keeps the same adapter.
            if (sampleSambaAdapter == null) {
                sampleSambaAdapter = new SampleSambaAdapter(mContext, search_type, arr_filename);
                listViewFile.setAdapter(sampleSambaAdapter);
            }else{
                sampleSambaAdapter.setData(search_type, arr_filename);
                sampleSambaAdapter.notifyDataSetChanged();
            }
			setCurrentLevel();
			// ---------------- end 從phone讀取檔案資料 --------------------
		}else{    		
			progressDialog.setMessage(mContext.getString(R.string.loading));
			progressDialog.show();

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("url", "system");
			hashMap.put("act", "get_samba_file_list");
			hashMap.put("onlydir", "true"); // 只針對folder
			// At the root no path parameter is sent, so the server lists its top level.
			if(!"/".equals(path))
				hashMap.put("path", path);

			executeHttpAsyncTack(hashMap);
		}
	}
	
	// 共同接收http傳後端的方法
	@Override
	public void onHttpTaskCompleted(JSONObject jsonObject, String act, long process_time_millis, HashMap hashMapCache)
			throws JSONException {
		// The progress dialog is closed for every reply, including ones dropped by the cutoff
		// check below.
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		// E.g. a cancel at 1000 ms makes a reply stamped 900 ms be ignored, while one stamped 1000
		// ms or later is handled.
		if (break_http_time <= process_time_millis) {
			
			if (jsonObject.getInt("ret") == MediaStationDefine.int_http_exception_status) {
				// The cached request map is kept so OK can resend exactly the same request.
				final HashMap tempHashMap = hashMapCache;
				String message = CommonClass.set_exception_status_msg(jsonObject.getString("msg"), (Activity) mContext);
				AlertDialog ad = new AlertDialog
						.Builder(this.mContext)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Moves the cutoff to now, so only replies stamped at or after
								// this moment are handled.
								break_http_time = System.currentTimeMillis();
								executeHttpAsyncTack(tempHashMap);
							}
						})
						.setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();

								intent.setClass(SearchServerFolderActivity.this, ServerListExtension.class);
								intent.putExtra("from_launcher", false);
								intent.putExtra("type_app", TypeApp.APP_AIVIDEO);
								intent.putExtra("class", "as.arc.aivideos.MovieActivity");
								startActivity(intent);
								SearchServerFolderActivity.this.finish();
							}
						})
						.show();
			} else if (CommonClass.booReLogin(jsonObject.getString("msg"))) {
				// When CommonClass.booReLogin accepts the message, the app shows a logout notice
				// and exits on OK.
				AlertDialog ad = new AlertDialog
						.Builder(mContext)
						.setMessage(getResources().getString(R.string.SERVER_LOGOUT))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								CommonClass.exit(mContext);
							}
						})
						.show();
			} else if ("get_samba_file_list".equals(act)) {
				
				// Expects msg.data to be an array whose entries each carry filename, file_path and
				// physical_path.
				int len = jsonObject.getJSONObject("msg").getJSONArray("data").length();
				arr_filename = new String[len];
				arr_file_path = new String[len];
				arr_physical_path = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject temp_jsonObj = jsonObject.getJSONObject("msg").getJSONArray("data").getJSONObject(i);
					arr_filename[i] = temp_jsonObj.getString("filename");
					arr_file_path[i] = temp_jsonObj.getString("file_path");
					arr_physical_path[i] = temp_jsonObj.getString("physical_path");
				}

	            if (sampleSambaAdapter == null) {
	                sampleSambaAdapter = new SampleSambaAdapter(mContext, search_type, arr_filename);
	                listViewFile.setAdapter(sampleSambaAdapter);
	            }else{
	                sampleSambaAdapter.setData(search_type, arr_filename);
	                sampleSambaAdapter.notifyDataSetChanged();
	            }
	            
	            // Group editing needs the group id, current sources, physical paths, dialog and
	            // this activity on the adapter, refreshed after every listing.
	            if(search_type==2)
	            	sampleSambaAdapter.setEditGroupData(gp_id, sources, arr_physical_path, progressDialog, this);
	            
				setCurrentLevel();
			}else if ("edit_gp".equals(act)) {
				// After a successful edit_gp, appends SampleSambaAdapter.src_path to the sources
				// by copying into an array one longer, e.g. 2 sources become 3.
				String[] temp = new String[sources.length+1];
				for(int i=0; i<sources.length; i++)
					temp[i] = sources[i];
				temp[temp.length - 1] = SampleSambaAdapter.src_path;
				
				sources=temp;
				sampleSambaAdapter.setSource(sources);
				AlertDialog ad = new AlertDialog
						.Builder(mContext)
						.setMessage(getString(R.string.SEARCH_SOURCE))
						.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								progressDialog.setMessage(mContext.getString(R.string.loading));
								progressDialog.show();
								
								// Asks the server to scan the newly added source for this group,
								// with rescan false; Cancel does nothing.
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("url", "index");
								hashMap.put("act", "scan_src");
								hashMap.put("gp_id", gp_id);
								hashMap.put("src_path", SampleSambaAdapter.src_path);
								hashMap.put("rescan", false);
								executeHttpAsyncTack(hashMap);
							}
						})
						.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
			
			}
		}
	}

	@Override
	public void executeHttpAsyncTack(HashMap hashMap) {
		// A new task is made for each request because an AsyncTask instance can only be executed
		// once.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext, this);
		asyncTaskHttpPost.execute(new HashMap[]{hashMap});
	}
	
	//往上一層進到父目錄
	private void setUpLevel(int subtraction_round){
		String[] arrTempPath = path.split("/");
		switch(arrTempPath.length){
		case 1:
			break;
		case 2:
			 setPathAndReload("/");
			 break;
		default:
     		physical_path = CommonClass.getBackFolder(physical_path, subtraction_round);
			setPathAndReload(CommonClass.getBackFolder(path, subtraction_round));
			break;
		}
	}
	
	// ----------------- start 一些處理top_bar的method -----------------
	// 設定路徑列顯示的最後幾層名稱
	private void setCurrentLevel(){
		String[] arrTempStr = path.split("/");
		int len = arrTempStr.length;
		
		if(!CommonClass.is_screen_width_xlarge((Activity)mContext)){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 6;
			
			txtMiddleOne.setLayoutParams(layoutParams);
			middleLinearLayoutTwo.setLayoutParams(layoutParams);
			
			middleLinearLayoutThree.setVisibility(View.GONE);
			if ("/".equals(path)) {
				 txtMiddleOne.setText("/");
				 txtMiddleOne.setOnClickListener(null);
				 
				txtMiddleTwo.setText("");
				middleLinearLayoutTwo.setOnClickListener(null);
			}else{
				// E.g. "/Movies/Action" splits to ["", "Movies", "Action"], giving "Movies" then
				// "Action"; for "/Movies" the parent slot is "" and is shown as "/".
				txtMiddleOne.setText("".equals(arrTempStr[len-2])?"/":arrTempStr[len-2]);
				txtMiddleOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setUpLevel(1);			
					}
				});
				
				txtMiddleTwo.setText(arrTempStr[len-1]);
				middleLinearLayoutTwo.setOnClickListener(null);
			}
		}else{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 4;
			
			txtMiddleOne.setLayoutParams(layoutParams);
			middleLinearLayoutTwo.setLayoutParams(layoutParams);
			
			middleLinearLayoutThree.setVisibility(View.VISIBLE);
			middleLinearLayoutThree.setLayoutParams(layoutParams);
			if ("/".equals(path)) {
				 txtMiddleOne.setText("/");
				 txtMiddleOne.setOnClickListener(null);
				 
				txtMiddleTwo.setText("");
				middleLinearLayoutTwo.setOnClickListener(null);
				
				 txtMiddleThree.setText("");
			}else if (len == 2) {
				 txtMiddleOne.setText("/");
				 txtMiddleOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPathAndReload("/");
					}
				});
				 
				txtMiddleTwo.setText(arrTempStr[1]);
				middleLinearLayoutTwo.setOnClickListener(null);
				
				 txtMiddleThree.setText("");
			}else if (len > 2) {
				// E.g. "/a/b/c", len 4, shows "a", "b", "c"; the first slot goes up 2 levels and
				// the second up 1. For "/a/b" the first slot is "" and shows "/".
				txtMiddleOne.setText("".equals(arrTempStr[len-3])?"/":arrTempStr[len-3]);
				txtMiddleOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setUpLevel(2);
					}
				});
				
				txtMiddleTwo.setText(arrTempStr[len-2]);
				middleLinearLayoutTwo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setUpLevel(1);
					}
				});
				
				txtMiddleThree.setText(arrTempStr[len-1]);
				
			}
		}
	}
	// ----------------- end 一些處理top_bar的方法 -----------------
	
	
	@Override
	public void onBackPressed() {
		// Back closes the screen only at the root; anywhere else it goes up one level.
		if ("/".equals(path)) {
			this.finish();
		}else{
			setUpLevel(1);
		}
	}
	
	// 資料庫工作完成後的下一步
	@Override
	public void onSQLTaskComplete(Object result, ProcessType type) {
		switch(type){
			case get_download:
				List<Map<String, Object>> list = (List<Map<String, Object>>) result;
		   		// Each recorded download whose file in the old download folder differs in size
		   		// from its content_length is deleted as incomplete.
		   		for (int i = 0; i < list.size(); i++) {
					File file = new File(MediaStationDefine.
							get_http_download_path(mContext) + CommonClass.getFileName(list.get(i).get("physical_path").toString()));
	
					if (file.length() != Long.parseLong(list.get(i).get("content_length").toString()))
						file.delete();
				}
				
		   		physical_path=CommonClass.getFolderSlash(physical_path);
				MediaStationDefine.set_http_download_path(mContext, physical_path);
				// An empty saved path is shown as "/" in the toast.
				Toast.makeText(mContext, getString(R.string.DOWN_LOAD_PATH_CHANGE)+
						("".equals(physical_path)?"/":physical_path), Toast.LENGTH_SHORT).show();
				
				// Clears the download table; its completion comes back here as delete_download.
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("download", "download");
				executeSQLAsyncTack(hashMap, ProcessType.delete_download);				
				
				break;
			case delete_download:
				Intent intent= new Intent();
	   			Bundle bundle= new Bundle();
	   			bundle.putString("save_path", physical_path);
	   			intent.putExtras (bundle);
	   			// Result code 4 tells the caller the download path changed, unlike the plain pick
	   			// result 3.
	   			setResult(4, intent);
	   			finish();
	   			break;
			default:
				break;
		}
		
	}
	
	@Override
	public void executeSQLAsyncTack(HashMap hashMap,
			ProcessType processType) {
		// A new task per call; it reports back to onSQLTaskComplete with the same ProcessType.
		AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(this, processType, this);
		asyncTaskSQLProcess.execute(new HashMap[]{hashMap});
	}
}
