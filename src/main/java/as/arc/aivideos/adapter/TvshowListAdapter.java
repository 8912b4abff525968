/*
 * Lists a show's episodes for the group gp_id, with season entries mixed in as header rows. Each
 * row's look and behaviour depend on EpisodeItem.isSeason. A season row shows the seasons label
 * before its title, hides the menu icon and uses the default background. An episode row opens its
 * detail screen on a text tap and a popup menu from its icon. Menu choices pass the group id and
 * the episode's m_id, f_id and path to CommonClass helpers for play, download, playlist or share
 * link.
 */
package as.arc.aivideos.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.item.EpisodeItem;

public class TvshowListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Shown as given; each element's isSeason drives both its display and its clicks.
     */
    private EpisodeItem[] episodeItem;
    /**
     * Used only by the download menu action.
     */
    private ProgressDialog progressDialog;
    /**
     * Group id passed to every detail, player, playlist and share-link call.
     */
    private int gp_id;
    private Context mContext;

    public TvshowListAdapter(Context context, EpisodeItem[] episodeItem, int gp_id, ProgressDialog pProgressDialog) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.progressDialog = pProgressDialog;
        this.gp_id = gp_id;
        this.episodeItem = episodeItem;
    }

    @Override
    public int getCount() {
        return episodeItem.length;
    }

    @Override
    public Object getItem(int i) {
        return episodeItem[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_select_item, viewGroup, false);
            holder = new ItemHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // The row root is kept in the holder so the background can be reset on each bind after
            // recycling.
            holder.convertView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Titles are capped at two lines ending in an ellipsis.
        holder.textView.setMaxLines(2);
        holder.textView.setEllipsize(TextUtils.TruncateAt.END);
        if (episodeItem[position].isSeason) {
            holder.textView.setText(mContext.getString(R.string.SEASONS) + " : " + episodeItem[position].title);
        } else {
            holder.textView.setText(episodeItem[position].title);
        }
        holder.imageView.setImageResource(R.drawable.list_icon_more);
        if (episodeItem[position].isSeason) {
            // INVISIBLE rather than GONE keeps the icon's space, so the text takes the same width
            // in both kinds of row.
            holder.imageView.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
        }
        // The background is set every time because a recycled row may switch between season and
        // episode.
        CommonClass.setViewBackground(holder.convertView, CommonClass.getViewDrawable(mContext, (episodeItem[position].isSeason ? R.color.default_bg : R.color.tvshow_list_back)));

        // Season rows still get a listener, but it ignores them; the item is read at click time.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!episodeItem[position].isSeason) {
                    CommonClass.startDetial(mContext, gp_id, episodeItem[position].m_id, 2, 1);
                }
            }
        });

        final ItemHolder menuHolder = holder;
        // A hidden icon takes no taps, so in practice only episode rows reach this menu.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuBuilder menuBuilder = new MenuBuilder(mContext);
                MenuInflater inflater = new MenuInflater(mContext);
                inflater.inflate(R.menu.meida_list_menu_playlist, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(mContext, menuBuilder, menuHolder.imageView);
                optionsMenu.setForceShowIcon(true);

                // Set Item Click Listener
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        // Each branch uses the tapped episode's data: play needs m_id, f_id and
                        // path, download needs only path and the progress dialog.
                        if (item.getItemId() == R.id.play) {
                            CommonClass.startPlayerPreviewActivity(mContext, gp_id, episodeItem[position].m_id, 1, episodeItem[position].f_id, episodeItem[position].path);
                        } else if (item.getItemId() == R.id.download) {
                            CommonClass.startDownload(mContext, episodeItem[position].path, progressDialog);
                        } else if (item.getItemId() == R.id.playlist) {
                            CommonClass.startPlayListActivity(mContext, gp_id, episodeItem[position].m_id);
                        } else if (item.getItemId() == R.id.sharelink) {
                            CommonClass.addShareLinkByMedia(mContext, gp_id, episodeItem[position].m_id, episodeItem[position].f_id, episodeItem[position].path);
                        }
                        return false;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }
                });
                optionsMenu.show();
            }
        });

        return convertView;
    }

    /**
     * Caches a row's views, including its root for background changes.
     */
    private class ItemHolder {
        TextView textView;
        ImageView imageView;
        View convertView;
    }
}
