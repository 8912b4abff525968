/*
 * Shows media items as poster cells, two-line rows or one-line rows, chosen by viewType, and
 * filters them by title. ItemAll holds the full list and ItemFillter the shown one; getCount,
 * getItem, getItemId and the click handlers all read ItemFillter, which setData rebuilds. Each
 * bind loads the poster through ImageLoader or falls back to default_post, and sets a group icon
 * by item kind. It also attaches a click that opens a detail screen and an overflow menu for play,
 * download, playlist and share-link actions.
 */
package as.arc.aivideos.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ProgressDialog progressDialog;
    private String fillter = "";
    /**
     * Full list as given to the constructor; the two-argument setData refilters from it.
     */
    private List<MovieItem> ItemAll = new ArrayList<MovieItem>();
    /**
     * Items currently shown, kept in a separate list that holds the same item objects, so clearing
     * it leaves ItemAll intact.
     */
    private List<MovieItem> ItemFillter = new ArrayList<MovieItem>();
    private int default_post;
    /**
     * Picks the row layout: 0, 1 or 2.
     */
    private int viewType = -1;
    private boolean isPlayList = false;
    private ImageLoader imageLoader;
    private String http_file_url = "";
    public MediaAdapter(Context c, List<MovieItem> ItemAll, int default_post, int viewType, boolean isPlayList, ProgressDialog progressDialog) {
        mContext = c;
        this.viewType = viewType;
        this.default_post = default_post;
        this.isPlayList = isPlayList;
        this.progressDialog = progressDialog;
        this.ItemAll = ItemAll;
        this.ItemFillter = clone(ItemAll);
        imageLoader = new ImageLoader(mContext);
        mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return ItemFillter.size();
    }

    public Object getItem(int position) {
        return ItemFillter.get(position);
    }

    public long getItemId(int position) {
        // The row id is the item's m_id, not its position.
        return ItemFillter.get(position).m_id;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // viewType must be 0, 1 or 2, since no other value inflates a view and convertView
            // would still be null after this switch.
            switch (viewType) {
                case 0:
                    convertView = mInflater.inflate(R.layout.poster_item, parent, false);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.list_item_twoline, parent, false);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.list_item, parent, false);
                    break;
            }
            holder = new ItemHolder();

            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_sub_title = (TextView) convertView.findViewById(R.id.txt_sub_title);
            holder.img_poster = (ImageView) convertView.findViewById(R.id.img_poster);
            holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
            holder.img_group = (ImageView) convertView.findViewById(R.id.img_group);
            holder.linearLayoutMainTitle = (LinearLayout) convertView.findViewById(R.id.linearLayoutMainTitle);

            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            if (viewType == 0) {
                // Poster cells are 1.5 times the grid cell width tall, plus
                // CommonClass.getDp(mContext, 50); with a cell width of 301 the integer halving
                // gives 150, and times 3 that is 450, plus that value.
                layoutParams.height = (CommonClass.get_grid_cell_width(mContext) / 2) * 3 + CommonClass.getDp(mContext, 50);
            }
            convertView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // An item with an empty poster path gets the default_post image and no network load.
        if ("".equals(ItemFillter.get(position).poster)) {
            holder.img_poster.setImageResource(default_post);
            if (viewType == 2) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                CommonClass.getDp(mContext, 72),
                                CommonClass.getDp(mContext, 72));
                holder.img_poster.setLayoutParams(params);
            }
        } else {
            // Poster URL = server base URL + the port part + the item's poster path. The field
            // keeps the last value built; the play menu action builds its own item's URL.
            http_file_url = CommonClass.get_str_http_url(mContext) + MediaStationDefine.getChromecastPortCheck(mContext) + ItemFillter.get(position).poster;
            imageLoader.DisplayImage(http_file_url, holder.img_poster);
        }
        holder.img_poster.setOnClickListener(new OnClickListener(position));
        holder.linearLayoutMainTitle.setOnClickListener(new OnClickListener(position));
        holder.txt_title.setText(ItemFillter.get(position).title);
        // Types 0 and 1 fill the subtitle; for type 2 the poster is sized 72 by 72 on every bind,
        // whichever poster branch ran.
        if (viewType < 2) {
            holder.txt_sub_title.setText(ItemFillter.get(position).sub_title);
        } else if (viewType == 2) {
            holder.img_poster.setLayoutParams(new LinearLayout.LayoutParams(CommonClass.getDp(mContext, 72), CommonClass.getDp(mContext, 72)));
        }
        // m_type 1 rows hide the overflow button, so they get no menu.
        if (ItemFillter.get(position).m_type == 1) {
            holder.img_more.setVisibility(View.GONE);
        } else {
            holder.img_more.setVisibility(View.VISIBLE);
        }
        // A final copy of this bind's holder, so the anonymous listener below can anchor the popup
        // to this row's button.
        final ItemHolder menuHolder = holder;
        holder.img_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is built fresh on each tap, from the playlist menu when isPlayList is
                // set and from the plain media menu otherwise.
                MenuBuilder menuBuilder = new MenuBuilder(mContext);
                MenuInflater inflater = new MenuInflater(mContext);
                if (isPlayList) {
                    inflater.inflate(R.menu.meida_list_menu_playlist, menuBuilder);
                } else {
                    inflater.inflate(R.menu.meida_list_menu, menuBuilder);
                }

                MenuPopupHelper optionsMenu = new MenuPopupHelper(mContext, menuBuilder, menuHolder.img_more);

                optionsMenu.setForceShowIcon(true);

                // Handle clicks on menu items
                menuBuilder.setCallback(new MenuBuilder.Callback() {

                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        // Every action reads the item from ItemFillter when it is picked; play
                        // rebuilds the poster URL the way the bind does, or passes an empty string
                        // when the item has no poster.
                        if (item.getItemId() == R.id.play) {
                            CommonClass.startPlayerPreviewActivity(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(position).m_id, ItemFillter.get(position).ts_id, ItemFillter.get(position).f_id, ItemFillter.get(position).path, "".equals(ItemFillter.get(position).poster) ? "" : CommonClass.get_str_http_url(mContext) + MediaStationDefine.getChromecastPortCheck(mContext) + ItemFillter.get(position).poster);
                        } else if (item.getItemId() == R.id.download) {
                            CommonClass.startDownload(mContext, ItemFillter.get(position).path, progressDialog);
                        } else if (item.getItemId() == R.id.playlist) {
                            CommonClass.startPlayListActivity(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(position).m_id);
                        } else if (item.getItemId() == R.id.sharelink) {
                            CommonClass.addShareLinkByMedia(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(position).m_id, ItemFillter.get(position).f_id, ItemFillter.get(position).path);
                        }
                        return false;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });

                // Display the menu popup
                optionsMenu.show();
            }
        });

        // A required value below 0 shows no group icon. 0 marks a collection. Other values choose
        // the icon by m_type, and types outside 0–4 show none.
        holder.img_group.setImageDrawable(null);
        // Clearing the icon first keeps a recycled row from showing the last item's icon when no
        // case below sets one.
        if (ItemFillter.get(position).required > -1) {
            if (ItemFillter.get(position).required == 0) {
                //collection
                holder.img_group.setImageResource(R.drawable.search_result_title_collection);
            } else {
                switch (ItemFillter.get(position).m_type) {
                    case 0:
                        //movie
                        holder.img_group.setImageResource(R.drawable.search_result_title_movie);
                        break;
                    case 1:
                        //tvshow
                        holder.img_group.setImageResource(R.drawable.search_result_title_tvshow);
                        break;
                    case 2:
                        //vod
                        holder.img_group.setImageResource(R.drawable.search_result_title_homevideo);
                        break;
                    // m_type 3 has no statement of its own and falls through to case 4, so
                    // episodes and episode playlists share the TV-show icon.
                    case 3:
                        //episode
                    case 4:
                        //episode playlist
                        holder.img_group.setImageResource(R.drawable.search_result_title_tvshow);
                        break;
                }
            }
        }
        return convertView;
    }


    /**
     * Shallow copy: a new list holding the same MovieItem references, so adding to or clearing the
     * copy never changes the source list, while changes to an item show in both.
     */
    private List<MovieItem> clone(List<MovieItem> lisMovieItem) {
        List<MovieItem> lisMovieItem2 = new ArrayList<MovieItem>();
        for (MovieItem movieItem : lisMovieItem) {
            lisMovieItem2.add(movieItem);
        }
        return lisMovieItem2;
    }

    /**
     * Stores the filter, then runs the one-argument setData on ItemAll, the list held since
     * construction.
     */
    public void setData(List<MovieItem> movieItemAll, String fillter) {
        this.fillter = fillter;
        setData(ItemAll);
    }

    public void setData(List<MovieItem> movieItemAll) {

        // An empty filter shows a copy of the whole list. Otherwise the list is rebuilt, in order,
        // from the items whose title contains the filter ignoring case; the filter "star" keeps
        // "Lone Star" and drops "Mars". Neither overload refreshes the view here.
        if ("".equals(fillter)) {
            ItemFillter = clone(movieItemAll);
        } else {
            ItemFillter.clear();
            for (int i = 0; i < movieItemAll.size(); i++) {
                if (movieItemAll.get(i).title.toLowerCase().contains(fillter.toLowerCase())) {
                    ItemFillter.add(movieItemAll.get(i));
                }
            }
        }
    }

    private class ItemHolder {
        TextView txt_title;
        TextView txt_sub_title;
        ImageView img_poster;
        ImageView img_more;
        ImageView img_group;
        LinearLayout linearLayoutMainTitle;
    }

    /**
     * Opens the item's detail screen by m_type when the poster or title area is tapped; the item
     * is looked up from ItemFillter at tap time, using the position fixed at bind.
     */
    class OnClickListener implements View.OnClickListener {
        int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Types 0 and 2 open the general detail with -1 as the last argument, and type 3 opens
            // it with 1. Type 1 opens the TV-show detail, and type 4 opens it at the item's ts_id,
            // both with ts_type 0. Any other type does nothing.
            switch (ItemFillter.get(position).m_type) {
                case 0:
                case 2:
                    CommonClass.startDetial(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(position).m_id, ItemFillter.get(position).m_type, -1);
                    break;
                case 1:
                    int ts_type = 0;
                    CommonClass.startTvshowDetial(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(position).m_id, ts_type);
                    break;
                case 3:
                    CommonClass.startDetial(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(position).m_id, ItemFillter.get(position).m_type, 1);
                    break;
                case 4:
                    ts_type = 0;
                    CommonClass.startTvshowDetialByEpisode(mContext, ItemFillter.get(position).gp_id, ItemFillter.get(position).m_id, ts_type, ItemFillter.get(position).ts_id);
                    break;
            }
        }
    }

}
