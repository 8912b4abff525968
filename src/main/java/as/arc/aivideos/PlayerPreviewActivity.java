/*
 * Lets the user choose one of the files in physical_path, a picture quality and a playback target,
 * and view its subtitles, then has the server build a stream and plays it here or on a cast
 * device. onCreate sends get_m_info; its reply fills the quality and subtitle lists and, for
 * indexed media, sends get_m for the title and resume position. Play goes through createVideo
 * ("create"), whose reply stores the stream_id and starts a StreamRunnable thread; a get_subtitle
 * reply leads to get_film, whose reply builds the stream URL and hands it to the chosen player.
 * Every reply comes back through onHttpTaskCompleted, keyed by act, and break_http_time filters
 * out replies after a cancel.
 */
package as.arc.aivideos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.SingleChoiceAdapter;
import as.arc.aivideos.adapter.SingleSelectAdapter;
import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.ServiceGetEvent;
import as.arc.aivideos.mediaStation.StreamRunnable;
import as.arc.aivideos.refplayer.AbstractCastModel;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

public class PlayerPreviewActivity extends AbstractCastModel implements OnHttpTaskCompleted {

	/**
	 * -1 means the Intent gave no ts_type; get_m sends ts_type only when it is above -1.
	 */
	private int ts_type = -1;
	/**
	 * Replies are handled only when this is not later than the time cached with the request, so
	 * setting it to now on cancel drops replies whose cached time is earlier; 0 lets every reply
	 * through.
	 */
	private long break_http_time = 0;
	/**
	 * Resume position: it drives the resume dialog, is sent as "start" to create and cast play, is
	 * read from the get_m reply, and is updated from the player's result.
	 */
	private int lp_time = 0;
	/**
	 * Index into both physical_path and f_id for the file to play; starts at the first file and
	 * changes only through the file dialog.
	 */
	private int intPathIndex = 0;
	/**
	 * Replaced by a new instance on each successful create; isRun is cleared on cancel, before a
	 * new create and when get_film answers.
	 */
	private StreamRunnable createStreamRunnable;
	private Context mContext;
	/**
	 * Must hold at least one path, because onCreate reads element 0 without a check.
	 */
	private String[] physical_path;
	private String http_file_url;
	/**
	 * "Original" means the stream is made with method 0 and no pq; any other value comes from
	 * arrpq and is sent as pq.
	 */
	private String strPqSelected;
	/**
	 * Empty until the get_m_info reply, so the quality dialog cannot open before then.
	 */
	private String[] arrpq;
	private Dialog dialogChoiceFile;
	private TextView mainTitle;
	private int gp_id;
	private int m_id;
	/**
	 * Parallel to physical_path: f_id[intPathIndex] is the id used in get_m matching, add_hist and
	 * the controller extras.
	 */
	private int[] f_id;
	/**
	 * When false, gp_id, m_id and f_id are never read from the Intent, and neither get_m nor
	 * add_hist is sent.
	 */
	private boolean is_index = true;
	/**
	 * Null until a get_subtitle reply arrives while intFileFinish is 7; local playback swaps null
	 * for an empty array.
	 */
	private Uri[] arrUrlSubtitle;
	/**
	 * Two adapters over the same arrSub: this one only lists subtitles while playing on this
	 * device, the select adapter tracks a choice in iSingle while casting to a media device.
	 */
	private SingleChoiceAdapter noChoiceAdapterSub;
	private SingleSelectAdapter singleChoiceAdapterSub;
	private String[] arrSub;
	private ListView listViewSubtitle;
	private int play_type = 0;// 0: play on this device, 1: cast to a media device
	/**
	 * Device id and type come back from SearchMediaPlayActivity and are sent as dev_id and
	 * dev_type with cast play.
	 */
	private String media_cast_id = "";
	/**
	 * Sent as the cast "image" only when not empty; it stays empty unless an indexed Intent or
	 * saved state sets it.
	 */
	private String media_cast_post = "";
	/**
	 * Filled from the get_m reply and used as the cast title for indexed media.
	 */
	private String media_cast_title = "";
	private int media_cast_type = 0;

	private Dialog dialogChoicePq;
	private ImageView img_device, img_filename, img_resolution;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView txt_device, txt_filename, txt_resolution;
	private LinearLayout linearLayout_device, linearLayout_filename, linearLayout_resloution;
	private ProgressDialog progressDialog;
	private Dialog dialogMediaCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_preview);
		mContext = this;
		View view_all = this.findViewById(R.id.RelativeLayout_Main);

		View topLinearLayout = view_all.findViewById(R.id.topLinearLayout);
		LinearLayout linearLayoutLeft = (LinearLayout) topLinearLayout.findViewById(R.id.linearLayoutLeft);
		/****************
		 * 左
		 ****************/
		linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView imageView = (ImageView) topLinearLayout.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.tool_bar_back);
		FrameLayout frameLayoutForPopup = (FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutForPopup);
		// The right area is the Connect SDK cast button: AivideosCast shows the connection on its icon,
		// its device dialog connects, its status dialog disconnects; Play then casts to the device.
		AivideosCast.Cast = new AivideosCast(this, (ImageView) frameLayoutForPopup.findViewById(R.id.imageView2));
		frameLayoutForPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AivideosCast.Cast.isConnected()) {
					AivideosCast.Cast.getStatusDialog().show();
				} else {
					AivideosCast.Cast.init();
					AivideosCast.Cast.getConnectDialog().show();
				}
			}
		});
		mainTitle = (TextView) view_all.findViewById(R.id.mainTitle);
		mainTitle.setText(getString(R.string.PLAY_SETTINGS));

		progressDialog = new ProgressDialog(mContext);

		// Cancelling the loading dialog restores the default timeout raised by createVideo, moves
		// break_http_time so pending replies are ignored, and stops the keep-stream loop.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
				Toast.makeText(mContext, getString(R.string.NETWORK_CANCEL), Toast.LENGTH_SHORT).show();
				break_http_time = System.currentTimeMillis();
				createStreamRunnable.isRun = false;
				CommonClass.resetFilm();
				// 停止刷新
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		// getExtras() must not be null here; a missing is_index reads as false.
		is_index = getIntent().getExtras().getBoolean("is_index");
		if (is_index) {
			gp_id = getIntent().getExtras().getInt("gp_id");
			m_id = getIntent().getExtras().getInt("m_id");
			f_id = getIntent().getExtras().getIntArray("f_id");
			// Without the key, ts_type keeps -1 and get_m omits it.
			if (getIntent().getExtras().containsKey("ts_type")) {
				ts_type = getIntent().getExtras().getInt("ts_type");
			}
			media_cast_post = getIntent().getExtras().getString("post");
		}
		lp_time = getIntent().getExtras().getInt("lp_time");
		physical_path = getIntent().getExtras().getStringArray("physical_path");
		// After recreation the saved values replace those just read from the Intent.
		if (savedInstanceState != null) {
			strPqSelected = savedInstanceState.getString("strPqSelected");
			is_index = savedInstanceState.getBoolean("is_index");
			if (is_index) {
				gp_id = savedInstanceState.getInt("gp_id");
				m_id = savedInstanceState.getInt("m_id");
				f_id = savedInstanceState.getIntArray("f_id");
				ts_type = savedInstanceState.getInt("ts_type");
				media_cast_post = savedInstanceState.getString("post");
			}
			physical_path = savedInstanceState.getStringArray("physical_path");
			lp_time = savedInstanceState.getInt("lp_time");
		}
		strPqSelected = "Original";
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		/****************
		 * 選擇從Device上顯示
		 ****************/
		img_device = (ImageView) findViewById(R.id.img_device);
		img_device.setImageResource(R.drawable.list_icon_android);
		txt_device = (TextView) findViewById(R.id.txt_device);
		txt_device.setText(getString(R.string.FROM_ANDROID) + "(" + CommonClass.getDeviceName() + ")");
		linearLayout_device = (LinearLayout) findViewById(R.id.linearLayout_device);
		// The picker's answer returns through onActivityResult with the MediacastPlayMode request
		// code.
		linearLayout_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchMediaPlayActivity.class);
				startActivityForResult(intent, ActivityResultCodeDefine.MediacastPlayMode);
			}
		});
		/****************
		 * 選擇需要播放的檔案
		 ****************/
		img_filename = (ImageView) findViewById(R.id.img_filename);
		linearLayout_filename = (LinearLayout) findViewById(R.id.linearLayout_filename);
		txt_filename = (TextView) findViewById(R.id.txt_filename);
		txt_filename.setText(CommonClass.getFileName(physical_path[0]));
		// With a single file the arrow is hidden and no listener is set, so the row does nothing
		// on tap.
		if (physical_path.length == 1) {
			img_filename.setVisibility(View.INVISIBLE);
		} else {
			linearLayout_filename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogChoiceFile = new Dialog(mContext);
					dialogChoiceFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogChoiceFile.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.WRAP_CONTENT);
					View view = LayoutInflater.from(mContext).inflate(R.layout.single_choice_listview, null);
					ListView listView = (ListView) view.findViewById(R.id.list_view);
					SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(mContext, physical_path, true, 2);
					listView.setAdapter(singleChoiceAdapter);
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v, int position, long id) {
							// Picking another file resets the quality to Original and asks
							// get_m_info again for that path, which rebuilds arrpq and the
							// subtitle list.
							intPathIndex = position;
							/**
							 * 設定影片名稱
							 */
							txt_filename.setText(CommonClass.getFileName(physical_path[position]));
							/**
							 * 設定畫質
							 */
							strPqSelected = "Original";
							txt_resolution.setText(strPqSelected);
							send_get_m_info(position);
							dialogChoiceFile.dismiss();

						}
					});

					dialogChoiceFile.setContentView(view);
					dialogChoiceFile.show();
				}
			});
		}

		/****************
		 * 選擇需要播放畫質
		 ****************/
		txt_resolution = (TextView) findViewById(R.id.txt_resolution);
		txt_resolution.setText("Original");
		img_resolution = (ImageView) findViewById(R.id.img_resolution);
		linearLayout_resloution = (LinearLayout) findViewById(R.id.linearLayout_resloution);
		arrpq = new String[0];
		linearLayout_resloution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quality dialog opens only when there is a choice besides Original and
				// playback is not going to a media device; choosing such a device forces Original.
				if (arrpq.length > 1 && play_type != 1) {
					dialogChoicePq = new Dialog(mContext);
					dialogChoicePq.requestWindowFeature(Window.FEATURE_NO_TITLE);

					dialogChoicePq.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.WRAP_CONTENT);
					View view = LayoutInflater.from(mContext).inflate(R.layout.single_choice_listview, null);
					ListView listView = (ListView) view.findViewById(R.id.list_view);
					SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(mContext, arrpq, false, 1);
					listView.setAdapter(singleChoiceAdapter);
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v, int position, long id) {
							strPqSelected = arrpq[position];
							txt_resolution.setText(arrpq[position]);
							dialogChoicePq.dismiss();
						}
					});
					dialogChoicePq.setContentView(view);
					dialogChoicePq.show();
				}
			}
		});
		listViewSubtitle = (ListView) findViewById(R.id.listViewSubtitle);
		// Taps move the selection only while casting to a media device; on this device the
		// subtitle list is informational.
		listViewSubtitle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (play_type == 1) {
					singleChoiceAdapterSub.iSingle = position;
					singleChoiceAdapterSub.notifyDataSetChanged();
				}
			}
		});
		Button btn_play = (Button) findViewById(R.id.btn_play);
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a saved position the user is asked to resume: No sets lp_time to 0 so
				// create sends no "start", Yes keeps it.
				if (lp_time > 0) {
					dialogMediaCast = new Dialog(mContext);
					dialogMediaCast.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogMediaCast.setContentView(R.layout.custom_dialog_two);
					TextView textView = (TextView) dialogMediaCast.findViewById(R.id.textView);
					textView.setText(getResources().getString(R.string.RESUME_PLAYBACK_FROM)
							+ CommonClass.getVideoTimeFormat(lp_time));
					Button button_no = (Button) dialogMediaCast.findViewById(R.id.button_no);
					button_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							lp_time = 0;
							createVideo();
							dialogMediaCast.dismiss();
						}
					});
					Button button_yes = (Button) dialogMediaCast.findViewById(R.id.button_yes);
					button_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							createVideo();
							dialogMediaCast.dismiss();
						}
					});
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialogMediaCast.getWindow().getAttributes());
					// Dialog width is the screen width less 200 pixels, for example 1080 gives
					// 880.
					lp.width = CommonClass.getScreenWidth((Activity) mContext) - 200;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialogMediaCast.getWindow().setAttributes(lp);
					if (!dialogMediaCast.isShowing()) {
						dialogMediaCast.show();
					}
				} else {
					createVideo();
				}
			}
		});
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		// Built without a thread so the cancel listener and createVideo can set isRun before any
		// create reply.
		createStreamRunnable = new StreamRunnable((Activity) mContext, this, true);
		send_get_m_info(0);
	}

	/**
	 * Asks the server about the quality list and subtitles of physical_path[position]; position
	 * must be a valid index, and the reply lands in the get_m_info branch.
	 */
	private void send_get_m_info(int position) {
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", "stream");
		map.put("act", "get_m_info");
		map.put("src_path", physical_path[position]);
		executeHttpAsyncTack(map);
	}

	/**
	 * Records lp_time as the playback position of f_id[intPathIndex] in the given gp_id and m_id;
	 * only called for indexed media after the player returns.
	 */
	private void send_add_hist() {
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", "index");
		map.put("act", "add_hist");
		map.put("gp_id", gp_id);
		map.put("m_id", m_id);
		map.put("f_id", f_id[intPathIndex]);
		map.put("lp_time", lp_time);
		executeHttpAsyncTack(map);
	}

	private void createVideo() {
		// The timeout is raised for the stream build and set back to int_timeout_default on cancel
		// and in onActivityResult.
		MediaStationDefine.int_timeout = 70000;
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		CommonClass.startGetEvent(mContext, true);
		ServiceGetEvent.start_no = -1;
		// Any earlier keep-stream loop is stopped and film state reset before a new stream is
		// requested.
		createStreamRunnable.isRun = false;
		CommonClass.resetFilm();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", "stream");
		map.put("act", "create");
		map.put("src_path", physical_path[intPathIndex]);
		// 轉錄畫質,method 0:copy,1:chang
		if (!"Original".equals(strPqSelected)) {
			map.put("pq", strPqSelected);
			map.put("method", "1");
		} else {
			map.put("method", "0");
		}
		// An external subtitle format is requested only when casting. This happens for the phone's
		// Chromecast session (its tracks are sent as text/vtt), for device type 2, or for type 0
		// when the selected subtitle name ends in vtt. It reads arrSub and the subtitle adapter, so
		// get_m_info must have completed first.
		if ((play_type == 0 && mCastManager.isConnected()) || play_type == 1
				&& (media_cast_type == 2
						|| (media_cast_type == 0 && arrSub.length > 0
								&& ("." + CommonClass.getFileSubName(arrSub[singleChoiceAdapterSub.iSingle]))
										.equals(".vtt")))) {
			map.put("ext_sub_format", ".vtt");
		}
		// "start" is sent only for a positive resume position, so declining resume builds the
		// stream from the beginning.
		if (lp_time > 0) {
			map.put("start", lp_time);
		}
		executeHttpAsyncTack(map);
	}

	/**
	 * Rebuilds both subtitle adapters from arrSub, so arrSub must already be set by a get_m_info
	 * reply. The select adapter starts on item 0 when subtitles exist and on -1 otherwise. The
	 * list height is rows times 64 dp on this device or 56 dp when casting; three subtitles on
	 * this device give 192 dp.
	 */
	private void setSubAdapter() {
		noChoiceAdapterSub = new SingleChoiceAdapter(mContext, arrSub, true, 2);
		int iSinglesub = -1;
		if (arrSub.length > 0) {
			iSinglesub = 0;
		}
		singleChoiceAdapterSub = new SingleSelectAdapter(mContext, arrSub, iSinglesub, true);
		switch (play_type) {
		case 0:
			listViewSubtitle.setAdapter(noChoiceAdapterSub);
			listViewSubtitle
					.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonClass.getDp(mContext, arrSub.length * 64)));
			break;
		case 1:
			listViewSubtitle.setAdapter(singleChoiceAdapterSub);
			listViewSubtitle
					.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonClass.getDp(mContext, arrSub.length * 56)));
			break;
		}
	}

	/**
	 * Asks for the file path of the stream whose stream_id the create reply stored.
	 */
	private void send_get_film() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", "stream");
		map.put("act", "get_film");
		map.put("stream_id", MediaStationDefine.getstream_id(mContext));
		executeHttpAsyncTack(map);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onHttpTaskCompleted(JSONObject jSONObject, String act, long break_http_time_cache,
			final HashMap hashMapCache) throws JSONException {
		try {
			// The loading dialog is closed for every reply, even one later ignored; branches that
			// send another request show it again.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (break_http_time <= break_http_time_cache) {
				// On the exception status, OK sends the very same request map again, and the other
				// button exits through CommonClass.exit.
				if (jSONObject.getInt("ret") == MediaStationDefine.int_http_exception_status) {
					String message = jSONObject.getString("msg");
					message = CommonClass.set_exception_status_msg(message, (Activity) mContext);
					new AlertDialog.Builder(mContext).setMessage(message)
							.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener()
									{
								public void onClick(DialogInterface dialog, int id) {
									executeHttpAsyncTack(hashMapCache);
									break_http_time = System.currentTimeMillis();
								}
							}).setNegativeButton(getResources().getString(R.string.LOGOUT), new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CommonClass.exit(mContext);
								}
							}).show();
				} else if (CommonClass.booReLogin(jSONObject.getString("msg"))) {
					new AlertDialog.Builder(mContext).setMessage(getResources().getString(R.string.SERVER_LOGOUT))
							.setCancelable(false)// 強制回覆
							.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener()
									{
								public void onClick(DialogInterface dialog, int id) {
									CommonClass.exit(mContext);
								}
							}).show();
				} else if ("get_m_info".equals(act)) {
					if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					if (jSONObject.getInt("ret") == 200) {
						JSONArray JSONArr_Pq_available = jSONObject.getJSONObject("msg").getJSONObject("video")
								.getJSONArray("pq_available");
						// The server's qualities plus "Original" are put into a one-larger array
						// and then ordered by sortPq; two server entries fill indexes 0 and 1, and
						// index 2 holds "Original" before sorting.
						arrpq = new String[JSONArr_Pq_available.length() + 1];
						for (int i = 0; i < arrpq.length - 1; i++) {
							arrpq[i] = JSONArr_Pq_available.getString(i);
						}
						arrpq[arrpq.length - 1] = "Original";
						arrpq = CommonClass.sortPq(arrpq);
						// With only "Original" the arrow is hidden; the click handler also stays
						// closed since length is not above 1.
						if (arrpq.length == 1) {
							img_resolution.setVisibility(View.INVISIBLE);
						}
						// subtitle
						String strSub = "";
						// Each subtitle is shown by its title, or by lang when the title is empty;
						// int_sub keeps the server index of each entry in the same order and is
						// stored with setSubArray.
						int[] int_sub = new int[jSONObject.getJSONObject("msg").getJSONArray("subtitle").length()];
						arrSub = new String[jSONObject.getJSONObject("msg").getJSONArray("subtitle").length()];
						for (int i = 0; i < arrSub.length; i++) {
							if ("".equals(jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i)
									.getString("title"))) {
								strSub = jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i)
										.getString("lang");
							} else {
								strSub = jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i)
										.getString("title");

							}
							arrSub[i] = strSub;
							int_sub[i] = jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i)
									.getInt("index");
						}
						MediaStationDefine.setSubArray(int_sub);
						setSubAdapter();
						// For indexed media, get_m fetches the title and the saved position of the
						// current file.
						if (is_index) {
							// 取得影片資訊
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("url", "index");
							map.put("act", "get_m");
							map.put("gp_id", gp_id);
							map.put("m_id", m_id);
							map.put("content", 1);
							if (ts_type > -1) {
								map.put("ts_type", ts_type);
							}
							executeHttpAsyncTack(map);
						}
					} else {
						// If the file info cannot be read the dialog cannot be dismissed, and OK
						// closes the screen.
						new AlertDialog.Builder(mContext)
								.setMessage(getResources().getString(R.string.PARSE_VIDEO_ERROR)).setCancelable(false)// 強制回覆
								.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener()
										{
									public void onClick(DialogInterface dialog, int id) {
										finish();
									}
								}).show();
					}
				} else if ("create".equals(act)) {
					if (jSONObject.getInt("ret") == 200) {
						Log.e("Define.create", jSONObject.getJSONObject("msg").get("stream_id").toString());
						// The stream_id is stored for get_film, and a fresh StreamRunnable runs on
						// its own thread while the loading dialog stays up.
						MediaStationDefine.setstream_id(mContext,
								jSONObject.getJSONObject("msg").get("stream_id").toString());
						// 呼叫影音需要連續呼叫Stream
						createStreamRunnable = new StreamRunnable((Activity) mContext, this, true);
						new Thread(createStreamRunnable).start();
						progressDialog.setMessage(getString(R.string.loading));
						progressDialog.show();
					} else {
						Toast.makeText(this, getResources().getString(R.string.VIDEO_CREATE_FAIL), Toast.LENGTH_LONG)
								.show();
					}
				} else if ("get_subtitle".equals(act)) {
					// Subtitle URIs are rebuilt only when intFileFinish is 7; otherwise
					// arrUrlSubtitle keeps its earlier value, and get_film is sent either way.
					if (MediaStationDefine.intFileFinish == 7) {
						Log.e("getsub", CommonClass.getTime());
						// 取出影片字幕
						arrUrlSubtitle = CommonClass.getTitleUriFromPath(PlayerPreviewActivity.this, jSONObject,
								MediaStationDefine.getChromecastPortCheck(mContext));
					}
					// 取的影片最後檔案位置
					send_get_film();
				} else if ("get_film".equals(act)) {
					// 停止keep stream
					createStreamRunnable.isRun = false;
					CommonClass.resetFilm();
					if (jSONObject.getInt("ret") == 200) {
						AppLockManager.getInstance().setExtendedTimeout();
						// The URL is base address plus port plus the returned path; Original uses
						// the port from getChromecastPortCheck, other qualities the one from
						// getDefaultPortCheck.
						http_file_url = CommonClass.get_str_http_url(mContext) + MediaStationDefine.getDefaultPortCheck(mContext)
								+ jSONObject.getJSONObject("msg").get("path");
						if ("Original".equals(strPqSelected)) {
							http_file_url = CommonClass.get_str_http_url(mContext)
									+ MediaStationDefine.getChromecastPortCheck(mContext)
									+ jSONObject.getJSONObject("msg").getString("path");
						}
						// 設定影片
						if (play_type == 1) {
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("url", "cast");
							map.put("act", "play");
							map.put("dev_type", media_cast_type);
							map.put("dev_id", media_cast_id);
							map.put("uri", http_file_url);
							if (lp_time > 0) {
								map.put("start", CommonClass.getVideoTimeFormat(lp_time));
							}
							if (singleChoiceAdapterSub.iSingle > -1 && arrUrlSubtitle != null
									&& singleChoiceAdapterSub.iSingle < arrUrlSubtitle.length
									&& !"".equals(arrUrlSubtitle[singleChoiceAdapterSub.iSingle].toString())) {
								map.put("ext_sub", arrUrlSubtitle[singleChoiceAdapterSub.iSingle]);
							}
							if (!"".equals(media_cast_post)) {
								map.put("image", media_cast_post);
							}
							// Indexed media uses the title from get_m; otherwise the name of the
							// first path is used.
							if (is_index) {
								map.put("title", media_cast_title);
							} else {
								map.put("title", CommonClass.getFileName(physical_path[0]));
							}
							executeHttpMediaAsyncTack(map);
						} else {
							// Otherwise the order is: mCastManager session, then an AivideosCast
							// connection, then a player on this device.
							if (mCastManager.isConnected()) {
								if (arrUrlSubtitle == null) {
									arrUrlSubtitle = new Uri[0];
								}
								if (is_index) {
									CommonClass.castPlay(http_file_url, mCastManager, PlayerPreviewActivity.this,
											physical_path[intPathIndex], strPqSelected, lp_time, arrUrlSubtitle, gp_id, m_id,
											f_id[intPathIndex]);
								} else {
									CommonClass.castPlay(http_file_url, mCastManager, PlayerPreviewActivity.this,
											physical_path[intPathIndex], strPqSelected, lp_time, arrUrlSubtitle);
								}
							} else if (AivideosCast.Cast.isConnected()) {
								AivideosCast.Cast.playVideo(mContext, true, is_index ? media_cast_title
										: CommonClass.getFileName(physical_path[intPathIndex]), physical_path[intPathIndex],
										http_file_url, strPqSelected);
							} else {
								if (CommonClass.isMXplayerInstalled((Activity) mContext)) {
									int mx_position = 0;
									// The resume position is passed to the external player only
									// for Original; other qualities pass 0 since create already
									// received start.
									if (lp_time > 0 && "Original".equals(strPqSelected)) {
										mx_position = lp_time;
									}
									if (arrUrlSubtitle == null) {
										arrUrlSubtitle = new Uri[0];
									}
									CommonClass.VideoPlay(PlayerPreviewActivity.this, http_file_url, arrUrlSubtitle
											,mx_position, ActivityResultCodeDefine.VideoPlay);
								} else {
									CommonClass.VideoPlayNoSubTitle(PlayerPreviewActivity.this, http_file_url,
											ActivityResultCodeDefine.VideoPlay);
								}
							}
						}
					} else {
						// A failed get_film stops the keep-stream loop, unlocks orientation and
						// shows the create failure message.
						Log.e("Define.get_film !200 ", CommonClass.getTime());
						createStreamRunnable.stopKeepStream();
						CommonClass.unlockOrientation((Activity) mContext, progressDialog);
						Toast.makeText(this, getResources().getString(R.string.VIDEO_CREATE_FAIL), Toast.LENGTH_LONG)
								.show();
					}

				} else if ("get_m".equals(act)) {
					// lp_time is taken from the file whose id equals f_id[intPathIndex]; with no
					// match it keeps its value.
					media_cast_title = jSONObject.getJSONObject("msg").getString("title");
					for (int i = 0; i < jSONObject.getJSONObject("msg").getJSONArray("files").length(); i++) {
						if (jSONObject.getJSONObject("msg").getJSONArray("files").getJSONObject(i)
								.getInt("id") == f_id[intPathIndex]) {
							lp_time = jSONObject.getJSONObject("msg").getJSONArray("files").getJSONObject(i)
									.getInt("lp_time");
						}
					}
				} else if ("play".equals(act)) {
					// A successful cast play opens MediaControlActivity with the device, stream
					// URI, chosen subtitle and media ids.
					Intent intent = new Intent(mContext, MediaControlActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dev_id", media_cast_id);
					bundle.putString("dev_name", txt_device.getText().toString());
					bundle.putInt("type", media_cast_type);
					bundle.putString("media_cast_uri", http_file_url);
					// Subtitles are listed and selection defaults to 0, so iSingle indexes
					// arrUrlSubtitle here when the subtitle reply filled it.
					if (singleChoiceAdapterSub.getCount() > 0 && arrUrlSubtitle != null
							&& singleChoiceAdapterSub.iSingle < arrUrlSubtitle.length) {
						bundle.putString("media_cast_sub", arrUrlSubtitle[singleChoiceAdapterSub.iSingle].toString());
					}
					bundle.putBoolean("is_play_mode", true);
					bundle.putString("media_cast_post", media_cast_post);
					bundle.putString("media_cast_title", media_cast_title);
					bundle.putInt("gp_id", gp_id);
					bundle.putInt("m_id", m_id);
					bundle.putInt("f_id", f_id[intPathIndex]);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			Log.e("PlayerPreview JSON", e.getMessage());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void executeHttpAsyncTack(HashMap hashMap) {
		// Each request gets a newly created cached thread pool, so these requests do not wait
		// behind one another.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		Executor exec = Executors.newCachedThreadPool();
		asyncTaskHttpPost.executeOnExecutor(exec, hashMap);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void executeHttpMediaAsyncTack(HashMap hashMap) {
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.setApp_type(1);// 媒體使用這個
		asyncTaskHttpPost.execute(hashMap);
	}

	@Override
	protected void onStop() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning activity unlocks orientation and restores the default timeout raised by
		// createVideo.
		CommonClass.unlockOrientation((Activity) mContext, progressDialog);
		MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
		if (requestCode == ActivityResultCodeDefine.VideoPlay) {
			// After playback the keep-stream loop stops; with no result data nothing is recorded.
			createStreamRunnable.stopKeepStream();
			CommonClass.resetFilm();
			if (data != null) {
				// Original reports an absolute position, other qualities one counted from lp_time;
				// for example lp_time 600 plus a reported 120 gives 720.
				if ("Original".equals(strPqSelected)) {
					lp_time = data.getIntExtra("position", 0);
				} else {
					lp_time += data.getIntExtra("position", 0);
				}
				if (is_index) {
					send_add_hist();
				}
			}
		} else if (requestCode == ActivityResultCodeDefine.MediacastPlayMode && data != null) {
			// Types 6 and 7 keep playback on this device, with 7 showing the returned name; any
			// other type is a media device, whose id and type are stored and whose quality is
			// forced to Original.
			int int_type = data.getIntExtra("type", 0);
			switch (int_type) {
			case 6:// Android播放
				play_type = 0;
				txt_device.setText(getString(R.string.FROM_ANDROID) + "(" + CommonClass.getDeviceName() + ")");
				break;
			case 7:
				play_type = 0;
				txt_device.setText(data.getStringExtra("name"));
				break;
			default:
				play_type = 1;
				txt_device.setText(data.getStringExtra("name"));
				media_cast_id = data.getStringExtra("id");
				media_cast_type = data.getIntExtra("type", 0);
				strPqSelected = "Original";
				txt_resolution.setText(strPqSelected);
				break;
			}
			// Rebuilt so the subtitle list matches the new play_type; this needs arrSub from
			// get_m_info.
			setSubAdapter();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the values onCreate reads back after recreation; media ids and post only for
		// indexed media.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("strPqSelected", strPqSelected);
		savedInstanceState.putBoolean("is_index", is_index);
		if (is_index) {
			savedInstanceState.putInt("gp_id", gp_id);
			savedInstanceState.putInt("m_id", m_id);
			savedInstanceState.putIntArray("f_id", f_id);
			savedInstanceState.putInt("ts_type", ts_type);
			savedInstanceState.putString("post", media_cast_post);
		}
		savedInstanceState.putInt("lp_time", lp_time);
		savedInstanceState.putStringArray("physical_path", physical_path);
	}
}
