/*
 * Binds grid cells from maps of values through SimpleAdapter, then fills in the title, a tag and a
 * poster that ImageLoader loads from an HTTP URL. Folder entries get a fixed icon through
 * setViewImage. All other image values are ignored there, so posters come only from getView. The
 * poster height is derived from the grid cell width and depends on dataType.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.imageloader.ImageLoader;

import java.util.List;
import java.util.Map;

public class GridViewImageLoaderAdapter extends SimpleAdapter {
    private int[] mTo;
    private String[] mFrom;
    private ViewBinder mViewBinder;

    private List<Map<String, Object>> mData;

    private int mResource;
    private ImageLoader imageLoader;

    private Context mContext;
    private String dataType;

    public GridViewImageLoaderAdapter(Context context,
                                      List<Map<String, Object>> data, int resource, String[] from,
                                      int[] to, String dataType) {
        super(context, data, resource, from, to);
        mData = data;
        this.dataType = dataType;
        mContext = context;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public void setViewImage(ImageView imageView, String value) {
        if ("folder".equals(value)) {
            Drawable drawable = CommonClass.getViewDrawable(mContext, R.drawable.list_icon_folder);
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view
                .findViewById(R.id.textViewItem);
        // Each map needs non-null text, service and image values, since toString is called on
        // them.
        text.setText(mData.get(position).get("text").toString());
        // The tag joins table_name and manual_id with a colon, so t and 5 give "t:5"; a missing
        // key puts "null" in its place.
        text.setTag(mData.get(position).get("table_name") + ":" + mData.get(position).get("manual_id"));

        TextView fullName = (TextView) view.findViewById(R.id.fullName);
        fullName.setText(mData.get(position).get("text").toString());

        ImageView imageViewMovie = (ImageView) view
                .findViewById(R.id.imageViewMovie);
        imageLoader.DisplayImage(
                CommonClass.get_file_http_url(mContext, mData.get(
                        position).get("service").toString(),
                        mData.get(position).get("image").toString()),
                imageViewMovie);

        ViewGroup.LayoutParams layoutParams = imageViewMovie
                .getLayoutParams();
        // Integer division runs first: a 300 pixel cell gives 300/16*9 = 162 for records and
        // 300/2*3 = 450 otherwise.
        if ("record".equals(dataType)) {
            layoutParams.height = CommonClass.get_grid_cell_width(mContext)
                    / 16 * 9;
        } else {
            layoutParams.height = CommonClass.get_grid_cell_width(mContext)
                    / 2 * 3;

        }
        imageViewMovie.setLayoutParams(layoutParams);
        return view;
    }
}
