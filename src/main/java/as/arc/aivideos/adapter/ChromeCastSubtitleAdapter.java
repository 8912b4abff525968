/*
 * Lists subtitle names for a cast session from URL-encoded strings. The row whose position equals
 * the shared ChromeCastDefine.iSelectItem gets the unselect drawable and all other rows get the
 * plain selector. Each bound row view is also recorded in arrView by position, and getItem returns
 * those views rather than the strings.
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
import as.arc.aivideos.refplayer.ChromeCastDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ChromeCastSubtitleAdapter extends BaseAdapter{
	private String[] arrStrSubtitle ;
	/**
	 * Sized to the subtitle array, so getCount equals the subtitle count; each slot stays null
	 * until its row is bound.
	 */
	private View[] arrView ;
	private LayoutInflater mInflater;
	public ChromeCastSubtitleAdapter(Context context,String[] strSubtitle) {
		mInflater = LayoutInflater.from(context);
		this.arrStrSubtitle = strSubtitle;
		arrView = new View[strSubtitle.length];
	}
	@Override
	public int getCount() {
		return arrView.length;
	}

	@Override
	public Object getItem(int position) {
		return arrView[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.subtitles_item, parent, false);					
		}
		arrView[position] = convertView;
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		imageView.setImageResource(ChromeCastDefine.iSelectItem==position?R.drawable.chromecast_subtitle_image_selector_unselect:R.drawable.chromecast_subtitle_image_selector);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		try {
			// Decodes with UTF-8 and drops the last four characters when the text is longer than
			// four, so "a%20b.srt" becomes "a b". On a decode error the text view keeps its
			// previous text.
			String str = URLDecoder.decode(arrStrSubtitle[position],"UTF-8");
			if(str.length() > 4)
				str=str.substring(0, str.length() -4);
			description.setText(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertView;
	}	
}
