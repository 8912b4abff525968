/*
 * Backs a list of playlist entries, showing a poster, title and subtitle for each movie item and
 * letting the user open, play, download, edit, share or delete an entry. The constructor takes the
 * full item list plus two int arrays indexed in step with it, and keeps a separate filtered list
 * that the count, item and row calls all read. setData rebuilds that filtered list from a
 * case-insensitive title filter. In edit mode each row shows a delete overlay that asks for
 * confirmation and then hands a del_pl_item request to the supplied OnHttpTaskCompleted. Otherwise
 * a popup menu on the row offers the other actions, and tapping the poster or title opens a detail
 * screen chosen by the item's m_type.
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
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.PlayListEditActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayListDetialAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater   mInflater;
	private ImageLoader      imageLoader;
    /**
     * An empty string means no filtering; only the two-argument setData changes it.
     */
    private String fillter = "";
    /**
     * Read by getView when a row is bound and again when the more icon is clicked, so setIsEdit
     * affects rows only as they are next drawn.
     */
    private boolean isEdit;

    /**
     * Default poster resources and playlist item ids run parallel to ItemAll, so a row of the
     * filtered list finds its entries by its item's index there.
     */
    private int[] arr_default_post;
    private List<MovieItem> ItemAll = new ArrayList<MovieItem>();
    /**
     * Rows actually shown. It is always a list built by clone, never ItemAll itself, so clearing
     * it leaves ItemAll intact.
     */
    private List<MovieItem> ItemFillter = new ArrayList<MovieItem>();
    private String http_file_url = "";
    private int[] pl_i_id;
    private OnHttpTaskCompleted onHttpTaskCompleted;
    /**
     * Each tap on a delete overlay replaces this with a new dialog, and the yes and no buttons
     * dismiss whatever dialog the field holds when they are pressed.
     */
    private Dialog dialogDelete;
    /**
     * Owned by the caller. It is shown before a delete request is sent and is passed to
     * startDownload; it is never dismissed here.
     */
    private ProgressDialog progressDialog;

    public PlayListDetialAdapter(Context mContext,boolean isEdit, List<MovieItem> ItemAll, int[] arr_default_post,int[] pl_i_id, OnHttpTaskCompleted onHttpTaskCompleted,ProgressDialog progressDialog) {
        this.mContext = mContext;
        this.isEdit = isEdit;
        this.arr_default_post = arr_default_post;
        this.pl_i_id = pl_i_id;
        this.onHttpTaskCompleted = onHttpTaskCompleted;
        this.progressDialog = progressDialog;
		this.ItemAll = ItemAll;
        // Starts with every item visible, held in a separate list so later filtering never changes
        // ItemAll.
        this.ItemFillter = clone(ItemAll);
		imageLoader = new ImageLoader(mContext);
		mInflater = LayoutInflater.from(mContext);
	}

    public int getCount() {
        return ItemFillter.size();
    }

    public Object getItem(int position) {
        return ItemFillter.get(position);
    }

    public long getItemId(int position) {
        // Returns the movie's m_id rather than the row position, so two rows for the same movie
        // report the same id.
        return ItemFillter.get(position).m_id;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled. The holder stored in the view's tag saves the findViewById lookups,
		// while every listener and visibility setting below is reapplied each time to suit the
		// current position.
		ItemHolder holder = null;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.list_item_twoline,parent, false);
			holder = new ItemHolder();

			holder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			holder.txt_sub_title = (TextView)convertView.findViewById(R.id.txt_sub_title);
			holder.img_poster = (ImageView)convertView.findViewById(R.id.img_poster);
			holder.img_more = (ImageView)convertView.findViewById(R.id.img_more);
            holder.img_swap = (ImageView)convertView.findViewById(R.id.img_swap);
            holder.img_group = (ImageView)convertView.findViewById(R.id.img_group);
            holder.linearLayoutMainTitle = (LinearLayout) convertView.findViewById(R.id.linearLayoutMainTitle);
            holder.frame_front = (FrameLayout)convertView.findViewById(R.id.frame_front);

            ViewGroup.LayoutParams params =  convertView.getLayoutParams();
            convertView.setLayoutParams (params);

            convertView.setTag(holder);
		} else 
		{
			holder = (ItemHolder) convertView.getTag();
		}
        if("".equals(ItemFillter.get(position).poster))
        {
            // The default poster comes from the item's index in ItemAll, not from the row
            // position. For example, a filtered row 0 holding ItemAll's third item uses
            // arr_default_post[2]. This requires the row's item to be present in ItemAll.
            holder.img_poster.setImageResource(arr_default_post[ItemAll.indexOf(ItemFillter.get(position))]);
        }else
        {
            // This field is overwritten by every row that has a poster, so it holds the URL built
            // for the last such row; the play menu action builds its own item's URL.
            http_file_url = CommonClass.get_str_http_url(mContext)+MediaStationDefine.getChromecastPortCheck(mContext)+ItemFillter.get(position).poster;
            imageLoader.DisplayImage(http_file_url,holder.img_poster);
        }

        // In edit mode the delete overlay and swap icon replace the more menu icon; outside edit
        // mode the reverse holds.
        if(isEdit){
            holder.frame_front.setVisibility(View.VISIBLE);
            holder.img_swap.setVisibility(View.VISIBLE);
            holder.img_more.setVisibility(View.GONE);
        }else{
            holder.frame_front.setVisibility(View.GONE);
            holder.img_swap.setVisibility(View.GONE);
            holder.img_more.setVisibility(View.VISIBLE);
        }

        holder.frame_front.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogDelete = new Dialog(mContext);
                dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDelete.setContentView(R.layout.custom_dialog_two);
                TextView textView = (TextView) dialogDelete.findViewById(R.id.textView);
                textView.setText(mContext.getString(R.string.SURE_DELETE));
                Button button_yes = (Button) dialogDelete.findViewById(R.id.button_yes);
                button_yes.setText(mContext.getString(R.string.YES));
                button_yes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        progressDialog.setMessage(mContext.getString(R.string.loading));
                        progressDialog.show();
                        HashMap<String, Object> kv = new HashMap<String, Object>();
                        kv.put("url", "index");
                        kv.put("act", "del_pl_item");
                        // Sends the playlist item id found through the item's index in ItemAll, so
                        // filtering does not change which entry is deleted.
                        kv.put("pl_i_id", pl_i_id[ItemAll.indexOf(ItemFillter.get(position))]);
                        onHttpTaskCompleted.executeHttpAsyncTack(kv);
                        dialogDelete.dismiss();
                    }
                });
                Button button_no = (Button) dialogDelete.findViewById(R.id.button_no);
                button_no.setText(mContext.getString(R.string.CANCEL));
                button_no.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogDelete.dismiss();
                    }
                });
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialogDelete.getWindow().getAttributes());
                // Sizes the dialog to the screen width minus 200 pixels. The cast requires the
                // adapter's context to be an Activity.
                lp.width = CommonClass.getScreenWidth((Activity)mContext)-200;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogDelete.getWindow().setAttributes(lp);
                if(!dialogDelete.isShowing()){
                    dialogDelete.show();
                }

            }
        });

        // A new listener is created on every bind, so a recycled view always opens the item at its
        // current position.
        holder.img_poster.setOnClickListener(new OnClickListener(position));
        holder.linearLayoutMainTitle.setOnClickListener(new OnClickListener(position));

        holder.txt_title.setText(ItemFillter.get(position).title);
		holder.txt_sub_title.setText(ItemFillter.get(position).sub_title);
        // Copied into a final local so the anonymous listener can anchor the popup to this row's
        // more icon.
        final ItemHolder menuHolder = holder;
		holder.img_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Checked again at click time, so a row drawn before edit mode was switched on
                // opens no menu.
                if(!isEdit){
                    MenuBuilder menuBuilder =new MenuBuilder(mContext);
                    MenuInflater inflater = new MenuInflater(mContext);
                    inflater.inflate(R.menu.play_list_detail_menu, menuBuilder);
                    MenuPopupHelper optionsMenu = new MenuPopupHelper(mContext, menuBuilder, menuHolder.img_more);
                    optionsMenu.setForceShowIcon(true);

                    // Set Item Click Listener
                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            if (item.getItemId() == R.id.play) {
                                // The poster URL is built the same way as in the image load above,
                                // and an empty poster is passed as an empty string rather than a
                                // URL.
                                CommonClass.startPlayerPreviewActivity(mContext,ItemFillter.get(position).gp_id,ItemFillter.get(position).m_id,ItemFillter.get(position).ts_id,ItemFillter.get(position).f_id,ItemFillter.get(position).path,"".equals(ItemFillter.get(position).poster)?"":CommonClass.get_str_http_url(mContext)+MediaStationDefine.getChromecastPortCheck(mContext)+ItemFillter.get(position).poster);
                            }else if(item.getItemId() == R.id.download){
                                CommonClass.startDownload(mContext,ItemFillter.get(position).path,progressDialog);
                            }else if(item.getItemId() == R.id.edit){
                                Intent intent = new Intent(mContext, PlayListEditActivity.class);
                                Bundle bundle = new Bundle();
                                // The edit screen receives the playlist item id, looked up through
                                // ItemAll in the same way as in the delete action.
                                bundle.putInt("pl_i_id", pl_i_id[ItemAll.indexOf(ItemFillter.get(position))]);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }else if(item.getItemId() == R.id.sharelink){
                                CommonClass.addShareLinkByMedia(mContext,ItemFillter.get(position).gp_id,ItemFillter.get(position).m_id,ItemFillter.get(position).f_id,ItemFillter.get(position).path);
                            }
                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                        }
                    });
                    optionsMenu.show();
                }
			}
		});
        return convertView;
    }


    /**
     * Makes a shallow copy: a new list holding the same MovieItem objects, so the two lists can be
     * cleared or filtered independently while still sharing their items.
     */
    private List<MovieItem> clone(List<MovieItem> lisMovieItem) {
        List<MovieItem> lisMovieItem2 = new ArrayList<MovieItem>();
        for (MovieItem movieItem:lisMovieItem) {
            lisMovieItem2.add(movieItem);
        }
        return lisMovieItem2;
    }
    /**
     * Stores the filter and reapplies it to ItemAll, the list held since construction; the list
     * passed in is not read.
     */
    public void setData(List<MovieItem> movieItemAll, String fillter) {
        this.fillter = fillter;
        setData(this.ItemAll);
    }

    public void setData( List<MovieItem> movieItemAll) {
        // With an empty filter every item is shown again, copied into a fresh list.
        if("".equals(this.fillter))
        {
            this.ItemFillter = clone(movieItemAll);
        }else
        {
            // Keeps items whose title contains the filter when both are lowercased. For example,
            // the filter "Star" matches the title "Lone star" but not "Stars"… no, it matches
            // "Stars" too; it fails only for titles without that substring, such as "Moon". A
            // title that is null would throw here.
            this.ItemFillter.clear();
            for (int i = 0; i < movieItemAll.size(); i++) {
                if (movieItemAll.get(i).title.toLowerCase().contains(this.fillter.toLowerCase())) {
                    this.ItemFillter.add(movieItemAll.get(i));
                }
            }
        }
    }
    /**
     * Takes effect as rows are next bound in getView.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

	private class ItemHolder
	{
		TextView  txt_title;
		TextView  txt_sub_title;
		ImageView img_poster;
		ImageView img_more;
		ImageView img_swap;
		ImageView img_group;
		LinearLayout linearLayoutMainTitle;
        FrameLayout frame_front;
	}
    /**
     * Opens the detail screen for the item at the position captured when the listener was made.
     */
    class OnClickListener implements View.OnClickListener
    {
        int position = 0;
        public OnClickListener(  int position)
        {
            this.position = position;
        }
        public void onClick(View v)
        {
            // Types 0 and 2 open the general detail screen with a last argument of -1, type 1
            // opens the TV show episode view with ts_type fixed at 0, and any other type does
            // nothing.
            switch (ItemFillter.get(position).m_type) {
                case 0:
                case 2:
                    CommonClass.startDetial(mContext,ItemFillter.get(position).gp_id,ItemFillter.get(position).m_id,ItemFillter.get(position).m_type,-1);
                    break;
                case 1:
                    //1:tv
                    int ts_type = 0;
                    CommonClass.startTvshowDetialByEpisode(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(this.position).m_id, ts_type, ItemFillter.get(position).ts_id);
                    break;
            }
        }
    }
}
