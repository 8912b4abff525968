/*
 * Remote-control screen for media on a cast receiver: it loads the current file, toggles play and
 * pause, stops, mutes, sets volume, seeks and picks subtitle tracks through the shared
 * VideoCastManager. The video length and server-side stream creation come from HTTP posts sent by
 * executeHttpAsyncTack, and onHttpTaskCompleted handles the replies by action name. A castThread
 * polls the receiver once a second and pushes volume and position into the seek bars on the UI
 * thread, unless the user is dragging them. bUpdateStatusRun and mThread are shared between the UI
 * thread and that poller: onStart starts a poller, while onStop, the subtitle button and stopVideo
 * end it.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.refplayer.CastApplication;
import as.arc.aivideos.refplayer.ChromeCastDefine;
import as.arc.aivideos.refplayer.browser.VideoProvider;

import bravivex.cast.VideoCastManager;
import bravivex.cast.exceptions.CastException;
import bravivex.cast.exceptions.NoConnectionException;
import bravivex.cast.exceptions.TransientNetworkDisconnectionException;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CastRemoteActivity extends Activity implements OnHttpTaskCompleted, TopLayoutOnClick {

	private VideoCastManager mCastManager;
	private ImageView imageViewPlay,imageViewStop;
	private TextView txtNowPlaying;
	private SeekBar seekBarVoice;
	private ImageView imgMute;
	private SeekBar seekBarVideoPosition;
	/**
	 * The poller now in charge; any castThread whose instance no longer matches this field leaves
	 * its loop.
	 */
	private volatile castThread mThread;
	private Context mContext;
	private Button btnSubTitle;
	/**
	 * Only castThread sets this to true; setting it to false ends the polling loop after its
	 * current pass. A loop also ends once a newer castThread is mThread.
	 */
	private volatile boolean bUpdateStatusRun = false;
	/**
	 * Cleared while the user drags the position bar, so the poller does not move the thumb under
	 * the finger.
	 */
	private boolean bUpdateVideoPosition = true;
	/**
	 * Cleared while the user drags the volume bar, for the same reason as bUpdateVideoPosition.
	 */
	private boolean bUpdateVoicePosition = true;
	private ProgressDialog ProgressDialogPreload;
	/**
	 * Length reported by the server's get_m_info reply, in milliseconds: it is divided by 1000
	 * before it is shown as seconds. It stays 0 until that reply arrives.
	 */
	private long lVideoLength = 0;
	/**
	 * Load watchdog counter. It starts at 1 and rises once per poll while the receiver is idle or
	 * buffering. It becomes -1 at the first other state and, being no longer positive, never
	 * counts again.
	 */
	private int iUnableCount = 1;
	/**
	 * Limit for iUnableCount. Starting from 1, it is passed after 26 idle or buffering polls,
	 * about 26 seconds at one poll per second.
	 */
	private final int iUnableSecond = 26;
	private boolean is_index;
	/**
	 * Target position for a history save or a new stream, computed as lVideoLength times the bar's
	 * percent.
	 */
	private int tempPlay_Second;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cast_remote);

		mCastManager = CastApplication.getCastManager(this);
		mContext = this;
		
		if(getIntent().getExtras() != null){
			is_index = getIntent().getExtras().getBoolean("is_index");
		}
		
		View viewPopup = findViewById(R.id.RelativeLayout_Main);
		View viewTopLayout = viewPopup.findViewById(R.id.topLinearLayout);
		ImageView imageView = (ImageView) viewTopLayout.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.tool_bar_back);
		TextView mainTitle = (TextView) viewTopLayout.findViewById(R.id.mainTitle);
		mainTitle.setText(mCastManager.getDeviceName());
		FrameLayout LayoutRight = (FrameLayout) viewTopLayout.findViewById(R.id.frameLayoutForPopup);
		LayoutRight.setVisibility(View.GONE);
		
		LinearLayout main_left = (LinearLayout) viewTopLayout.findViewById(R.id.linearLayoutLeft);
		main_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftImageOnclick(v);
			}
		});
		
		ProgressDialogPreload = new ProgressDialog(CastRemoteActivity.this);
		
		btnSubTitle = (Button) findViewById(R.id.btnSubTitle);
		btnSubTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Slot 0 is the "none" choice, so track names shift by one. The picker's returned
				// position therefore maps 0 to no subtitles and n to track id n.
				String str_array[] = new String[ChromeCastDefine.arrStrTrack.length+1];
				str_array[0] = getString(R.string.NONE);
				for(int i=0;i<ChromeCastDefine.arrStrTrack.length;i++){
					str_array[i+1] = CommonClass.getFileName(ChromeCastDefine.arrStrTrack[i]);
				}
				// Stops the poller while the picker is in front; onStart starts a new one on
				// return because the flag is then false.
				bUpdateStatusRun = false;
				Intent i = new Intent(CastRemoteActivity.this, SearchChromeCastSubtitleActivity.class);
				i.putExtra("subtitle", str_array);
				startActivityForResult(i, ActivityResultCodeDefine.SubtitleActivity);				
			}
		});
		
		((TextView)findViewById(R.id.textViewFileName)).setText(CommonClass.getFileName(ChromeCastDefine.physical_path));
		txtNowPlaying = (TextView) findViewById(R.id.txtNowPlaying);

		seekBarVoice = (SeekBar) findViewById(R.id.seekBarVoice);
		seekBarVoice.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				bUpdateVoicePosition = true;
				try {
					// Bar progress 0–100 maps to receiver volume 0.0–1.0, e.g. 40 becomes 0.4.
					mCastManager.setVolume(1.0*seekBar.getProgress()/100);
				} catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
					e.printStackTrace();
					reconnect();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				bUpdateVoicePosition = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		
		imageViewPlay = (ImageView) findViewById(R.id.ImageViewPlay);
		imageViewStop = (ImageView) findViewById(R.id.ImageViewStop);

		imageViewPlay.setImageResource(R.drawable.cast_pause_selector);
		imageViewStop.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// In index mode the position is saved first, and stopVideo runs only when the
				// add_hist reply reaches onHttpTaskCompleted.
				if(is_index){
					HashMap<String,Object> data = new HashMap<String, Object>();
					data.put("url", "index");
					data.put("act", "add_hist");		
					data.put("gp_id", ChromeCastDefine.gp_id);
					data.put("m_id", ChromeCastDefine.m_id);
					data.put("f_id", ChromeCastDefine.f_id);
					// Example: with lVideoLength 120000 and the bar at 25, this gives 30000.
					tempPlay_Second = (int)((new Long(lVideoLength)).doubleValue()*seekBarVideoPosition.getProgress()/100);
					data.put("lp_time", tempPlay_Second);
					executeHttpAsyncTack(data);
				}else{
					stopVideo();
				}
			}
		});

		imageViewPlay.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				Thread t;
				try {
					if(mCastManager.isRemoteMediaLoaded()){
						// Only the playing state pauses; paused and every other state fall through
						// to play.
						switch (mCastManager.getPlaybackStatus()) {
						case MediaStatus.PLAYER_STATE_PLAYING:
							mCastManager.pause();
							imageViewPlay.setImageResource(R.drawable.cast_play_selector);
							break;
						case MediaStatus.PLAYER_STATE_PAUSED:		
						default:
							mCastManager.play();
							imageViewPlay.setImageResource(R.drawable.cast_pause_selector);
							break;
						}	
					}else{
						
						ArrayList<MediaTrack> arrSubTitle = new ArrayList<MediaTrack>();
						
						MediaInfo mInfo = VideoProvider.buildMediaInfo(ChromeCastDefine.physical_path, "",
								"MediaVendor", ChromeCastDefine.http_file_url,
								"https://cdn.example/download/chromecast/postdefault.png",
								"https://cdn.example/download/chromecast/postdefault.png",
								arrSubTitle);
						
						// Starts the file from its HTTP URL at position 0 with autoplay, then
						// starts a fresh poller that replaces any older one through mThread.
						mCastManager.loadMedia(mInfo, true,0);	
						
						t  = new castThread();
						
						mThread = (castThread) t;
						
						t.start();
					}
				} catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {	
					e.printStackTrace();	
					reconnect();
					
				}		
			}
		});

		imgMute = (ImageView) findViewById(R.id.imgMute);
		try {
			// The icon shows the receiver's current mute state when the screen opens.
			imgMute.setImageResource(mCastManager.isMute() ? R.drawable.dlna_playpanel_volline : R.drawable.dlna_playpanel_volline_1);
		} catch (TransientNetworkDisconnectionException | NoConnectionException e1) {
			e1.printStackTrace();
			reconnect();
		}
		imgMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {	
					mCastManager.setMute(!mCastManager.isMute());			
					imgMute.setImageResource(mCastManager.isMute() ? R.drawable.dlna_playpanel_volline : R.drawable.dlna_playpanel_volline_1);
				} catch (TransientNetworkDisconnectionException | NoConnectionException | CastException e) {
					e.printStackTrace();
					reconnect();
				}
			}
		});

		seekBarVideoPosition = (SeekBar) findViewById(R.id.seekBarVideoPosition);
		seekBarVideoPosition.setProgress((int) (100*(ChromeCastDefine.playSecond/(new Long(lVideoLength)).doubleValue())));
		seekBarVideoPosition.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				bUpdateVideoPosition = true;
				
				// An "Original" quality stream can be seeked on the receiver directly. Any other
				// quality asks the server for a new stream that starts at the chosen point.
				if("Original".equals(ChromeCastDefine.pq)){
					try {
						// Seek target in milliseconds, e.g. 120000 at 50 percent is 60000.
						mCastManager.play((int) ((lVideoLength *seekBarVideoPosition.getProgress())/100));
					} catch (TransientNetworkDisconnectionException | NoConnectionException e) {
						e.printStackTrace();
						reconnect();
					}
				}else{
					// A longer timeout for the stream creation call; onHttpTaskCompleted restores
					// the default on any reply.
					MediaStationDefine.int_timeout = 70000;
					CastRemoteActivity.this.runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							HashMap<String,Object> data = new HashMap<String, Object>();
							data.put("url", "stream");
							data.put("act", "create");				
							data.put("src_path", ChromeCastDefine.physical_path);
							data.put("pq", ChromeCastDefine.pq);
							tempPlay_Second = (int)((new Long(lVideoLength)).doubleValue()*seekBarVideoPosition.getProgress()/100);
							data.put("start", tempPlay_Second);
							executeHttpAsyncTack(data);
							ProgressDialogPreload.setMessage(getString(R.string.LOADING));
							ProgressDialogPreload.show();		
						}
					});
				}			
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				bUpdateVideoPosition = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the time under the thumb in seconds, e.g. progress 50 of 120000 ms gives
				// 50*120000/1000/100 = 60.
				txtNowPlaying.setText(CommonClass.getVideoLengthFromSecond((int) (progress*lVideoLength/1000/100)));
			}
		});
		
		// 取得影片時長
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("url", "stream");
		data.put("act", "get_m_info");				
		data.put("src_path", ChromeCastDefine.physical_path);
		// The length arrives asynchronously; the total label and the resume seek wait for this
		// reply.
		executeHttpAsyncTack(data);		
	}

	@Override
	public void onHttpTaskCompleted(JSONObject jobj, String sAction,long lFileSize, HashMap cacheData) {
		MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
		if ("create".equals(sAction)) {
			ProgressDialogPreload.dismiss();
			try {
				// Playback URL = server base URL + port + the path returned for the new stream.
				String http = CommonClass.get_str_http_url(this)+ MediaStationDefine.getDefaultPortCheck(mContext) + jobj.getJSONObject("msg").get("path");
				ArrayList<MediaTrack> arrSubTitle = new ArrayList<MediaTrack>();
							
				MediaInfo mInfo = VideoProvider.buildMediaInfo(ChromeCastDefine.physical_path, "",
						"MediaVendor", http,
						"https://cdn.example/download/chromecast/postdefault.png",
						"https://cdn.example/download/chromecast/postdefault.png",
						arrSubTitle);
				MediaStationDefine.setstream_id(this,jobj.getJSONObject("msg").get("stream_id").toString());
				// The new stream already begins at the chosen point, so it is loaded at 0.
				mCastManager.loadMedia(mInfo, true,0);
				// Keeps the position the new stream starts from.
				ChromeCastDefine.playSecond = tempPlay_Second;
			} catch (TransientNetworkDisconnectionException | JSONException | NoConnectionException e) {
				e.printStackTrace();
				reconnect();
			}
		}else if("get_m_info".equals(sAction)){
			try {
				lVideoLength = jobj.getJSONObject("msg").getLong("length");
				TextView txt = (TextView) findViewById(R.id.txtTotal);
				txt.setText(CommonClass.getVideoLengthFromSecond((int)(lVideoLength/1000)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			// Resumes a direct stream at the remembered position once the length is known.
			if("Original".equals(ChromeCastDefine.pq) && ChromeCastDefine.playSecond >0 ){
				try {
					mCastManager.play(ChromeCastDefine.playSecond);
				} catch (TransientNetworkDisconnectionException | NoConnectionException | IllegalStateException e) {
					e.printStackTrace();
					reconnect();
				}
			}
			
		}else if("add_hist".equals(sAction)){
			stopVideo();
		}
	}

	@Override
	public void executeHttpAsyncTack(HashMap data) {
		// Each call makes a new task. Replies come back to onHttpTaskCompleted, whose action names
		// match the "act" values sent here.
		AsyncTaskHttpPost calltask = new AsyncTaskHttpPost(this, this);
		calltask.execute(data);
	}
	
	class castThread extends Thread{
		@Override
		public void run() {
			// Set by the thread itself, so onStart's check sees false until a poller has actually
			// begun running.
			bUpdateStatusRun = true;
			
			// Stops when the flag is cleared, a newer thread polls or the session drops. The UI
			// work is posted to the main thread and runs asynchronously.
			while (bUpdateStatusRun && mThread == this && mCastManager.isConnected()) {			
				CastRemoteActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if(bUpdateVoicePosition){
								// Receiver volume 0.0–1.0 is scaled back to the bar's 0–100, e.g.
								// 0.35 becomes 35.
								seekBarVoice.setProgress((int) (100 * mCastManager.getVolume()));
							}									
							double position = mCastManager.getCurrentMediaPosition();
							txtNowPlaying.setText(CommonClass.getVideoLengthFromSecond((int)(position/1000)));
							if(bUpdateVideoPosition){
								// Position as a percent of length, e.g. 30000 of 120000 gives 25.
								seekBarVideoPosition.setProgress((int) ((position/lVideoLength)*100));
							}
						} catch (TransientNetworkDisconnectionException | NoConnectionException e) {
							e.printStackTrace();
							reconnect();
						}	
					}
				});
				
				if(mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE
						|| mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_BUFFERING){				
					if(iUnableCount > 0){
						iUnableCount++;				
					}
				}else{
					iUnableCount = -1;
				}
				
				// Fires only if playback never left idle or buffering since the watchdog began. It
				// then stops the receiver, tells the user and closes the screen.
				if(iUnableCount > iUnableSecond){
					bUpdateStatusRun = false;
					try {
						if(mCastManager.isConnected()){
							mCastManager.stop();
						}						
					}catch (CastException | TransientNetworkDisconnectionException | NoConnectionException | IllegalStateException e) {
						e.printStackTrace();
					}
					CastRemoteActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CastRemoteActivity.this, R.string.FAILED_TO_LOAD_VIDEO, Toast.LENGTH_LONG).show();
						}
					});
					finish();
				}
				
				try {
					// The one-second pause sets both the refresh rate and the watchdog's time
					// scale.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ActivityResultCodeDefine.SubtitleActivity && data != null){	
			int position = data.getExtras().getInt("position");
			try {
				if(mCastManager.isRemoteMediaLoaded()){
					// Position 0 is the "none" entry, so clearing the active track list turns
					// subtitles off.
					if(position > 0 ){
						mCastManager.setActiveTrackIds(new long[]{position});
					}else{
						try{
							mCastManager.setActiveTrackIds(new long[]{});
						}catch(IllegalArgumentException ex){
							ex.printStackTrace();
						}						
					}
				}		
			} catch (TransientNetworkDisconnectionException | NoConnectionException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the poller when the screen is hidden; onStart starts a new one when it returns.
		bUpdateStatusRun = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!bUpdateStatusRun){
			mThread = new castThread();
			mThread.start();
		}							
	}

	private void reconnect() {
		// Every cast call that fails on connection or cast errors tries to restore the session
		// through here.
		mCastManager.reconnectSessionIfPossible(CastRemoteActivity.this,false);
	}
	
	private void stopVideo(){
		try {
			bUpdateStatusRun = false;
			if(mCastManager.isRemoteMediaLoaded()){
				mCastManager.stop();
			}
		} catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
			e.printStackTrace();
			reconnect();
		} finally{
			// Closes the screen even when stopping the receiver fails.
			finish();
		}	
	}

	@Override
	public void leftImageOnclick(View v) {
		this.finish();
	}

	@Override
	public void rightImageOnclick(View v) {}
}
