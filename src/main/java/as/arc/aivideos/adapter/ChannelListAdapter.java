/*
 * Lists TV channels by id and name and wires two tap targets in each row. Tapping the frame opens
 * EPGActivity with the device id from MediaStationDefine plus the row's channel id and name.
 * Tapping the content area stores the channel id through MediaStationDefine and asks
 * SearchChannelActivity to run an HTTP request for the device state. Views are recycled without a
 * holder, so each getView looks up the children again and attaches fresh listeners.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.EPGActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.SearchChannelActivity;
import as.arc.aivideos.item.ChannelItem;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	ArrayList<ChannelItem> channelList;
	Context mContext;
	private SearchChannelActivity searchChannelActivity;
	public ChannelListAdapter(Context context,ArrayList<ChannelItem> channelList,SearchChannelActivity searchChannelActivity) {
		this.mInflater = LayoutInflater.from(context);
		this.channelList = channelList;
		mContext = context;
		this.searchChannelActivity=searchChannelActivity;

	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.channel_item, parent, false);
		}
		final TextView textViewChannelId = (TextView)convertView.findViewById(R.id.channel_id);
		textViewChannelId.setText(channelList.get(position).getChannel_id());
		// The thumbnail value is kept as the id view's tag; this adapter never reads it back.
		textViewChannelId.setTag(channelList.get(position).getThumb());
		
		final TextView textViewChannelName = (TextView)convertView.findViewById(R.id.channel_name);
		textViewChannelName.setText(channelList.get(position).getName());
		
		FrameLayout frameLayout1 = (FrameLayout)convertView.findViewById(R.id.frameLayout1);      
		// The listener reads the text views at click time rather than capturing position, so a
		// recycled row always sends the channel it currently shows.
		frameLayout1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, EPGActivity.class);
				Bundle bundle=new Bundle();
				
				bundle.putInt("dev_id",MediaStationDefine.getdev_id(mContext));
				bundle.putString("channel_id",textViewChannelId.getText().toString());
				bundle.putString("channel_name",textViewChannelName.getText().toString());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}        
        	});
		
		LinearLayout contextLlinearLayout = (LinearLayout)convertView.findViewById(R.id.contextLlinearLayout);
		contextLlinearLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The channel id is saved first. The request map then names the "tv" endpoint, the
				// "dev_state" action and the device id.
				MediaStationDefine.setchannel_id(mContext,textViewChannelId.getText().toString());
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("url", "tv");
				map.put("act", "dev_state");				
				map.put("dev_id", MediaStationDefine.getdev_id(mContext));
				searchChannelActivity.executeHttpAsyncTack(map);		
			}
		});
		return convertView;
	}
	
}
