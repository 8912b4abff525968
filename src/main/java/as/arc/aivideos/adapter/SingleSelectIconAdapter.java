/*
 * Lists titles with an icon, using either one drawable for every row or a per-row drawable array,
 * and supports case-insensitive substring filtering. The full title list and the poster array are
 * kept as backups. setFillter rebuilds the shown arrays from those backups, so filters never
 * stack. setData replaces the titles and restores the full poster array. Callers must redraw the
 * list themselves after either call.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectIconAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * arrTitleBack is a copy of the titles as last set, and every filter searches it.
     */
    private String[] arrTitle, arrTitleBack;
    private int poster;
    /**
     * arrPosterBack keeps the constructor's array; it is null with the single-poster constructor,
     * and getView then falls back to poster.
     */
    private int[] arrPoster, arrPosterBack;
    private Context mContext;

    public SingleSelectIconAdapter(Context context, String[] arrTitle, int poster) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.poster = poster;
        this.arrTitle = arrTitle;
        this.arrTitleBack = arrTitle.clone();
    }

    public SingleSelectIconAdapter(Context context, String[] arrTitle, int[] poster) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.arrPoster = poster;
        this.arrPosterBack = poster;
        this.arrTitle = arrTitle;
        this.arrTitleBack = arrTitle.clone();
    }

    @Override
    public int getCount() {
        return arrTitle.length;
    }

    @Override
    public Object getItem(int i) {
        return arrTitle[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * With the single-poster constructor arrPosterBack is null, so arrPoster stays null and the
     * shared poster is still used.
     */
    public void setData(String[] arrTitle) {
        this.arrTitle = arrTitle;
        this.arrTitleBack = arrTitle.clone();
        this.arrPoster = arrPosterBack;
    }

    /**
     * Keeps titles that contain the keyword, ignoring case, along with the poster at the same
     * index. For example, "Ca" over ["Cat","Dog","scar"] keeps "Cat" and "scar", and an empty
     * keyword keeps everything.
     */
    public void setFillter(String keyword) {
        List<String> arrTemp = new ArrayList<String>();
        List<Integer> arrTempPoster = new ArrayList<Integer>();
        for (int i = 0; i < arrTitleBack.length; i++) {
            if (arrTitleBack[i].toLowerCase().contains(keyword.toLowerCase())) {
                arrTemp.add(arrTitleBack[i]);
                if (arrPosterBack != null) {
                    arrTempPoster.add(arrPosterBack[i]);
                }
            }
        }
        this.arrTitle = arrTemp.toArray(new String[0]);
        if (arrPosterBack != null) {
            this.arrPoster = CommonClass.toPrimitiveArrayInt(arrTempPoster);
        }
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_select_icon_item, viewGroup, false);
            holder = new ItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.textView.setText(arrTitle[i]);
        // A non-null arrPoster must line up index for index with the titles currently shown.
        if (arrPoster != null) {
            holder.imageView.setImageResource(arrPoster[i]);
        } else {
            holder.imageView.setImageResource(poster);
        }

        return convertView;
    }

    private class ItemHolder {
        ImageView imageView;
        TextView textView;
    }
}
