/*
 * Shows one TV series: a description page and an episode list, backed by server replies that all
 * arrive in onHttpTaskCompleted and are told apart by their act string. onCreate reads gp_id,
 * m_id, ts_type and an optional ep_id from the intent extras, sets up a two-page ViewPager linked
 * to two tabs, and posts a "get_m" request whose reply fills the header, description, genres,
 * favorite state and the season numbers in total_season. Selecting the episodes tab clears the row
 * lists and calls get_s_detl for the first season. Each "get_s_detl" reply appends a header row
 * and episode rows, then requests the next season, so seasons load one after another. Replies
 * whose callTime is earlier than break_http_time are skipped.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import as.arc.aivideos.adapter.TvshowListAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.HandlerWhatDefine;
import as.arc.aivideos.com.UtilitiesBlur;
import as.arc.aivideos.imageloader.ImageLoader;
import as.arc.aivideos.item.EpisodeItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TVSeriesListActivity extends Activity implements
		OnHttpTaskCompleted {

	private Context mContext;
	/**
	 * Millisecond timestamp set when the progress dialog is cancelled or a retry is chosen;
	 * starting at 0 lets every reply through until then.
	 */
	private long break_http_time = 0;
	private ProgressDialog progressDialog;
	private Handler mHandler;
	private BitmapDrawable drawable_backdrop;

	// ** Details define *//
	private int m_id;
	private int gp_id;
	private int ts_type;
	/**
	 * Stays 0 unless the "ep_id" extra is present; when present, the episodes tab opens after the
	 * get_m reply and the list scrolls to the episode with this id.
	 */
	private int ep_id = 0;
	/**
	 * Season numbers in server order, null until the get_m reply; get_s_detl and the reply handler
	 * read its first and last elements, so season loading waits for it.
	 */
	private int[] total_season;
	/**
	 * Holds lisTitle.size() taken just after the matching episode's row was added, one past that
	 * row's index. Example: header row 0, episodes 1 and 2; a match on the second gives 3, and
	 * setSelection(3 - 1) selects row 2.
	 */
	private int listIndex = 0;
	/**
	 * With two pages and an offscreen limit of 2, ViewPager keeps both pages alive, so the views
	 * captured in instantiateItem stay valid.
	 */
	private final int pager_length = 2;
	/**
	 * A season number, not an index into total_season; the get_s_detl reply handler moves it to
	 * the next season and compares it with the last one.
	 */
	private int current_season = 0;
	// ** UI element */
	// title bar
	private TextView mainTitle;
	// description page
	private TextView txtTitle, txtYear, txtRating, txtDescription, txtGenre;
	private ImageView img_main_poster, img_favorite;
	private LinearLayout linearLayout_backdrop;

	// episodes page
	private ListView listview_episodes;
	private TabLayout mTabs;
	private ViewPager mViewPager;

	// ** list variables /
	private List<String> lisTitle = new ArrayList<String>();
	/**
	 * These five lists run in parallel: index i in each describes the same list row, and season
	 * header rows hold true here, -1 in lisId and empty arrays.
	 */
	private List<Boolean> lisSeason = new ArrayList<Boolean>();
	private List<Integer> lisId = new ArrayList<Integer>();
	private List<Integer[]> lisFid = new ArrayList<Integer[]>();
	private List<String[]> lisPath = new ArrayList<String[]>();
	private TvshowListAdapter tvshowListAdapter;
	/**
	 * Kept in fields so get_m_ui can fill the header views whenever they become available, before
	 * or after the reply.
	 */
	private String strTitle = "", strYear = "", str_backdrop;
	private Double douRating = 0.0;
	/**
	 * -1 means not a favorite; any larger value is the id sent with "del_favor". It is set from
	 * the get_m reply and from add_favor and del_favor replies.
	 */
	private int fav_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvseries_list);
		mContext = this;
		// Actionbar setting /
		View parentLayout = findViewById(R.id.RelativeLayout_Main);
		View toolbar = parentLayout.findViewById(R.id.topLinearLayout);
		toolbar.findViewById(R.id.frameLayoutForPopup).setVisibility(View.GONE);
		toolbar.findViewById(R.id.linearLayoutLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ImageView icontbar = (ImageView) toolbar.findViewById(R.id.imageView);
		icontbar.setImageResource(R.drawable.tool_bar_back);
		// main title /
		mainTitle = (TextView) parentLayout.findViewById(R.id.mainTitle);
		mainTitle.setText(getString(R.string.BACK));
		// getExtras() must be non-null; a missing int key reads as 0.
		gp_id = this.getIntent().getExtras().getInt("gp_id");
		m_id = this.getIntent().getExtras().getInt("m_id");
		ts_type = this.getIntent().getExtras().getInt("ts_type");
		// Checking get() for null tells an absent ep_id apart from an explicit 0.
		if (this.getIntent().getExtras().get("ep_id") != null) {
			ep_id = this.getIntent().getExtras().getInt("ep_id");
		}
		// ** header ui **/
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtYear = (TextView) findViewById(R.id.txtYear);
		txtRating = (TextView) findViewById(R.id.txtRating);
		img_main_poster = (ImageView) findViewById(R.id.img_main_poster);
		linearLayout_backdrop = (LinearLayout) findViewById(R.id.linearLayout_backdrop);
		img_favorite = (ImageView) findViewById(R.id.img_favorite);
		// tab setting /
		mTabs = (TabLayout) findViewById(R.id.tabs);
		mTabs.addTab(mTabs.newTab().setText(
				getString(R.string.HINT_DESCRIPTION)));
		mTabs.addTab(mTabs.newTab().setText(getString(R.string.EPISODES)));
		mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Both pages are created by SamplePagerAdapter, which also assigns txtDescription,
		// txtGenre and listview_episodes.
		mViewPager.setAdapter(new SamplePagerAdapter());
		mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mViewPager.setCurrentItem(tab.getPosition());
				switch (tab.getPosition()) {
				case 1:
					// Clears all row lists before reloading from the first season, so selecting
					// the tab again does not append duplicate rows. If the title response has not
					// yet filled total_season, or named no season, the pager is sent back to the
					// description page.
					lisSeason.clear();
					lisTitle.clear();
					lisId.clear();
					lisFid.clear();
					lisPath.clear();
					if (total_season != null && total_season.length > 0) {
						current_season = total_season[0];
						get_s_detl(m_id, current_season);
					} else {
						mViewPager.setCurrentItem(0);
					}
					break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// Page swipes select the matching tab, which runs onTabSelected, so reaching page 1 by
		// swipe or by setCurrentItem(1) also starts episode loading.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
				mTabs));
		mViewPager.setOffscreenPageLimit(pager_length);
		progressDialog = new ProgressDialog(mContext);
		// Cancelling stamps break_http_time so replies to requests already in flight are ignored.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				break_http_time = System.currentTimeMillis();
			}
		});
		progressDialog
				.setMessage(TVSeriesListActivity.this.getString(R.string.loading));
		progressDialog.show();
		// First request; its reply supplies total_season, which the episodes tab needs before
		// get_s_detl can run.
		HashMap<String, Serializable> hashMapPreparePost = new HashMap<String, Serializable>();
		hashMapPreparePost.put("url", "index");
		hashMapPreparePost.put("act", "get_m");
		hashMapPreparePost.put("gp_id", gp_id);
		hashMapPreparePost.put("m_id", m_id);
		hashMapPreparePost.put("ts_type", ts_type);
		hashMapPreparePost.put("content", 1);
		executeHttpAsyncTack(hashMapPreparePost);
	}

	@Override
	protected void onStop() {
		// Dismissing does not touch break_http_time, so replies arriving after the activity stops
		// are still processed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onHttpTaskCompleted(JSONObject jobj, String act,
			long callTime, final HashMap hashMapCache) {
		try {

			// During the season chain the dialog stays up until the reply for the last season
			// number; every other act dismisses it. This runs before the break_http_time check, so
			// even ignored replies can close it.
			if (progressDialog != null && progressDialog.isShowing()) {
				if ("get_s_detl".equals(act)) {
					// At this point current_season is still the season this reply belongs to; the
					// handler advances it further down.
					if ("get_s_detl".equals(act)
							&& current_season == total_season[total_season.length - 1]) {
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
				}
			}
			// Only replies to calls made at or after the last cancel or retry are handled.
			if (break_http_time <= callTime) {
				// The alert offers a retry, which resends the request map passed back with the
				// reply after stamping break_http_time, or a logout through CommonClass.exit.
				if (jobj.getInt("ret") == MediaStationDefine.int_http_exception_status) { // error exception /
					progressDialog.dismiss();
					String msg = CommonClass.set_exception_status_msg(
							jobj.getString("msg"), (Activity) mContext);
					new AlertDialog.Builder(mContext)
							.setMessage(msg)
							.setPositiveButton(
									getResources().getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											break_http_time = System
													.currentTimeMillis();
											executeHttpAsyncTack(hashMapCache);
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.LOGOUT),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											CommonClass.exit(mContext);
										}
									}).show();
				} else if (CommonClass.booReLogin(jobj.getString("msg"))) {
					progressDialog.dismiss();
					new AlertDialog.Builder(mContext)
							.setMessage(
									this.getResources().getString(
											R.string.SERVER_LOGOUT))
							.setCancelable(false)
							.setPositiveButton(
									this.getResources()
											.getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											CommonClass.exit(mContext);
										}
									}).show();
				} else {
					if ("get_m".equals(act)) {
						strTitle = jobj.getJSONObject("msg").getString("title");
						// Keeps only the text before the first space of release_datetime.
						strYear = jobj.getJSONObject("msg").getString(
								"release_datetime").split(" ")[0];
						douRating = jobj.getJSONObject("msg").getDouble(
								"rating");
						get_m_ui();
						String poster = CommonClass.get_main_poster(jobj
								.getJSONObject("msg").getJSONObject(
										"main_poster"));
						// An empty poster path skips image loading; otherwise the URL is the base
						// URL, then the getChromecastPortCheck result, then the path.
						if (!"".equals(poster)) {
							ImageLoader imageLoader = new ImageLoader(mContext);
							String http_file_url = CommonClass
									.get_str_http_url(mContext);
							http_file_url += MediaStationDefine
									.getChromecastPortCheck(mContext) + poster;
							imageLoader.DisplayImage(http_file_url, img_main_poster);
						}
						// The backdrop is used only when main_backdrop has a "thumb" key;
						// otherwise the layout gets the plain detial_back color.
						String backdrop = "";
						if (jobj.getJSONObject("msg")
								.getJSONObject("main_backdrop").has("thumb")) {
							backdrop = jobj.getJSONObject("msg")
									.getJSONObject("main_backdrop")
									.getString("thumb");
						}
						if (!"".equals(backdrop)) {
							str_backdrop = CommonClass
									.get_str_http_url(mContext);
							str_backdrop += MediaStationDefine
									.getChromecastPortCheck(mContext)
									+ backdrop;
							// A Handler made with no arguments belongs to the thread creating it,
							// so handleMessage runs on the thread of this callback. The worker
							// thread only fetches the bitmap and posts its message.
							mHandler = new Handler() {
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case HandlerWhatDefine.tVSeriesListActivity:
										// A null drawable after the fetch falls back to the
										// detial_back color; otherwise the bitmap is replaced by a
										// blurred copy shown at alpha 50 of 255.
										if (drawable_backdrop != null) {
											drawable_backdrop = new BitmapDrawable(
													getResources(),
													UtilitiesBlur.doBlur(
															drawable_backdrop
																	.getBitmap(),
															20, false));
											CommonClass
													.setViewBackground(
															linearLayout_backdrop,
															drawable_backdrop);
											linearLayout_backdrop
													.getBackground().setAlpha(
															50);
										} else {
											CommonClass
													.setViewBackground(
															linearLayout_backdrop,
															CommonClass
																	.getViewDrawable(
																			mContext,
																			R.color.detial_back));

										}
										break;
									}
									super.handleMessage(msg);
								}
							};
							// The worker assigns drawable_backdrop before sending the message, so
							// handleMessage sees the fetched value.
							new Thread(new Runnable() {
								public void run() {
									drawable_backdrop = CommonClass
											.getBitmapFromURL(mContext,
													str_backdrop);
									final Message msg = mHandler
											.obtainMessage();
									msg.what = HandlerWhatDefine.tVSeriesListActivity;
									msg.sendToTarget();
								}
							}).start();
						} else {
							CommonClass.setViewBackground(
									linearLayout_backdrop, CommonClass
											.getViewDrawable(mContext,
													R.color.detial_back));
						}

						txtDescription.setText(jobj.getJSONObject("msg")
								.getString("description"));
						String strgenre = "";
						// Each genre name is followed by a comma, so the text ends with one, e.g.
						// "Drama,Comedy,".
						for (int i = 0; i < jobj.getJSONObject("msg")
								.getJSONArray("genres").length(); i++) {
							strgenre = strgenre
									+ jobj.getJSONObject("msg")
											.getJSONArray("genres")
											.getJSONObject(i).getString("name")
									+ ",";
						}
						txtGenre.setText(getString(R.string.GENRE) + ":"
								+ strgenre);
						// Season /
						total_season = new int[jobj.getJSONObject("msg")
								.getJSONArray("season").length()];
						for (int i = 0; i < total_season.length; i++) {
							total_season[i] = jobj.getJSONObject("msg")
									.getJSONArray("season").getInt(i);
						}
						// Resets to the first season number, or 0 when the reply lists none.
						current_season = total_season.length > 0 ? total_season[0] : 0;
						// favorite
						fav_id = jobj.getJSONObject("msg").getInt("fav_id");
						img_favorite_ui();
						// Switching to page 1 selects the episodes tab, whose listener starts the
						// season chain now that total_season is filled.
						if (this.getIntent().getExtras().get("ep_id") != null) {
							mViewPager.setCurrentItem(1);
						}
					} else if ("get_s_detl".equals(act)) {
						// Season header row: its title is the season number, its id -1 and its
						// file arrays empty.
						lisSeason.add(true);
						lisTitle.add(String.valueOf(current_season));
						lisId.add(-1);
						lisFid.add(new Integer[0]);
						lisPath.add(new String[0]);
						for (int i = 0; i < jobj.getJSONObject("msg")
								.getJSONArray("episodes").length(); i++) {
							lisSeason.add(false);
							lisTitle.add(jobj.getJSONObject("msg")
									.getJSONArray("episodes").getJSONObject(i)
									.getString("title"));
							lisId.add(jobj.getJSONObject("msg")
									.getJSONArray("episodes").getJSONObject(i)
									.getInt("id"));
							// fpath and fid are sized by the episode's file count and filled
							// pairwise, so index j refers to the same file in both.
							String[] fpath = new String[jobj
									.getJSONObject("msg")
									.getJSONArray("episodes")
									.getJSONObject(i).getJSONArray("files")
									.length()];
							int[] fid = new int[jobj
									.getJSONObject("msg")
									.getJSONArray("episodes")
									.getJSONObject(i).getJSONArray("files")
									.length()];
							for (int j = 0; j < jobj.getJSONObject("msg")
									.getJSONArray("episodes").getJSONObject(i)
									.getJSONArray("files").length(); j++) {
								fid[j] = jobj.getJSONObject("msg")
										.getJSONArray("episodes")
										.getJSONObject(i)
										.getJSONArray("files").getJSONObject(j)
										.getInt("id");
								fpath[j] = jobj.getJSONObject("msg")
										.getJSONArray("episodes")
										.getJSONObject(i)
										.getJSONArray("files").getJSONObject(j)
										.getString("file_path");
							}
							lisFid.add(CommonClass.intArrayToIntArray(fid));
							lisPath.add(fpath);
							if (this.getIntent().getExtras().get("ep_id") != null) {
								if (jobj.getJSONObject("msg")
										.getJSONArray("episodes")
										.getJSONObject(i).getInt("id") == ep_id) {
									listIndex = lisTitle.size();
								}
							}
						}
						// Finds current_season's position and, unless it is the last, advances to
						// the next number and requests it; break sends at most one request.
						// Example: seasons {1,2,3}, reply for 1 sets current_season to 2 and asks
						// for s_no 2.
						for (int i = 0; i < total_season.length; i++) {
							if (current_season == total_season[i]
									&& i < (total_season.length - 1)) {
								current_season = total_season[i + 1];
								get_s_detl(m_id, current_season);
								break;
							}
						}
						// The adapter is rebuilt from every row collected so far whenever
						// current_season equals the final season number.
						if (current_season == total_season[total_season.length - 1]) {
							String[] lisT = lisTitle.toArray(new String[0]);
							boolean[] lisS = CommonClass.toPrimitiveArray(lisSeason);
							int[] lisId1 = CommonClass.toPrimitiveArrayInt(lisId);
							int[][] lisF = CommonClass.IntegerArraytoIntArray(lisFid);
							// Row i combines element i of each parallel list, so the lists must
							// keep equal lengths.
							EpisodeItem[] se = new EpisodeItem[lisT.length];
							for (int i = 0; i < lisT.length; i++) {
								se[i] = new EpisodeItem(lisId1[i], lisT[i],
										lisS[i], lisF[i], lisPath.get(i));
							}
							// The adapter receives the same progressDialog used by this activity.
							tvshowListAdapter = new TvshowListAdapter(mContext,
									se, gp_id, progressDialog);
							listview_episodes.setAdapter(tvshowListAdapter);
							if (this.getIntent().getExtras().get("ep_id") != null) {
								listview_episodes.setSelection(listIndex - 1);
							}
						}
					} else if ("add_favor".equals(act)) {
						// add_favor stores the new id so the next click sends del_favor; del_favor
						// sets -1 so the next click sends add_favor.
						fav_id = jobj.getJSONObject("msg").getInt("fav_id");
						img_favorite
								.setImageResource(R.drawable.action_bar_favorite_add);
					} else if ("del_favor".equals(act)) {
						fav_id = -1;
						img_favorite
								.setImageResource(R.drawable.action_bar_favorite_non);
					}

				}
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; UI updates already made for it remain.
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public void executeHttpAsyncTack(HashMap hashMapPreparePost) {
		// A new task is created per request because an AsyncTask instance can run only once.
		AsyncTaskHttpPost asyncTask = new AsyncTaskHttpPost(this, this);
		asyncTask.execute(hashMapPreparePost);
	}

	/**
	 * Shows the dialog only for the first season so the chained requests share one dialog; ts_id
	 * is filled from m_id by the callers.
	 */
	private void get_s_detl(int ts_id, int s_no) {
		if (s_no == total_season[0]) {
			progressDialog
					.setMessage(TVSeriesListActivity.this
							.getString(R.string.loading));
			progressDialog.show();
		}
		HashMap<String, Serializable> hashMapPreparePost = new HashMap<String, Serializable>();
		hashMapPreparePost.put("url", "index");
		hashMapPreparePost.put("act", "get_s_detl");
		hashMapPreparePost.put("gp_id", gp_id);
		hashMapPreparePost.put("ts_id", ts_id);
		hashMapPreparePost.put("s_no", s_no);
		executeHttpAsyncTack(hashMapPreparePost);
	}

	// ---------UI function---------
	private void get_m_ui() {
		// Called both from the get_m reply and from page 0 creation, so whichever happens second
		// fills the views. Rating is rounded, e.g. 7.6 shows 8; 0 or less leaves the text
		// unchanged.
		if (txtTitle != null) {
			txtTitle.setText(strTitle);
			txtYear.setText(strYear);
			if (douRating > 0) {
				txtRating.setText(String.valueOf(Math.round(douRating)));
			}
		}
	}

	private void img_favorite_ui() {
		if (img_favorite != null) {
			img_favorite.setImageResource(fav_id > -1 ? R.drawable.action_bar_favorite_add
					: R.drawable.action_bar_favorite_non);
			// fav_id is read at click time, so each click sends the opposite of the current state.
			img_favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.show();
					HashMap<String, Serializable> hashMapPreparePost = new HashMap<String, Serializable>();
					hashMapPreparePost.put("url", "index");
					if (fav_id > -1) {
						hashMapPreparePost.put("act", "del_favor");
						hashMapPreparePost.put("fav_id", fav_id);
						hashMapPreparePost.put("m_type", 1);
					} else {
						hashMapPreparePost.put("act", "add_favor");
						hashMapPreparePost.put("gp_id", gp_id);
						hashMapPreparePost.put("m_id", m_id);
						hashMapPreparePost.put("ts_type", 0);
					}
					executeHttpAsyncTack(hashMapPreparePost);
				}
			});
		}
	}

	// ViewPager Adapter //
	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Two pages, matching the two tabs added in onCreate.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return o == view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Item " + (position + 1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = new View(mContext);
			switch (position) {
			case 0: // description page
				LayoutInflater inflater_0 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (ScrollView) inflater_0.inflate(
						R.layout.tvshow_description, null);
				txtDescription = (TextView) view
						.findViewById(R.id.txtDescription);
				txtGenre = (TextView) view.findViewById(R.id.txtGenre);
				// Header views are looked up in the page only when the activity layout did not
				// provide the backdrop layout.
				if (linearLayout_backdrop == null) {
					linearLayout_backdrop = (LinearLayout) view
							.findViewById(R.id.linearLayout_backdrop);
					txtTitle = (TextView) view.findViewById(R.id.txtTitle);
					txtYear = (TextView) view.findViewById(R.id.txtYear);
					txtRating = (TextView) view.findViewById(R.id.txtRating);
					img_favorite = (ImageView) view
							.findViewById(R.id.img_favorite);
				}
				// Refreshes the header and favorite icon in case the get_m reply arrived before
				// this page existed.
				get_m_ui();
				img_favorite_ui();
				break;
			case 1: // episode list page
				LayoutInflater inflater_1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (ListView) inflater_1.inflate(R.layout.tvshow_episodes,
						null);
				// The get_s_detl reply handler sets its adapter on this ListView.
				listview_episodes = (ListView) view
						.findViewById(R.id.listview_episodes);
				break;
			}
			// The pager only shows views that instantiateItem adds to the container; destroyItem
			// removes the same view.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
