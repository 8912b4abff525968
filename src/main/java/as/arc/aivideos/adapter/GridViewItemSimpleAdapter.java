/*
 * Binds grid cells from maps of values through SimpleAdapter, showing either a folder icon or a
 * thumbnail decoded from a local file, and sets each cell's title and tag. Image binding goes
 * through the overridden setViewImage, which also sizes the image from the grid cell width.
 * getView fills in the text fields after the superclass has bound the cell.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.CommonClass;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GridViewItemSimpleAdapter extends SimpleAdapter {
	private int[] mTo;
	private String[] mFrom;
	private ViewBinder mViewBinder;

	private List<Map<String, Object>> mData;

	private int mResource;

	private Context mContext;
	private String dataType;

	public GridViewItemSimpleAdapter(Context context,
			List<Map<String, Object>> data, int resource, String[] from,
			int[] to, String dataType) {
		super(context, data, resource, from, to);
		mData = data;
		this.dataType = dataType;
		mContext = context;
	}

	@Override
	public void setViewImage(ImageView imageView, String value) {
		if ("folder".equals(value)) {
			Drawable drawable = CommonClass.getViewDrawable(mContext,R.drawable.list_icon_folder);
			imageView.setImageDrawable(drawable);
		} else {
			// The local path is str_file_url plus only the file-name part of the value.
			File localFile = new File(CommonClass.str_file_url
					+ CommonClass.getFileName(value));
			if (localFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Cells wider than 250 pixels decode at half size in each dimension and smaller
				// cells at a third, which keeps thumbnails small in memory.
				if (CommonClass.get_grid_cell_width(mContext) > 250) {
					options.inSampleSize = 2;
				} else {
					options.inSampleSize = 3;
				}
				Bitmap myBitmap = BitmapFactory.decodeFile(
						localFile.getAbsolutePath(), options);
				imageView.setImageBitmap(myBitmap);
			}
			// The height is set for every non-folder value even when no file was found, using
			// integer division: a 240 pixel cell gives 135 for records and 360 otherwise.
			ViewGroup.LayoutParams layoutParams = imageView
					.getLayoutParams();
			if ("record".equals(dataType)) {
				layoutParams.height = CommonClass
						.get_grid_cell_width(mContext) / 16 * 9;
			} else {
				layoutParams.height = CommonClass
						.get_grid_cell_width(mContext) / 2 * 3;

			}
			imageView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		TextView text = (TextView) view
				.findViewById(R.id.textViewItem);
		text.setText(mData.get(position).get("text").toString());
		// The tag is table_name, a colon and manual_id, the same format the image-loader grid
		// adapter uses.
		text.setTag(mData.get(position).get("table_name") + ":"
				+ mData.get(position).get("manual_id"));

		TextView fullName = (TextView) view
				.findViewById(R.id.fullName);
		fullName.setText(mData.get(position).get("text").toString());

		return view;
	}
}
