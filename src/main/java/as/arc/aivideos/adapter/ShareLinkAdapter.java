/*
 * Lists share links held in parallel arrays, one row per index of sl_id, and offers per-row
 * actions. getView binds name, url and expiry into a recycled row and colours the expiry by
 * is_expired. A row that is not expired opens the link dialog through CommonClass when tapped. The
 * row's overflow icon opens a popup menu. Edit starts ShareLinkAddActivity for a result with the
 * row's ids and split expiry. Delete asks for confirmation and then hands a request map to the
 * OnHttpTaskCompleted callback. The context must be an Activity, since both actions cast it to
 * one.
 */
package as.arc.aivideos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.ShareLinkAddActivity;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;
import java.util.Map;

public class ShareLinkAdapter extends BaseAdapter {
    /**
     * Sent as "sl_type" in both the edit bundle and the delete request map.
     */
    int sl_type;
    private LayoutInflater mInflater;
    /**
     * Parallel arrays indexed by row position; each must be at least as long as sl_id, which alone
     * sets the row count.
     */
    private String[] name, url, expiry_datetime;
    private int[] sl_id, share_to;
    private boolean[] is_expired;
    private Context mContext;
    /**
     * Owned by the caller; shown when a delete is confirmed, and nothing in this adapter hides it
     * again.
     */
    private ProgressDialog progressDialog;
    /**
     * dialogDelete is rebuilt on each delete choice, and its button listeners dismiss whatever
     * dialog the field holds at click time.
     */
    private Dialog dialogDelete, dialogEdit;
    private EditText editText;

    /**
     * Receives the delete request map through executeHttpAsyncTack.
     */
    private OnHttpTaskCompleted onHttpTaskCompleted;

    /**
     * Stores the arrays by reference without copying, so element changes made by the caller show
     * on the next redraw.
     */
    public ShareLinkAdapter(Context context, int sl_type, int[] sl_id, int[] share_to, String[] name,
                            String[] url, String[] expiry_datetime, boolean[] is_expired,
                            ProgressDialog progressDialog, OnHttpTaskCompleted onHttpTaskCompleted) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.sl_type = sl_type;
        this.sl_id = sl_id;
        this.share_to = share_to;
        this.name = name;
        this.url = url;
        this.expiry_datetime = expiry_datetime;
        this.is_expired = is_expired;
        this.progressDialog = progressDialog;
        this.onHttpTaskCompleted = onHttpTaskCompleted;
    }

    /**
     * Replaces the listed arrays; sl_type keeps its constructor value. Nothing here notifies
     * observers, so the list redraws only when the caller does so.
     */
    public void setData(int[] sl_id, int[] share_to, String[] name, String[] url, String[] expiry_datetime, boolean[] is_expired) {
        this.sl_id = sl_id;
        this.share_to = share_to;
        this.name = name;
        this.url = url;
        this.expiry_datetime = expiry_datetime;
        this.is_expired = is_expired;
    }

    @Override
    public int getCount() {
        // An empty sl_id gives an empty list, whatever the other arrays hold.
        return sl_id.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the share link id boxed as an Integer, not the row's text.
        return sl_id[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must tell rows apart by position.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        // View lookups run only for a freshly inflated row; a recycled row reuses the holder kept
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_threeline, viewGroup, false);
            holder = new ItemHolder();
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_url = (TextView) convertView.findViewById(R.id.txt_url);
            holder.txt_exp = (TextView) convertView.findViewById(R.id.txt_exp);
            holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
            holder.imageViewPoster = (ImageView) convertView.findViewById(R.id.imageViewPoster);
            holder.linearLayoutMainTitle = (LinearLayout) convertView.findViewById(R.id.linearLayoutMainTitle);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.txt_name.setText(name[position]);
        holder.txt_url.setText(url[position]);
        holder.txt_exp.setText("Exp:" + expiry_datetime[position]);
        // The colour is set on every bind because a recycled row may still carry the colour of its
        // previous item.
        holder.txt_exp.setTextColor(ContextCompat.getColor(mContext, (is_expired[position] ? R.color.expired : R.color.video_detial_text_color)));
        holder.imageViewPoster.setImageResource(R.drawable.list_icon_sharelink);
        // The listener reads url[position] at click time, so after setData it opens the new
        // array's entry for that position.
        if (!is_expired[position]) {
            holder.linearLayoutMainTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonClass.getSharelinkDialog(mContext, url[position]);
                }
            });
        } else {
            // Recycled rows may still carry the listener of a previous, non-expired item
            holder.linearLayoutMainTitle.setOnClickListener(null);
        }
        // Final copy so the anonymous listener can anchor the popup on this row's icon.
        final ItemHolder menuHolder = holder;
        // A new listener is set on each bind, replacing the one left from the row's previous
        // position.
        holder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuBuilder menuBuilder = new MenuBuilder(mContext);
                MenuInflater inflater = new MenuInflater(mContext);
                inflater.inflate(R.menu.share_link_menu, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(mContext, menuBuilder, menuHolder.img_more);
                optionsMenu.setForceShowIcon(true);

                // Set Item Click Listener
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        if (item.getItemId() == R.id.edit) {
                            // The result comes back to the hosting Activity under
                            // ActivityResultCodeDefine.ShareLink, not to this adapter.
                            Intent i = new Intent(mContext, ShareLinkAddActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("sl_type", sl_type);
                            bundle.putInt("sl_id", sl_id[position]);
                            bundle.putInt("share_to", share_to[position]);
                            // The text before the first space becomes expiry_date and the text
                            // after it becomes expiry_time. A value with no space has no second
                            // part, so the [1] index throws.
                            bundle.putString("expiry_date", expiry_datetime[position].split(" ")[0]);
                            bundle.putString("expiry_time", expiry_datetime[position].split(" ")[1]);
                            // Marks the request as an edit rather than an add.
                            bundle.putBoolean("is_add", false);

                            i.putExtras(bundle);

                            ((Activity) mContext).startActivityForResult(i, ActivityResultCodeDefine.ShareLink);
                        } else if (item.getItemId() == R.id.delete) {
                            // A fresh dialog is built each time delete is chosen and overwrites
                            // the field the listeners below read.
                            dialogDelete = new Dialog(mContext);
                            dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogDelete.setContentView(R.layout.custom_dialog_two);
                            TextView hint = (TextView) dialogDelete.findViewById(R.id.textView);
                            hint.setText(mContext.getString(R.string.SURE_DELETE));
                            Button button_yes = (Button) dialogDelete.findViewById(R.id.button_yes);
                            button_yes.setText(mContext.getString(R.string.YES));
                            button_yes.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The loading dialog is shown before the request is handed
                                    // off, and this adapter never dismisses it.
                                    progressDialog.setMessage(mContext.getString(R.string.loading));
                                    progressDialog.show();
                                    // Keys are url "index", act "del_sl", sl_type and the row's
                                    // sl_id; values mix strings and ints, hence the Object value
                                    // type.
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("url", "index");
                                    map.put("act", "del_sl");
                                    map.put("sl_type", sl_type);
                                    map.put("sl_id", sl_id[position]);
                                    onHttpTaskCompleted.executeHttpAsyncTack(map);

                                    // Closes only the confirmation dialog; the progress dialog
                                    // stays up.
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
                            // The window's current attributes are copied so only width and height
                            // change. Width is the screen width less 200 (for example 1080 gives
                            // 880), and height wraps the content.
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialogDelete.getWindow().getAttributes());
                            lp.width = CommonClass.getScreenWidth((Activity) mContext) - 200;
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dialogDelete.getWindow().setAttributes(lp);
                            if (!dialogDelete.isShowing())
                                dialogDelete.show();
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
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ItemHolder {
        TextView txt_name, txt_url, txt_exp;
        ImageView img_more, imageViewPoster;
        LinearLayout linearLayoutMainTitle;
    }
}
