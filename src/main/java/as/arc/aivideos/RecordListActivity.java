/*
 * Shows the recorded episodes of one program. On a fresh start it deletes that program's rows from
 * the local table, fetches the list from the media server, stores it, then queries and draws it;
 * on recreation it only runs the query. Every SQL and HTTP task reports back through
 * onSQLTaskComplete or onHttpTaskCompleted, which start the next step based on the process type or
 * the request's "act". Tapping a row's play area runs get_m_info, reads the saved quality and
 * resume point, may ask whether to resume, creates a stream, and plays the path from a get_film
 * reply in an external player, whose result stores the new resume point. Fields such as
 * record_detial_rec_id, record_detial_file_url and break_http_time carry state between these
 * asynchronous steps.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.StreamRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

public class RecordListActivity extends Activity implements TopLayoutOnClick,
		OnSQLTaskComplete, OnHttpTaskCompleted {

	/**
	 * Resume second restored from saved state; onActivityResult uses it only when map_last_second
	 * has no entry for the selected recording.
	 */
	private int int_last_second;
	/**
	 * Recording chosen by the last play-area tap; later SQL and HTTP replies that carry no id of
	 * their own are applied to it.
	 */
	private int record_detial_rec_id;
	private String record_detial_file_url;
	private String program_name;
	/**
	 * Picture quality sent with the stream request. "Original" selects method 0 and is replaced
	 * only by a non-empty pq from the local row.
	 */
	private String str_current_pq = "Original";
	/**
	 * Start position handed to the MX player; set only for "Original" quality and cleared after
	 * playback returns.
	 */
	private int mx_position = 0;
	/**
	 * Passed back unchanged to the caller by setResultBack, together with viewPagerPosition, so
	 * the caller can restore its scroll and page.
	 */
	private int scrollViewScrollY = 0;
	private int viewPagerPosition = 0;
	/**
	 * Moment of the last cancel or retry; onHttpTaskCompleted drops replies to requests started
	 * before it.
	 */
	private long break_http_time = 0;
	private String video_type;
	private Context mContext;
	/**
	 * Query used by resetLayout; it flips between the two orderings and is saved as a boolean in
	 * onSaveInstanceState.
	 */
	private ProcessType currentProcessType = ProcessType.get_record_detials_by_rec_id;
	/**
	 * Thumbnail file names from the last get_rec_video reply; menu item three deletes these files.
	 * The field is null until that reply arrives.
	 */
	private String[] str_image_source;
	private ProgressDialog videoLoading;
	private ImageView imageViewVideoPlay;
	/**
	 * Maps a rec_id to its resume second, filled from list rows and updated after each playback.
	 */
	private Map<Integer, Integer> map_last_second;
	/**
	 * Keeps the server stream alive; replaced by a new instance on a successful "create" only when
	 * the current one is not running.
	 */
	private StreamRunnable streamRunnable = new StreamRunnable(
			RecordListActivity.this, this, false);
	ImageView imgSearch;
	EditText txtSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_list);
		mContext = this;
		View mainLayout = findViewById(R.id.RelativeLayout_Main);

		View topLayout = mainLayout.findViewById(R.id.topLinearLayout);
		TextView mainTitle = (TextView) topLayout.findViewById(R.id.mainTitle);

		mainTitle.setText(getResources().getString(R.string.record_title));

		imgSearch = (ImageView) topLayout.findViewById(R.id.imgSearch);
		txtSearch = (EditText) topLayout.findViewById(R.id.txtSearch);

		FrameLayout frameLayoutForSort = (FrameLayout) topLayout
				.findViewById(R.id.frameLayoutForSort);

		frameLayoutForSort.setVisibility(View.GONE);

		// Restores the selection, resume second, sort order and search text; the boolean holds
		// true for the rec_id ordering and false for the ascending start-time ordering.
		if (savedInstanceState != null) {
			record_detial_rec_id = savedInstanceState
					.getInt("record_detial_rec_id");
			int_last_second = savedInstanceState.getInt("int_last_second");
			currentProcessType = savedInstanceState
					.getBoolean("get_record_detials_by_tvseries_manual_id") ? ProcessType.get_record_detials_by_rec_id
					: ProcessType.get_record_detials_by_rec_id_and_start_time_asc;

			txtSearch.setText(savedInstanceState.getString("txtSearch"));
		}

		videoLoading = new ProgressDialog(this);
		// Cancelling the loading dialog resets the HTTP timeout, stamps break_http_time so late
		// replies are ignored, and stops any stream keep-alive.
		videoLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
				CommonClass.unlockOrientation(RecordListActivity.this);
				Toast.makeText(RecordListActivity.this,
						getString(R.string.NETWORK_CANCEL), Toast.LENGTH_LONG)
						.show();
				break_http_time = System.currentTimeMillis();
				streamRunnable.isRun = false;
				CommonClass.resetFilm();
				streamRunnable.stopKeepStream();
			}
		});

		LinearLayout linearLayoutLeft = (LinearLayout) topLayout
				.findViewById(R.id.linearLayoutLeft);
		linearLayoutLeft.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				leftImageOnclick(v);
			}
		});

		FrameLayout frameLayoutForPopup = (FrameLayout) topLayout
				.findViewById(R.id.frameLayoutForPopup);
		frameLayoutForPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				rightImageOnclick(v);
			}
		});

		// The extras bundle must be present. video_type names the local table and goes into every
		// SQL map as dataTable.
		video_type = getIntent().getExtras().getString("video_type");
		program_name = getIntent().getExtras().getString("video_name");
		scrollViewScrollY = getIntent().getExtras().getInt("scrollViewScrollY");
		viewPagerPosition = getIntent().getExtras().getInt("viewPagerPosition");
		map_last_second = new HashMap<Integer, Integer>();

		// Locks orientation behind the loading dialog; the list-query reply in onSQLTaskComplete
		// releases it.
		CommonClass.lockOrientation(this, videoLoading,
				getString(R.string.LOADING));

		// Fresh start: delete the local rows first, so the chain delete → get_rec_video → insert →
		// resetLayout rebuilds the list from the server.
		if (savedInstanceState == null) {
			CommonClass.lockOrientation(this, videoLoading,
					getString(R.string.LOADING));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataTable", video_type);
			map.put("program_name", program_name);
			executeSQLAsyncTack(map, ProcessType.delete_record_detials_by_program_name);

		} else {
			// After recreation the local table is already filled, so only the query runs.
			resetLayout();
		}
		// Routes the hardware menu key through CommonClass for this layout.
		CommonClass.handleKeycodeMenu(mainLayout, this);

	}

	@Override
	public void leftImageOnclick(View view) {
		// Sets the result before finish so the caller receives the scroll and page position.
		setResultBack();
		RecordListActivity.this.finish();
	}

	@Override
	public void rightImageOnclick(View view) {

		View mainLayout = findViewById(R.id.RelativeLayout_Main);

		final View topLayout = mainLayout.findViewById(R.id.topLinearLayout);
		final ImageView right_icon = (ImageView) topLayout
				.findViewById(R.id.imageView2);
		FrameLayout frameLayoutForPopup = (FrameLayout) topLayout
				.findViewById(R.id.frameLayoutForPopup);

		PopupMenu popup = new PopupMenu(RecordListActivity.this,
				frameLayoutForPopup);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.record_list_activity_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.one:
					// toggle the sort order between the two date orderings
					if (currentProcessType == ProcessType.get_record_detials_by_rec_id) {
						currentProcessType = ProcessType.get_record_detials_by_rec_id_and_start_time_asc;
						resetLayout();
						// The toast names the ordering that was just selected: ascending start
						// time here, rec_id order in the other branch.
						Toast.makeText(RecordListActivity.this,
								getString(R.string.SORT_BY_DATE),
								Toast.LENGTH_LONG).show();
					} else if (currentProcessType == ProcessType.get_record_detials_by_rec_id_and_start_time_asc) {
						currentProcessType = ProcessType.get_record_detials_by_rec_id;
						resetLayout();
						Toast.makeText(RecordListActivity.this,
								getString(R.string.SORT_BY_DATE_DESC),
								Toast.LENGTH_LONG).show();

					}
					break;

				case R.id.two:
					View mainLayout = findViewById(R.id.RelativeLayout_Main);

					View topLayout = mainLayout
							.findViewById(R.id.topLinearLayout);

					// Shows the search field in place of the title and forces the soft keyboard
					// open.
					imgSearch.setVisibility(View.VISIBLE);
					txtSearch.setVisibility(View.VISIBLE);

					final TextView mainTitle = (TextView) topLayout
							.findViewById(R.id.mainTitle);
					mainTitle.setText("");

					txtSearch.requestFocus();
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

					// The search icon closes the search. Clearing the text fires onTextChanged,
					// which reruns the query without a search term.
					imgSearch.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							imgSearch.setVisibility(View.GONE);
							txtSearch.setVisibility(View.GONE);
							txtSearch.setText("");
							mainTitle.setText(getResources().getString(
									R.string.record_title));

							imm.hideSoftInputFromWindow(
									txtSearch.getWindowToken(), 0);

						}
					});

					txtSearch.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Every keystroke requeries the local table; resetLayout adds
							// search_text only when the field is not empty.
							resetLayout();
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});

					break;

				case R.id.three:
					videoLoading.setMessage(getResources().getString(
							R.string.LOADING));
					videoLoading.show();
					CommonClass.lockOrientation(RecordListActivity.this);
					// Deletes each cached thumbnail named in str_image_source from
					// CommonClass.str_file_url, then runs the same delete-and-refetch chain used
					// on a fresh start.
					File wallpaperDirectory = new File(CommonClass.str_file_url);

					if (str_image_source != null) {
						for (int i = 0; i < str_image_source.length; i++) {
							new File(wallpaperDirectory, str_image_source[i])
									.delete();
						}
					}
					// Tells the grid screen to reload its thumbnails.
					CommonClass.booRefreshGrid = true;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("dataTable", video_type);
					map.put("program_name", program_name);

					executeSQLAsyncTack(map,
							ProcessType.delete_record_detials_by_program_name);
					break;

				}
				return true;
			}
		});
		popup.show();

	}

	@Override
	public void onBackPressed() {
		setResultBack();

		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard whatever view has focus, so it does not stay open over the next
		// screen.
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView()
				.getWindowToken(), 0);
	}

	@Override
	public void onSQLTaskComplete(Object result, ProcessType processType) {
		switch (processType) {
		case get_record_detials_by_rec_id:
		case get_record_detials_by_rec_id_and_start_time_asc:

			// Ends the loading state started in onCreate or by a sort or search change.
			CommonClass.unlockOrientation(this, videoLoading);

			List<Map<String, Object>> list_get_record_detials_by_rec_id = (List<Map<String, Object>>) result;

			// The header shows the first row's program name, or stays empty when the query returns
			// no rows.
			String strTemp = "";
			if (list_get_record_detials_by_rec_id.size() > 0) {
				strTemp = list_get_record_detials_by_rec_id.get(0)
						.get("program_name").toString();
			}

			LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);

			// Clears the old rows first; each query reply redraws the whole list.
			linearLayoutMain.removeAllViews();

			TextView textViewProgramName = new TextView(RecordListActivity.this);
			textViewProgramName.setText(strTemp);
			textViewProgramName.setTextColor(getResources().getColor(
					R.color.image_tvseries));
			textViewProgramName.setTextSize(18);
			textViewProgramName.setTypeface(null, Typeface.BOLD);
			textViewProgramName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

			linearLayoutMain.addView(textViewProgramName,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, CommonClass
									.getDp(RecordListActivity.this, 48)));

			for (int i = 0; i < list_get_record_detials_by_rec_id.size(); i++) {
				// add_time must contain a space: index 0 is the date part and index 1 the time
				// part. Without a space, split(" ")[1] throws.
				String s_date_temp = list_get_record_detials_by_rec_id.get(i)
						.get("add_time").toString().split(" ")[0];
				int rec_id = Integer.valueOf(list_get_record_detials_by_rec_id
						.get(i).get("rec_id").toString());
				int temp_last_second = Integer
						.valueOf(list_get_record_detials_by_rec_id.get(i)
								.get("last_second").toString());
				// The field takes each row's name in turn and ends holding the last row's; the row
				// click below reads the field, not this row's value.
				program_name = list_get_record_detials_by_rec_id.get(i)
						.get("program_name").toString();

				// Records each row's resume second so a later play tap can offer to resume.
				map_last_second.put(rec_id, temp_last_second);
				final String strTempUrl = list_get_record_detials_by_rec_id
						.get(i).get("record_detial_file_url").toString();

				LayoutInflater inflater = (LayoutInflater) RecordListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final LinearLayout linearLayout = (LinearLayout) inflater
						.inflate(R.layout.record_list_item, linearLayoutMain,
								false);
				TextView textViewTitle = (TextView) linearLayout
						.findViewById(R.id.textViewTitle);
				textViewTitle
						.setText(list_get_record_detials_by_rec_id.get(i)
								.get("record_detial_name").toString());

				TextView textViewAddTime = (TextView) linearLayout
						.findViewById(R.id.textViewAddTime);
				textViewAddTime.setText(list_get_record_detials_by_rec_id
						.get(i).get("add_time").toString().split(" ")[1]);

				TextView textViewAddDate = (TextView) linearLayout
						.findViewById(R.id.textViewAddDate);
				textViewAddDate.setText(list_get_record_detials_by_rec_id
						.get(i).get("add_time").toString().split(" ")[0]);

				linearLayoutMain.addView(linearLayout);

				LinearLayout linearLayoutInner = (LinearLayout) linearLayout
						.findViewById(R.id.linearLayout);
				// Tapping the text area opens VideoActivity for this rec_id with "record_detial"
				// as the video type.
				linearLayoutInner.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(RecordListActivity.this,
								VideoActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("video_type", "record_detial");
						bundle.putString("video_name", program_name);
						bundle.putString("title", getResources().getString(
								R.string.record_title));
						bundle.putInt("manual_id", rec_id);

						intent.putExtras(bundle);
						startActivityForResult(intent, 2);

					}
				});

				FrameLayout framelayout1 = (FrameLayout) linearLayout
						.findViewById(R.id.framelayout1);
				// Tapping the thumbnail starts playback: it asks the server for media info on this
				// file and remembers the url and rec_id for the later replies.
				framelayout1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						CommonClass.booRefreshGrid = true;

						imageViewVideoPlay = (ImageView) view
								.findViewById(R.id.imageView);

						HashMap<String, String> map_stream;
						map_stream = new HashMap<String, String>();
						map_stream.put("url", "stream");
						map_stream.put("act", "get_m_info");
						map_stream.put("src_path", strTempUrl);

						executeHttpAsyncTack(map_stream);

						record_detial_file_url = strTempUrl;
						record_detial_rec_id = rec_id;
						CommonClass
								.lockOrientation(
										RecordListActivity.this,
										videoLoading,
										getResources()
												.getString(
														R.string.VIDEO_INFORMATION_LOADING));
					}
				});

			}

			break;
		case update_record_detial_last_second:
			// Only the first returned row is used; its last_second becomes the stored resume point
			// of the selected recording.
			List<Map<String, Object>> list_update_record_detial_last_second = (List<Map<String, Object>>) result;

			Iterator<Map<String, Object>> iter = list_update_record_detial_last_second
					.iterator();

			if (iter.hasNext()) {
				Map<String, Object> map = iter.next();

				int temp = Integer.valueOf(map.get("last_second").toString());
				map_last_second.put(record_detial_rec_id, temp);
			}
			break;
		case delete_record_detials_by_program_name:

			// The local rows are gone, so fetch the program's recordings from the server. The
			// reply arrives in onHttpTaskCompleted as "get_rec_video".
			HashMap<String, String> map_grt_rec_video;
			map_grt_rec_video = new HashMap<String, String>();
			map_grt_rec_video.put("url", "tv");
			map_grt_rec_video.put("act", "get_rec_video");
			map_grt_rec_video.put("program_name", program_name);

			executeHttpAsyncTack(map_grt_rec_video);

			break;
		case insert_record_detial:
			// New rows are stored, so requery and redraw with the current ordering and search.
			resetLayout();
			break;

		case get_one_record_detial_by_rec_id:

			List<Map<String, Object>> list_get_one_record_detial_by_rec_id = (List<Map<String, Object>>) result;

			Iterator<Map<String, Object>> iter3 = list_get_one_record_detial_by_rec_id
					.iterator();

			if (iter3.hasNext()) {
				Map<String, Object> map = iter3.next();

				// A null or empty pq keeps the previous quality, which starts as "Original".
				if (!(map.get("pq") == null || "".equals(map.get("pq")
						.toString()))) {
					str_current_pq = map.get("pq").toString();
				}
				map_last_second.put(record_detial_rec_id,
						Integer.valueOf(map.get("last_second").toString()));

				// The map now has an entry for the selected rec_id, so set_last_second_popupMenu
				// can unbox it without a null.
				set_last_second_popupMenu(imageViewVideoPlay);

			}

			break;

		default:
			break;
		}
	}

	@Override
	public void executeSQLAsyncTack(
			HashMap map,
			ProcessType processType) {
		// Each call creates a new task; its reply comes back through onSQLTaskComplete with the
		// same processType.
		AsyncTaskSQLProcess asyncTaskSQLProcess = new AsyncTaskSQLProcess(
				this, processType, this);
		asyncTaskSQLProcess
				.execute(map);
	}

	@Override
	public void onHttpTaskCompleted(JSONObject obj, String str_act,
			long http_start_time, HashMap hashMapCache) {
		try {

			// Replies to requests started before the last cancel or retry fall through unhandled.
			// The status and re-login checks run before any dispatch on str_act.
			if (break_http_time <= http_start_time) {
				// 777: server reported an exception status, offer retry or logout
				if (obj.getInt("ret") == MediaStationDefine.int_http_exception_status) {
					String msg = obj.getString("msg");
					String exception_msg = CommonClass
							.set_exception_status_msg(msg, (Activity) mContext);

					new AlertDialog.Builder(mContext)
							.setMessage(exception_msg)
							.setPositiveButton(
									getResources().getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Retry resends the cached request map and stamps
											// break_http_time.
											executeHttpAsyncTack(hashMapCache);
											break_http_time = System
													.currentTimeMillis();
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.LOGOUT),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											CommonClass.exit(mContext);
										}
									}).show();
				} else if (CommonClass.booReLogin(obj.getString("msg"))) {
					new AlertDialog.Builder(mContext)
							.setMessage(
									getResources().getString(
											R.string.SERVER_LOGOUT))
							.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											CommonClass.exit(mContext);
										}
									}).show();
				} else if ("get_m_info".equals(str_act)) {
					CommonClass.unlockOrientation(this, videoLoading);
					HashMap<String, Object> map;
					// 200 means the file info was found; the saved quality and resume point are
					// then read from the local row for the selected recording.
					if (obj.getInt("ret") == 200) {
						CommonClass.resetFilm();
						map = new HashMap<String, Object>();
						map.put("dataTable", video_type);
						map.put("rec_id", record_detial_rec_id);
						executeSQLAsyncTack(map,
								ProcessType.get_one_record_detial_by_rec_id);
					} else {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.VIDEO_INFORMATION_FAIL),
								Toast.LENGTH_LONG).show();
					}
				} else if ("create".equals(str_act)) {
					if (obj.getInt("ret") == 200) {
						// Stores the new stream_id, then starts the keep-alive thread only when
						// none is running.
						MediaStationDefine.setstream_id(this,
								obj.getJSONObject("msg").get("stream_id").toString());

						if (!streamRunnable.isRun) {
							streamRunnable = new StreamRunnable(this, this, false);
							new Thread(streamRunnable).start();

						}

						HashMap<String, Object> map_add_recent_watch_video;
						map_add_recent_watch_video = new HashMap<String, Object>();
						map_add_recent_watch_video.put("url", "tv");
						map_add_recent_watch_video
								.put("act", "add_recent_watch_video");
						map_add_recent_watch_video.put("rec_id",
								record_detial_rec_id);
						// Watch time is sent in whole seconds since the epoch, e.g. 1 700 000 000
						// 123 ms becomes 1 700 000 000.
						map_add_recent_watch_video
								.put("watch_time",
										System.currentTimeMillis() / 1000);
						executeHttpAsyncTack(map_add_recent_watch_video);
					} else {
						CommonClass.unlockOrientation(this, videoLoading);
						Toast.makeText(
								this,
								getResources().getString(
										R.string.VIDEO_CREATE_FAIL),
								Toast.LENGTH_LONG).show();
					}
				} else if ("get_film".equals(str_act)) {
					CommonClass.unlockOrientation(this, videoLoading);
					if (obj.getInt("ret") == 200) {
						AppLockManager.getInstance().setExtendedTimeout();
						// Playback URL is the server base, then the port part, then the returned
						// path. The MX player gets mx_position and the fallback player starts
						// without subtitles; both report to RecordDetialPlay.
						String http_file_url = CommonClass
								.get_str_http_url(this)
								+ MediaStationDefine
										.getDefaultPortCheck(mContext)
								+ obj.getJSONObject("msg").get("path");
						if (CommonClass.isMXplayerInstalled(this)) {
							CommonClass.VideoPlay(this, http_file_url,
									mx_position, ActivityResultCodeDefine.RecordDetialPlay);
						} else {
							CommonClass.VideoPlayNoSubTitle(this,
									http_file_url, ActivityResultCodeDefine.RecordDetialPlay);
						}
					} else {
						// A failed film request stops the keep-alive, since nothing will play.
						streamRunnable.stopKeepStream();
					}
					CommonClass.resetFilm();
				}
				else if ("get_rec_video".equals(str_act)) {

					// Builds the insert map: the "dataTable" key plus integer keys 0..n-1, each
					// holding one row map, e.g. three videos give keys 0, 1 and 2.
					HashMap<Object, Object> map_get_rec_video = new HashMap<Object, Object>();
					map_get_rec_video.put("dataTable", "record_detial");
					str_image_source = new String[obj.getJSONObject("msg")
							.getJSONArray("video").length()];
					for (int i = 0; i < obj.getJSONObject("msg")
							.getJSONArray("video").length(); i++) {
						JSONObject video_obj = obj.getJSONObject("msg")
								.getJSONArray("video").getJSONObject(i);

						Map<String, Object> row = new HashMap<String, Object>();
						row.put("channel_name",
								video_obj.getString("channel_name"));
						row.put("description", video_obj.getString("desc"));
						row.put("file_path", video_obj.getString("file_path"));
						row.put("program_name",
								video_obj.getString("program_name"));
						row.put("channel_id", video_obj.getInt("channel_id"));
						row.put("start_time", video_obj.getInt("start_time"));
						row.put("watch_time", video_obj.getInt("watch_time"));
						row.put("length", video_obj.getInt("length"));
						row.put("thumb_path", video_obj.getString("thumb_path"));
						row.put("rec_id", video_obj.getInt("rec_id"));

						map_get_rec_video.put(i, row);

						// Keeps only the last path segment of thumb_path, e.g. "a/b/c.jpg" gives
						// "c.jpg", which is the file name deleted by menu item three.
						String[] str_video_path = video_obj.getString("thumb_path")
								.split("/");
						str_image_source[i] = str_video_path[str_video_path.length - 1];
					}

					executeSQLAsyncTack(map_get_rec_video,
							ProcessType.insert_record_detial);

				} else if ("add_recent_watch_video".equals(str_act)) {

					// Stores the watch time locally for the selected recording once the server has
					// accepted it.
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("rec_id", record_detial_rec_id);
					executeSQLAsyncTack(map,
							ProcessType.update_record_watch_time);
				}
			}
		} catch (JSONException e) {
			// A missing or mistyped JSON field ends handling here; the loading dialog and
			// orientation lock are left as they were.
			Log.e("RecordListActivity JSONException", e.getMessage());
		}

	}

	/**
	 * With the MX player installed and a resume second above 0, asks whether to resume before
	 * streaming; in every other case it streams at once.
	 */
	private void set_last_second_popupMenu(final ImageView imageViewVideoPlay) {

		if (CommonClass.isMXplayerInstalled(this)) {

			PopupMenu popup = new PopupMenu(RecordListActivity.this,
					imageViewVideoPlay);

			if (map_last_second.get(record_detial_rec_id) > 0) {
				new AlertDialog.Builder(RecordListActivity.this)
						.setMessage(
								getResources().getString(R.string.RESUME_PLAYBACK_FROM)
										+ CommonClass
												.getVideoTimeFormat(map_last_second
														.get(record_detial_rec_id)))
						.setPositiveButton(
								getResources().getString(R.string.NO),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The positive button is labelled NO: it clears the resume
										// second so the stream starts at 0. The negative button,
										// YES, keeps it.
										map_last_second.put(
												record_detial_rec_id, 0);
										postOnImageViewVideoPlayClick();
									}
								}).setNegativeButton(
								getResources().getString(R.string.YES),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										postOnImageViewVideoPlayClick();
									}
								}).show();
			} else {
				postOnImageViewVideoPlayClick();
			}

		} else {
			postOnImageViewVideoPlayClick();
		}

	}

	private void postOnImageViewVideoPlayClick() {
		// Raises the HTTP timeout to 70 * 1000 for stream creation; onActivityResult and the
		// cancel listener set it back to the default.
		MediaStationDefine.int_timeout = 70 * 1000;

		HashMap<String, Object> map;
		map = new HashMap<String, Object>();

		map.put("url", "stream");
		map.put("act", "create");
		map.put("src_path", record_detial_file_url);

		// "Original" streams with method 0; any other quality sends method 1 plus pq.
		if ("Original".equals(str_current_pq)) {

			map.put("method", "0");
		} else {
			map.put("pq", str_current_pq);
			map.put("method", "1");
		}

		// Example: a resume second of 125 sends start 125. With "Original" quality mx_position
		// also becomes 125 for the player; with another quality mx_position stays 0.
		if (map_last_second.get(record_detial_rec_id) > 0) {
			map.put("start", map_last_second.get(record_detial_rec_id));
			if ("Original".equals(str_current_pq)) {
				mx_position = map_last_second.get(record_detial_rec_id);
			}
		}

		// StreamRunnable waits for the event service's "film ready", as in PlayerPreviewActivity.
		// This screen plays without subtitles, so it waits for none (an earlier screen's stay registered).
		MediaStationDefine.setSubArray(new int[0]);
		// Starts the event listener before the create request, so the film-ready event is not
		// missed.
		CommonClass.startGetEvent(this, true);
		executeHttpAsyncTack(map);
		// The loading dialog stays up until the get_film reply or a failed create releases it.
		CommonClass.lockOrientation(this, videoLoading,
				getString(R.string.VIDEO_LOADING));
	}

	@Override
	public void executeHttpAsyncTack(HashMap hashMap) {
		// Replies arrive in onHttpTaskCompleted, where str_act is the "act" of the request and
		// hashMapCache carries the map for a retry.
		AsyncTaskHttpPost asyncTask = new AsyncTaskHttpPost(this, this);
		asyncTask.execute(hashMap);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("record_detial_rec_id", record_detial_rec_id);
		// int_last_second is saved only when the map has an entry; otherwise restore reads it back
		// as 0.
		if (map_last_second.get(record_detial_rec_id) != null) {
			savedInstanceState.putInt("int_last_second",
					map_last_second.get(record_detial_rec_id));
		}

		// The key name aside, true stands for the rec_id ordering.
		savedInstanceState
				.putBoolean(
						"get_record_detials_by_tvseries_manual_id",
						currentProcessType == ProcessType.get_record_detials_by_rec_id);
		savedInstanceState.putString("txtSearch", txtSearch.getText()
				.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Restores the default HTTP timeout raised by postOnImageViewVideoPlayClick.
		MediaStationDefine.int_timeout = MediaStationDefine.int_timeout_default;
		if (requestCode == ActivityResultCodeDefine.RecordDetialPlay) {
			// Playback has ended, so stop the keep-alive and clear film state before saving
			// progress.
			streamRunnable.stopKeepStream();
			CommonClass.resetFilm();
			mx_position = 0;
			// Progress is stored only when the player returned an intent. Its "position" extra, 0
			// if absent, goes in as this_second, and the reply updates map_last_second.
			if (data != null) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dataTable", video_type);
				map.put("rec_id", record_detial_rec_id);

				// Falls back to the restored int_last_second when the map has no entry for the
				// selected recording.
				if (map_last_second.get(record_detial_rec_id) != null) {
					map.put("last_second",
							map_last_second.get(record_detial_rec_id));
				} else {
					map.put("last_second", int_last_second);
				}

				map.put("pq", str_current_pq);
				map.put("this_second", data.getIntExtra("position", 0));
				executeSQLAsyncTack(map,
						ProcessType.update_record_detial_last_second);
			}
		}
	}

	private void setResultBack() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("scrollViewScrollY", scrollViewScrollY);
		bundle.putInt("viewPagerPosition", viewPagerPosition);
		intent.putExtras(bundle);

		// Result code 1 with scroll and page extras is set on both exit paths, the top-left button
		// and back.
		setResult(1, intent);
	}

	@Override
	protected void onStop() {

		// Dismisses the dialog so it is not left attached to a stopped activity.
		if (videoLoading != null) {
			videoLoading.dismiss();
		}
		super.onStop();
	}

	private void resetLayout() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("dataTable", video_type);
		map.put("program_name", program_name);
		// Sends search_text only for non-empty input, so an empty field queries every row of the
		// program.
		if(!"".equals(txtSearch.getText().toString())){
			map.put("search_text", txtSearch.getText());
		}
		executeSQLAsyncTack(map, currentProcessType);

	}
}
