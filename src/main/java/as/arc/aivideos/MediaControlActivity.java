/*
 * Remote control screen for a playback device. It sends commands such as pause, resume, stop,
 * seek, volume, mute and play as request maps through AsyncTaskHttpPost, and handles every reply
 * in onHttpTaskCompleted by branching on the reply's act. Device state arrives through two polling
 * chains started in onResume: device info every 5000 ms, and events re-requested on each reply. A
 * thread also advances the shown position each second, and all three stop once onPause clears
 * isRun. Replies write shared fields such as state, s_curr_pos, duration and is_mute, which
 * setState and the listeners read. In play mode the screen also shows a poster and blurred
 * backdrop and can switch to another device by stopping the current one first; a plain stop saves
 * the reached position with add_hist and then finishes.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.UtilitiesBlur;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnHttpTaskCompleted listener, so every request sent from here is answered in
 * onHttpTaskCompleted with the request map it was sent with.
 */
public class MediaControlActivity extends Activity implements
		OnHttpTaskCompleted {

	private Context mContext;
	private String dev_name, dev_id;
	/**
	 * Chooses the device icon and goes with every cast request; a device switch replaces it with
	 * the picked type modulo 3.
	 */
	private int dev_type;
	private String s_curr_pos = "00:00:00";
	private double d_curr_pos, d_duration;
	private String duration = "00:00:00";
	/**
	 * Only the value 1 counts as playing: it decides the play button's action and icon and whether
	 * the timer thread advances the position.
	 */
	private int state = 1; // 1播放
	/**
	 * Cleared by onPause and set by onResume; the poll chains, the timer thread and showDisconnect
	 * all check it.
	 */
	private boolean isRun = true;
	/**
	 * False while the user drags the position bar, so polled positions do not move the thumb under
	 * the finger; the volume flag below does the same for the volume bar.
	 */
	private boolean boo_position_seek = true;
	private boolean boo_volume_seek = true;
	private boolean is_mute = false;
	private int vol_position = 100;
	private TextView txtNowPlaying;
	private SeekBar seekBarPosition, seekBarVoice;
	private String media_cast_post, media_cast_title, media_cast_uri, media_cast_sub;
	private ImageView imgMute, img_play, img_stop, img_poster_control, img_poster_play;
	private boolean is_play_mode = false;
	private TextView txt_title, txt_title_control;
	private int gp_id, m_id, f_id;
	/**
	 * Last event number received; each event request asks from start_no + 1, so the reset value -2
	 * makes the next request ask from -1.
	 */
	private int start_no = -2;
	/**
	 * Device picked in the device search, held until a stop reply with temp_stop set switches to
	 * it.
	 */
	private String temp_id;
	private int temp_type;
	private boolean temp_stop;
	private ProgressDialog progressDialog;
	private LinearLayout linearLayout_backdrop;
	private ImageLoader imageLoader;
	/**
	 * Written by the loader thread, then replaced on the main thread by its blurred copy.
	 */
	private BitmapDrawable drawable_backdrop;
	private Handler mHandler;
	// The requests of the running poll chains and the running timer thread; an older one ends at
	// its next step.
	private HashMap event_poll, dev_info_poll;
	private Thread timer_thread;
	private Dialog dialogMediaCast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_control);
		mContext = this;
		progressDialog = new ProgressDialog(mContext);
		imageLoader = new ImageLoader(mContext);
		// The starting Intent must carry extras; dev_id and dev_type are sent with every cast
		// request.
		dev_id = getIntent().getExtras().getString("dev_id");
		dev_name = getIntent().getExtras().getString("dev_name");
		is_play_mode = getIntent().getExtras().getBoolean("is_play_mode");
		dev_type = getIntent().getExtras().getInt("type");
		media_cast_post = getIntent().getExtras().getString("media_cast_post");
		media_cast_title = getIntent().getExtras().getString("media_cast_title");
		media_cast_uri = getIntent().getExtras().getString("media_cast_uri");
		media_cast_sub = getIntent().getExtras().getString("media_cast_sub");
		// The history ids are read only in play mode; otherwise they stay 0.
		if(is_play_mode) {
			gp_id = getIntent().getExtras().getInt("gp_id");
			m_id = getIntent().getExtras().getInt("m_id");
			f_id = getIntent().getExtras().getInt("f_id");
		}
		
		View main_view = (View) findViewById(R.id.RelativeLayout_Main);
		View inflatedLayout   = (View) main_view.findViewById(R.id.topLinearLayout);
		((ImageView) inflatedLayout.findViewById(R.id.imageView)).setImageResource(R.drawable.tool_bar_back);
		
		LinearLayout layoutBack = (LinearLayout) inflatedLayout.findViewById(R.id.linearLayoutLeft);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaControlActivity.this.finish();
			}
		});
		
		// Outside play mode the device-switch button is hidden; in play mode it opens the device
		// search, whose result comes back in onActivityResult.
		if(!is_play_mode) {
			FrameLayout f = (FrameLayout) inflatedLayout.findViewById(R.id.frameLayoutForPopup);
			f.setVisibility(View.INVISIBLE);
		}
		else {
			((ImageView) inflatedLayout.findViewById(R.id.imageView2)).setImageResource(R.drawable.sunmenu_cast);
			FrameLayout f = (FrameLayout) inflatedLayout.findViewById(R.id.frameLayoutForPopup);
			f.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,	SearchMediaControlActivity.class );
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_play_mode", true);
					intent.putExtras(bundle);
					startActivityForResult(intent, ActivityResultCodeDefine.MediacastPlayMode);
				}
			});
		}
		
		TextView mainTitle   = (TextView)  main_view.findViewById(R.id.mainTitle);
		mainTitle.setText("");
		
		
		txtNowPlaying = (TextView) findViewById(R.id.txtNowPlaying);
		
		ImageView img_device_icon = (ImageView) findViewById(R.id.img_device_icon);
		
		// Any type other than 0, 1 or 2 sets no icon here.
		switch(dev_type) {
			case 0:
				img_device_icon.setImageResource(R.drawable.tool_bar_dlna_dlna_on);
				break;
			case 1:
				img_device_icon.setImageResource(R.drawable.tool_bar_dlna_airplay_on);
				break;
			case 2:
				img_device_icon.setImageResource(R.drawable.tool_bar_dlna_chromcast_on);
				break;
		}
		
		((TextView) findViewById(R.id.txt_device_name)).setText(dev_name);
		
		imgMute = (ImageView) findViewById(R.id.imgMute);
		imgMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the opposite of the current flag; is_mute itself changes only when the
				// set_mute reply arrives.
				HashMap<String, Object> dataDic = new HashMap<String, Object>();
				dataDic.put("url", "cast");
				dataDic.put("act", "set_mute");
				dataDic.put("dev_type", dev_type);
				dataDic.put("dev_id", dev_id);
				dataDic.put("mute", !is_mute);
				executeHttpMediaAsyncTack(dataDic);
			}
		});
		
		seekBarVoice = (SeekBar) findViewById(R.id.seekBarVoice);
		seekBarVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Dragging sends nothing; only the value at release goes out with set_vol, and
				// resetting the flag lets polled volumes move the bar again.
				boo_volume_seek = true;
				vol_position =  seekBar.getProgress();
				HashMap<String, Object> dataDic = new HashMap<String, Object>();
				dataDic.put("url", "cast");
				dataDic.put("act", "set_vol");
				dataDic.put("dev_type", dev_type);
				dataDic.put("dev_id", dev_id);
				dataDic.put("vol", vol_position);
				executeHttpMediaAsyncTack(dataDic);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				boo_volume_seek = false;
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
	
		img_play = (ImageView) findViewById(R.id.img_play);
		img_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> dataDic = new HashMap<String, Object>();
				dataDic.put("url", "cast");
				// While state is 1 the button pauses; any other state resumes.
				dataDic.put("act", state == 1 ? "pause" : "resume");
				dataDic.put("dev_type", dev_type);
				dataDic.put("dev_id", dev_id);
				executeHttpMediaAsyncTack(dataDic);
			}
		});
		
		img_stop = (ImageView) findViewById(R.id.img_stop);
		img_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until a reply arrives. send_stop(false) marks this as a
				// plain stop, so a successful reply writes history and then finishes.
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
				send_stop(false);
				
				// In play mode the stream with the saved stream id is stopped too; this request is
				// sent without the media app type.
				if(is_play_mode) {
					HashMap<String, Object> dataDic = new HashMap<String, Object>();
					dataDic.put("url", "stream");
					dataDic.put("act", "stop");
					dataDic.put("stream_id", MediaStationDefine.getstream_id(mContext));
					executeHttpAsyncTack(dataDic);
					
				}
				
			}
		});
		
		img_poster_control = (ImageView) findViewById(R.id.img_poster_control);
		img_poster_play = (ImageView) findViewById(R.id.img_poster_play);
		linearLayout_backdrop = (LinearLayout) findViewById(R.id.linearLayout_backdrop);
		

		// The poster shows only in play mode with a poster address other than the empty string,
		// and it takes the place of the control-mode poster view.
		if(is_play_mode && !"".equals(media_cast_post)) {
			img_poster_control.setVisibility(View.GONE);
			
			// The box height is 3/10 of the screen height less 236 pixels, and its width is 3/4 of
			// that. For example, a 1920 screen gives t_height 1684, height 505 and width 378.
			int t_height = CommonClass.getScreenHeight((Activity) mContext) - 56 - 180;
			int width = t_height * 3 /10;
			int height = t_height * 3 / 10;
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width * 3 / 4, height);
			ll.gravity = Gravity.CENTER;
			img_poster_play.setLayoutParams(ll);
			imageLoader.DisplayImage(media_cast_post, img_poster_play);
			
			// Runs on the main thread; message 6 comes from the loader thread below once the
			// backdrop download ends.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					
					switch (msg.what) {
					
					case 6:
						// If nothing was loaded the background is left as is; otherwise the bitmap
						// is blurred and drawn at alpha 50 of 255, so it stays faint behind the
						// controls.
						if(drawable_backdrop != null && drawable_backdrop.getBitmap() != null) {
							drawable_backdrop = new BitmapDrawable(getResources(), UtilitiesBlur.doBlur(drawable_backdrop.getBitmap(), 30, false));
							CommonClass.setViewBackground(linearLayout_backdrop, drawable_backdrop);
							linearLayout_backdrop.getBackground().setAlpha(50);
						}
						break;
					}
					super.handleMessage(msg);
				}
			};


			// The download runs off the main thread and hands over to the handler by sending
			// message 6 after drawable_backdrop is written.
			new Thread(new Runnable() {        
				public void run() {
					drawable_backdrop = CommonClass.getBitmapFromURL(mContext, media_cast_post, 2);  

					Message msg_backdrop = mHandler.obtainMessage();
					msg_backdrop.what = 6;
					msg_backdrop.sendToTarget();
				}        
			}).start();

		}
		else {
			img_poster_play.setVisibility(View.GONE);
		}
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_control = (TextView) findViewById(R.id.txt_title_control);
		
		// In play mode the title comes from the Intent and scrolls as a marquee, and the
		// control-mode title view is hidden.
		if(is_play_mode) {
			txt_title.setText(media_cast_title);
			txt_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			txt_title_control.setVisibility(View.GONE);
		}
		
		seekBarPosition = (SeekBar) findViewById(R.id.seekBarPosition);
		seekBarPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				boo_position_seek = true;
				// The target second is duration × progress / 100, with the duration cut to whole
				// seconds first. For example, 3600.0 s at 25 gives 900, which is sent as a
				// position string.
				s_curr_pos = CommonClass.getVideoLengthFromSecond(( (int) d_duration * seekBar.getProgress() / 100));
				HashMap<String, Object> dataDic = new HashMap<String, Object>();
				dataDic.put("url", "cast");
				dataDic.put("act", "seek");
				dataDic.put("dev_type", dev_type);
				dataDic.put("dev_id", dev_id);
				dataDic.put("pos", s_curr_pos);
				executeHttpMediaAsyncTack(dataDic);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				boo_position_seek = false;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires on user drags and on setProgress from setState, so the shown time follows
				// the bar either way.
				int pos = (int) (d_duration * progress / 100);
				
				txtNowPlaying.setText(CommonClass.getVideoLengthFromSecond(pos));
				
			}
		});
		
		// Only volume and mute are read here; the polling chains start in onResume, which runs
		// after onCreate.
		start_info();
		
	}

	/**
	 * Stores the map as dev_info_poll before sending, so only the reply carrying this same map may
	 * schedule the next poll.
	 */
	private void send_get_dev_info() {
		HashMap<String, Object> dataDic = new HashMap<String, Object>();
		dataDic.put("url", "cast");
		dataDic.put("act", "get_dev_info");
		dataDic.put("dev_type", dev_type);
		dataDic.put("dev_id", dev_id);
		dev_info_poll = dataDic;
		executeHttpMediaAsyncTack(dataDic);
	}
	
	/**
	 * One-time reads of volume and mute; later changes arrive as events.
	 */
	private void start_info() {
		HashMap<String, Object> dataDic = new HashMap<String, Object>();
		dataDic.put("url", "cast");
		dataDic.put("act", "get_vol");
		dataDic.put("dev_type", dev_type);
		dataDic.put("dev_id", dev_id);
		executeHttpMediaAsyncTack(dataDic);
		
		HashMap<String, Object> dataDic_mute = new HashMap<String, Object>();
		dataDic_mute.put("url", "cast");
		dataDic_mute.put("act", "get_mute");
		dataDic_mute.put("dev_type", dev_type);
		dataDic_mute.put("dev_id", dev_id);
		executeHttpMediaAsyncTack(dataDic_mute);
	}
	
	/**
	 * Asks for event ids 2 to 6 numbered after start_no.
	 */
	private void send_get_event() {
		HashMap<String, Object> dataDic = new HashMap<String, Object>();
		dataDic.put("url", "event");
		dataDic.put("act", "get_event");
		dataDic.put("start_no", start_no + 1);
		dataDic.put("dev_type", dev_type);
		dataDic.put("dev_id", dev_id);
		dataDic.put("events", "[2,3,4,5,6]");
		event_poll = dataDic;
		executeHttpMediaAsyncTack(dataDic);
	}
	
	/**
	 * temp_stop tells the stop reply whether to play on the picked device (true) or write history
	 * and finish (false).
	 */
	private void send_stop(boolean is_stop) {
		temp_stop = is_stop;
		HashMap<String, Object> dataDic = new HashMap<String, Object>();
		dataDic.put("url", "cast");
		dataDic.put("act", "stop");
		dataDic.put("dev_type", dev_type);
		dataDic.put("dev_id", dev_id);
		executeHttpMediaAsyncTack(dataDic);
	}

	/**
	 * Turns the position strings into seconds and the bar into a percent; for example, 900 of 3600
	 * gives 25. The bar is left alone while it is dragged or while the duration is not above 0.
	 */
	private void setState() {
		txtNowPlaying.setText(s_curr_pos);
		TextView txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtTotal.setText(duration);
		
		d_curr_pos = CommonClass.getVideoLengthFromString(s_curr_pos);
		d_duration = CommonClass.getVideoLengthFromString(duration);
		
		if(boo_position_seek && d_duration > 0 )
				seekBarPosition.setProgress((int) (d_curr_pos / d_duration * 100));
		
		// The icon shows the action the button will send: pause while state is 1, play otherwise.
		img_play.setImageResource(state == 1 ? R.drawable.cast_pause_selector : R.drawable.cast_play_selector);
	}

	/**
	 * act picks the branch, and data is the request map that was sent, compared by identity to
	 * tell the running poll chain from an older one. A JSONException from a missing key is logged
	 * and ends handling of that reply.
	 */
	@Override
	public void onHttpTaskCompleted(JSONObject jObject_rcv, String act,
			long startTime, HashMap data) throws JSONException {
		
		try {
			
			// Any reply dismisses the loading dialog and resets start_no to -2, so the next event
			// request starts again from -1.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				start_no = -2;
			}
			
			if("get_dev_info".equals(act)) {
				s_curr_pos = jObject_rcv.getJSONObject("msg").getString("curr_pos");
				duration = jObject_rcv.getJSONObject("msg").getString("duration");
				state = jObject_rcv.getJSONObject("msg").getInt("state");
				
				// In play mode, a device reporting a non-empty uri other than this media's uri is
				// playing something else, so the disconnect dialog is offered.
				if(is_play_mode && !"".equals(jObject_rcv.getJSONObject("msg").getString("uri")) && !media_cast_uri.equals(jObject_rcv.getJSONObject("msg").getString("uri"))) {
					showDisconnect();
				}
				
				setState();
				
				// Device info is polled again 5000 ms after each reply of the running chain, but only
				// while isRun is true. onPause stops the chain and onResume starts a new one.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isRun && data == dev_info_poll) send_get_dev_info();
					}
				}, 5000);
				
			}
			else if("get_mute".equals(act)) {
				is_mute = jObject_rcv.getJSONObject("msg").getBoolean("mute");
				imgMute.setImageResource(is_mute ? R.drawable.dlna_playpanel_volline : R.drawable.dlna_playpanel_volline_1);
				
			}
			else if("get_vol".equals(act)) {
				if(boo_volume_seek) seekBarVoice.setProgress((jObject_rcv.getJSONObject("msg").getInt("vol")));
			}
			else if("set_mute".equals(act)) {
				// The reply body is not read; the flag flips to match the !is_mute value that was
				// sent.
				is_mute = !is_mute;
				imgMute.setImageResource(is_mute ? R.drawable.dlna_playpanel_volline : R.drawable.dlna_playpanel_volline_1);
			}
			else if("stop".equals(act)) {
				// Only ret 200 goes on; any other stop reply leaves the dialog dismissed and does
				// nothing more.
				if(jObject_rcv.getInt("ret") == 200) {
					if(temp_stop) {
						// Device switch: the picked type is reduced modulo 3 (4 becomes 1), and
						// the same media is played on the new device, with subtitle and image only
						// when they are not null.
						dev_type = temp_type % 3;
						dev_id = temp_id;
						
						HashMap<String, Object> dataDic = new HashMap<String, Object>();
						dataDic.put("url", "cast");
						dataDic.put("act", "play");
						dataDic.put("dev_type", dev_type);
						dataDic.put("dev_id", dev_id);
						dataDic.put("uri", media_cast_uri);
						if(media_cast_sub != null) dataDic.put("ext_sub", media_cast_sub);
						if(media_cast_post != null) dataDic.put("image", media_cast_post);
						dataDic.put("title", media_cast_title);
						executeHttpMediaAsyncTack(dataDic);
					}
					else {
						// Plain stop: the reached position goes to history in milliseconds (125 s
						// gives 125000), and the add_hist reply finishes the activity.
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
						HashMap<String, Object> dataDic = new HashMap<String, Object>();
						dataDic.put("url", "index");
						dataDic.put("act", "add_hist");
						dataDic.put("gp_id", gp_id);
						dataDic.put("m_id", m_id);
						dataDic.put("f_id", f_id);
						dataDic.put("lp_time", ((int) d_curr_pos) * 1000);
						executeHttpAsyncTack(dataDic);
					}
				}
			}
			else if("get_event".equals(act)) {
				// When last_no is present, the next request starts after the events already seen;
				// otherwise the same start is asked again.
				if(jObject_rcv.getJSONObject("msg").has("last_no")) {
					start_no = jObject_rcv.getJSONObject("msg").getInt("last_no");
				}
				JSONArray jsonArray = jObject_rcv.getJSONObject("msg").getJSONArray("events");
				Log.e("JSON" , jObject_rcv.toString());
				for (int i =0; i < jsonArray.length(); i++) {
					// Each event is an array whose third item is the event object.
					JSONObject tempJsonObject = jsonArray.getJSONArray(i).getJSONObject(2);
					// Events without dev_id lead to no action, and events for other devices are
					// skipped.
					if(!tempJsonObject.has("dev_id")) {
						if(tempJsonObject.getInt("event_id") == 1) {
						}
					}
					else {
						
						if(dev_id.equals(tempJsonObject.getString("dev_id"))) {
							// 2 sets the state, 3 sets position and duration, 4 sets the volume
							// unless the bar is being dragged, and 5 sets mute; 6 is received but
							// ignored.
							switch (tempJsonObject.getInt("event_id")) {
							case 2:
								state = tempJsonObject.getInt("state");
								setState();
								break;
							case 3:
								s_curr_pos = tempJsonObject.getString("pos");
								duration = tempJsonObject.getString("duration");
								setState();
								break;
							case 4:
								if(boo_volume_seek) seekBarVoice.setProgress((tempJsonObject.getInt("vol")));
								break;
							case 5:
								is_mute = tempJsonObject.getBoolean("mute");
								imgMute.setImageResource(is_mute ? R.drawable.dlna_playpanel_volline : R.drawable.dlna_playpanel_volline_1);
								break;
							case 6:
								break;
							}
						}
					}
				}
				
				// Every get_event response of the running chain sends the next request while isRun
				// is true, so events keep being polled in a chain; onResume starts a new one. A
				// JSONException thrown above skips this call and ends the chain.
				if (isRun && data == event_poll) send_get_event();
				
			}
			else if("add_hist".equals(act)) {
				// The history reply ends the screen after a plain stop.
				finish();
			}
		
		} catch (JSONException err) {
			Log.e("DLNA Control Mode JSON", err.getMessage());  //例外處理
			Log.e("DLNA Control Mode JSON", jObject_rcv.toString());  //例外處理
		}
		
	}
	
	public void executeHttpMediaAsyncTack(HashMap dataDic)
	{
		// Cast and event requests use app type 1; executeHttpAsyncTack sends without setting it
		// and is used for the stream stop and add_hist.
		AsyncTaskHttpPost p = new AsyncTaskHttpPost(this ,this);
		p.setApp_type(1);
		p.execute(new HashMap[]{dataDic});
	}
	
	@Override
	public void executeHttpAsyncTack(HashMap dataDic)
	{
		AsyncTaskHttpPost p = new AsyncTaskHttpPost(this ,this);
		p.execute(new HashMap[]{dataDic});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts everything onPause halted: a new timer thread, plus fresh event and device-info
		// chains starting from event number -1.
		isRun = true;
		startTimerThread();
		start_no = -2;
		send_get_event();
		send_get_dev_info();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Halts the poll chains and the timer thread at their next step and keeps the disconnect
		// dialog from being shown.
		isRun = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case ActivityResultCodeDefine.MediacastPlayMode:
			// A cancelled search returns no data and keeps the current device.
			if(data == null) return;
			// The picked device is saved in temp_type and temp_id for the device switch done by
			// the stop reply.
			send_stop(true);
			temp_type = data.getIntExtra("type", 0);
			temp_id = data.getStringExtra("dev_id");
			break;
		}
		
	}

	private void showDisconnect() {
		// Only one dialog at a time; a call while it is showing does nothing.
		if(dialogMediaCast != null && dialogMediaCast.isShowing()) return;
		dialogMediaCast = new Dialog(mContext);
		dialogMediaCast.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMediaCast.setContentView(R.layout.mediacast_dialog);
		
		Button button = (Button) dialogMediaCast.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogMediaCast.getWindow().getAttributes());
		// The width is the screen width less 200 pixels, and the height wraps the content.
		lp.width = CommonClass.getScreenWidth((Activity) mContext) -200;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogMediaCast.getWindow().setAttributes(lp);
		
		// Not shown while paused, since isRun is false then.
		if(!dialogMediaCast.isShowing() && isRun) dialogMediaCast.show();
	}
	
	/**
	 * While playing, the shown position is advanced by one second each second, so it does not wait
	 * for the next poll. The loop ends when onPause clears isRun or a newer thread starts, and
	 * onResume starts a new thread.
	 */
	private void startTimerThread() {
		Runnable runn = new Runnable() {
			public void run() {
				while(isRun && timer_thread == Thread.currentThread()) {
					try {
						// advance the shown position by one second while playing
						runOnUiThread(new Runnable() {
							public void run() {
								// Advances only while state is 1; for example, 119 s becomes 120
								// s, and setState moves the bar to match.
								if(state == 1) {
									int next_pos = CommonClass.getVideoLengthFromString(s_curr_pos) + 1;
									
									s_curr_pos = CommonClass.getVideoLengthFromSecond(next_pos);
									txtNowPlaying.setText(s_curr_pos);
									setState();
								}
							}
						});
						Thread.sleep(1000);	//ms		
					}				
					catch (InterruptedException e) {	
						e.printStackTrace();			
					}		
				}
			}
		};
			
		// timer_thread is assigned before start so the new thread's first loop check passes and
		// any older thread's check fails.
		timer_thread = new Thread(runn);			
		timer_thread.start();
	}
	
}
