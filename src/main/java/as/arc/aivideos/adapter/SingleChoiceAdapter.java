/*
 * Shows an array of strings as a plain text list, using one of three row layouts chosen at
 * construction. When is_file is set, each entry is displayed through CommonClass.getFileName
 * rather than as given, while getItem still returns the raw string.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;

public class SingleChoiceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] arrStr;
    private boolean is_file;
    /**
     * A value of 0, 1 or 2 selects the row layout in getView; each of these layouts must contain
     * R.id.textView.
     */
    private int layout_type;

    public SingleChoiceAdapter(Context context, String[] subitem, boolean is_file, int layout_type) {
        mInflater = LayoutInflater.from(context);
        this.arrStr = subitem;
        this.is_file = is_file;
        this.layout_type = layout_type;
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
            // The layout is picked only when a row is first inflated; recycled rows keep theirs,
            // which matches because layout_type never changes after construction.
            switch (layout_type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.layout_single_choice, viewGroup, false);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.layout_single_choice_gravity, viewGroup, false);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.layout_single_choice_single_line, viewGroup, false);
                    break;
            }
            holder = new ItemHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Only the displayed text is transformed; getItem(i) still returns arrStr[i] unchanged.
        holder.textView.setText((is_file ? CommonClass.getFileName(arrStr[i]) : arrStr[i]));
        return convertView;
    }

    private class ItemHolder {
        TextView textView;
    }
}
