/*
 * Lists strings with a radio-style icon, marking as selected the one row whose index equals
 * iSingle. Callers move the selection by writing the public iSingle or calling setData and then
 * redrawing; nothing here notifies the list.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import as.arc.aivideos.R;

public class SingleSelectAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] arrStr;
    /**
     * Index of the selected row; a value outside 0..count-1, such as -1, leaves every row
     * unmarked.
     */
    public int iSingle;
    private boolean singleLine;
    private Context mContext;

    public SingleSelectAdapter(Context context, String[] subitem, int iSetSingle, boolean isSingleLine) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        setData(subitem, iSetSingle, isSingleLine);
    }

    /**
     * The constructor also goes through here, so both paths set the same three fields.
     */
    public void setData(String[] subitem, int iSetSingle, boolean isSingleLine) {
        this.arrStr = subitem;
        this.iSingle = iSetSingle;
        this.singleLine = isSingleLine;
    }

    @Override
    public int getCount() {
        return arrStr.length;
    }

    @Override
    public Object getItem(int i) {
        return arrStr[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_select_item, viewGroup, false);
            holder = new ItemHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.textView.setSingleLine(singleLine);
        // Ellipsis is reset to null for multi-line text because a recycled row may still carry the
        // middle ellipsis. In single-line mode a long entry keeps its start and end, as in
        // "abc…xyz".
        if (singleLine)
            holder.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        else
            holder.textView.setEllipsize(null);
        holder.textView.setText(arrStr[i]);
        // The icon is set on every bind, so a recycled row never keeps the previous item's
        // selected mark.
        holder.imageView.setImageResource((i == iSingle) ? R.drawable.list_icon_select : R.drawable.list_icon_select_non);
        return convertView;
    }

    private class ItemHolder {
        ImageView imageView;
        TextView textView;
    }
}
