/*
 * Turns parallel playlist arrays (id, name, creation timestamp, item count and poster path, all
 * read by row position) into list rows. getView reuses or inflates a row, fills its text and
 * poster, and attaches two handlers: a popup menu on the "more" icon and a click on the title
 * area. Menu actions either call back into PlayListActivity, open a share link through
 * CommonClass, or show the shared progress dialog and pass a request map to
 * OnHttpTaskCompleted.executeHttpAsyncTack. The row count comes from pls_id, so every other array
 * must be at least that long. mContext is cast to Activity, so it must be one.
 */
package as.arc.aivideos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.PlayListActivity;
import as.arc.aivideos.PlayListDetialActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

public class PlayListAdapter extends BaseAdapter {
	

	/**
	 * Playlist ids that drive getCount and getItem. The entry at a row's position is sent as
	 * "pl_id" in edit and delete requests and passed to the detail screen.
	 */
	private int[] pls_id;
	
	private String[] pls_name;
	/**
	 * Timestamps of which only the text before the first space is shown; for example "A B" is
	 * displayed as "A".
	 */
	private String[] pls_created_datetime;
	private int[] pls_item_count;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Kept in a field so the OK and cancel listeners can dismiss it; each Edit pick replaces it
	 * with a new dialog.
	 */
	private Dialog dialogPlayList;
	private EditText editText;
	private OnHttpTaskCompleted onHttpTaskCompleted;
	private ProgressDialog progressDialog;
	private PlayListActivity playListActivity;
	/**
	 * Poster paths per row, sized to pls_id in the constructor. It is public, so other classes can
	 * fill entries; a null entry shows the default drawable.
	 */
	public String[] arrStrPoster;	
	private ImageLoader imageLoader;
	private String[] poster;
	/**
	 * Confirmation dialog for Delete, replaced on each Delete pick and dismissed by its own
	 * buttons.
	 */
	private Dialog dialogDelete;
	
	
	
	
	/**
	 * Row views looked up once and stored as the row's tag, so recycled rows skip findViewById.
	 */
	private class ItemHolder {
		TextView txt_title;
		TextView txt_sub_title;
		TextView txt_item_count;
		ImageView img_poster;
		ImageView img_more;
		LinearLayout linearLayoutMainTitle;
	}
	
	
	/**
	 * The arrays are stored by reference and must be parallel by position. pls_id must not be
	 * null, because its length sizes arrStrPoster.
	 */
	public PlayListAdapter(Context mContext, 
			OnHttpTaskCompleted onHttpTaskCompleted, 
			String[] pls_name, 
			String[] pls_created_datetime, 
			int[] pls_item_count,
			int[] pls_id,
			PlayListActivity playListActivity,
			ProgressDialog progressDialog) {
		
		mInflater = LayoutInflater.from(mContext);
		this.onHttpTaskCompleted = onHttpTaskCompleted;
		this.pls_name = pls_name;
		this.pls_created_datetime = pls_created_datetime;
		this.pls_item_count = pls_item_count;
		this.pls_id = pls_id;
		this.playListActivity = playListActivity;
		// Starts with every entry null, so each row shows the default poster until a path is set.
		this.arrStrPoster = new String[pls_id.length];
		imageLoader=new ImageLoader(mContext);
		this.progressDialog = progressDialog;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return pls_id.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the playlist id boxed as an Integer rather than a row object.
		return pls_id[position];
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so callers must use getItem to get a playlist id.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		
		if (convertView == null) {
			// Inflated with the parent for layout params but not attached, because the ListView
			// attaches the row itself.
			convertView = mInflater.inflate(R.layout.list_item_twoline, parent, false);
			
			holder = new ItemHolder();
			
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_sub_title = (TextView) convertView.findViewById(R.id.txt_sub_title);
			holder.txt_item_count = (TextView) convertView.findViewById(R.id.txt_item_count);
			holder.img_poster = (ImageView) convertView.findViewById(R.id.img_poster);
			holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
			holder.linearLayoutMainTitle = (LinearLayout) convertView.findViewById(R.id.linearLayoutMainTitle);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		// Binding runs on every call, so a recycled row is overwritten with this position's data.
		holder.txt_title.setText(pls_name[position]);
		holder.txt_sub_title.setText(pls_created_datetime[position].split(" ")[0]);
		// The count is formatted into the ITEM_COUNT resource string.
		holder.txt_item_count.setText(mContext.getString(R.string.ITEM_COUNT, pls_item_count[position]));

		/* 設定圖片 */
		if (arrStrPoster[position] == null) {
			// Also resets recycled rows, which may still show another playlist's poster.
			holder.img_poster.setImageResource(R.drawable.post_movie);
		} else {
			// The full URL joins the base HTTP URL, the result of the port check and the poster
			// path, with no separators added.
			String http_file_url = CommonClass.get_str_http_url(mContext)
					+ MediaStationDefine.getChromecastPortCheck(mContext)
					+ arrStrPoster[position];
			imageLoader.DisplayImage(http_file_url, holder.img_poster);
		}
		
		// The listener is replaced on each bind so it captures this row's position and holder
		// rather than the position the recycled view had before.
		holder.img_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuBuilder menuBuilder = new MenuBuilder(mContext);
				MenuInflater inflater = new MenuInflater(mContext);
				inflater.inflate(R.menu.play_list_menu, menuBuilder);
				MenuPopupHelper optionsMenu = new MenuPopupHelper(mContext, menuBuilder, holder.img_more);
				// Makes the popup show the icons from play_list_menu, which a popup hides by
				// default.
				optionsMenu.setForceShowIcon(true);
				
				// Set Item Click Listener
				menuBuilder.setCallback(new MenuBuilder.Callback() {
				    @Override
				    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

				    	// play
				    	if (item.getItemId() == R.id.play) {
				    		// Play needs the activity's selected_path entry for this row to be
				    		// non-null and non-empty. Otherwise a toast asks for at least one
				    		// file.
				    		if (playListActivity.selected_path[position] != null
									&& playListActivity.selected_path[position].length > 0) 
							{
				    			playListActivity.createVideo(position);
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.LEAST_ONE_FILE_IN_PLAYLIST), Toast.LENGTH_SHORT).show();
							}

				    	// edit
				    	} else if (item.getItemId() == R.id.edit) {
				    		// Edit opens a title-less dialog with the name field prefilled with
				    		// the current playlist name.
				    		dialogPlayList = new Dialog(mContext);
				    		dialogPlayList.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    		dialogPlayList.setContentView(R.layout.custom_dialog_playlist);
				    		
				    		TextView textView = (TextView) dialogPlayList.findViewById(R.id.title);
				    		textView.setText(mContext.getString(R.string.EDIT_PLAYLIST));
				    		
					    	
					    	editText = (EditText) dialogPlayList.findViewById(R.id.editText);
					    	editText.setText(pls_name[position]);
					    	
					    	final Button button_ok = (Button) dialogPlayList.findViewById(R.id.button_ok);
						    button_ok.setOnClickListener(new View.OnClickListener() {
					            
					            @Override
					            public void onClick(View v) {

					            	// The name is trimmed, so a name made only of spaces sends no
					            	// request, but the dialog still closes.
					            	String newString = editText.getText().toString().trim();
					            	
					        		if (!"".equals(newString)) {
										progressDialog.setMessage(mContext.getString(R.string.loading));
										progressDialog.show();
										
										HashMap<String, Object> hashMap = new HashMap<String, Object>();
										hashMap.put("url", "index");
										hashMap.put("act", "edit_pl");
										hashMap.put("pl_id", pls_id[position]);
										hashMap.put("name", newString);
										// Sends the edit_pl action with the playlist id and new
										// name. The progress dialog shown above is left open here.
										onHttpTaskCompleted.executeHttpAsyncTack(hashMap);
					        		}
					        		dialogPlayList.dismiss();
					        		
					            }
					        });
					    	
					    	Button button_cancel = (Button) dialogPlayList.findViewById(R.id.button_cancel);
					    	button_cancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogPlayList.dismiss();
								}
							});
					    	
					    	// OK is enabled or greyed only after the text changes, based on the
					    	// untrimmed length. Before the first edit, the button keeps its state
					    	// from the layout.
					    	editText.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									if (s.length() != 0) {
										button_ok.setEnabled(true);
										button_ok.setTextColor(mContext.getResources().getColor(R.color.white));
									} else {
										button_ok.setEnabled(false);
										button_ok.setTextColor(mContext.getResources().getColor(R.color.gray));
									}
								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
								
								@Override
								public void afterTextChanged(Editable s) {}
							});

					    	

							//設定dialog大小
							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							lp.copyFrom(dialogPlayList.getWindow().getAttributes());
							// The dialog is 200 pixels narrower than the screen and as tall as its
							// content.
							lp.width = CommonClass.getScreenWidth((Activity)mContext) - 200;
				        	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					        dialogPlayList.getWindow().setAttributes(lp);
					        
					        // Guards against calling show on a dialog that is already showing.
					        if (!dialogPlayList.isShowing()) {
					        	dialogPlayList.show();
							}
				    	
				    	
				    	// share link
				    	} else if (item.getItemId() == R.id.sharelink) {
				    		// Sharing uses the same non-empty selected_path check as Play.
				    		if (playListActivity.selected_path[position] != null
									&& playListActivity.selected_path[position].length > 0) 
							{
				    			CommonClass.addShareLinkByPlayList(mContext, pls_id[position]);
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.LEAST_ONE_FILE_IN_PLAYLIST), Toast.LENGTH_SHORT).show();
							}

						// delete
				    	} else if (item.getItemId() == R.id.delete) {
				    		// Delete asks for confirmation in a two-button dialog before any
				    		// request is sent.
				    		dialogDelete = new Dialog(mContext);
				    		dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    		dialogDelete.setContentView(R.layout.custom_dialog_two);
				    		
				    		TextView textView = (TextView) dialogDelete.findViewById(R.id.textView);
				    		textView.setText(mContext.getString(R.string.SURE_DELETE));
				    		
				    		Button button_yes = (Button) dialogDelete.findViewById(R.id.button_yes);
				    		button_yes.setText(mContext.getString(R.string.YES));
				    		button_yes.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									progressDialog.setMessage(mContext.getString(R.string.loading));
									progressDialog.show();
									
									HashMap<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put("url", "index");
									hashMap.put("act", "del_pl");
									hashMap.put("pl_id", pls_id[position]);
									// Sends del_pl with only the playlist id, after showing the
									// progress dialog.
									onHttpTaskCompleted.executeHttpAsyncTack(hashMap);
									
									dialogDelete.dismiss();
									
								}
							});
				    		
				    		Button button_no = (Button) dialogDelete.findViewById(R.id.button_no);
				    		button_no.setText(mContext.getString(R.string.CANCEL));
				    		button_no.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogDelete.dismiss();
									
								}
							});
				    		//設定dialog大小
							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							lp.copyFrom(dialogDelete.getWindow().getAttributes());
							// Uses the same sizing as the edit dialog: screen width minus 200
							// pixels, height wrapping the content.
							lp.width = CommonClass.getScreenWidth((Activity)mContext) - 200;
				        	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					        dialogDelete.getWindow().setAttributes(lp);
					        
					        if (!dialogDelete.isShowing()){
					        	dialogDelete.show();
					        }
				    	}
				    	// Returns false for every item, so the menu does not report the click as
				    	// handled.
				    	return false;
				    }
				    @Override
				    public void onMenuModeChange(MenuBuilder menu) {}
				});
				
				// Display the menu
				optionsMenu.show();
			}
		});
		
		holder.linearLayoutMainTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping the title opens the detail screen only when the playlist has selected
				// files; otherwise the same toast appears.
				if (playListActivity.selected_path[position] != null
						&& playListActivity.selected_path[position].length > 0) {

					Intent intent = new Intent(mContext, PlayListDetialActivity.class); // 宣告切換Activity
					
					// 宣告一個包裹
					Bundle bundle = new Bundle(); 
					
					// 把pl_id與pl_name放進bundle
					bundle.putInt("pl_id", pls_id[position]);
					// The detail activity receives the id and the name under the keys "pl_id" and
					// "pl_name".
					bundle.putString("pl_name", pls_name[position]);
					
					// The extras must be set before the activity starts. It is started for a
					// result with the PlayList code, so the hosting Activity gets the result.
					intent.putExtras(bundle);
					
					((Activity)mContext).startActivityForResult(intent, ActivityResultCodeDefine.PlayList); // 切換Activity
					
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.LEAST_ONE_FILE_IN_PLAYLIST), Toast.LENGTH_SHORT).show();
				}
				

			}
		});
		
		// Returns the reused or newly inflated row, now bound to this position.
		return convertView;
	}

}
