/*
 * Shows global search results in up to four sections (movie, TV show, episodes, home video),
 * filling them one at a time through a chain of HTTP requests. onCreate reads the search key,
 * filters and allowed search types from the intent, builds the section array and calls
 * send_l_search. Each response arrives in onHttpTaskCompleted, which fills the current section,
 * advances l_index and calls send_l_search again, so l_index is the shared cursor and requests run
 * strictly one after another. Cancelling the progress dialog records a time, and responses stamped
 * before it are ignored, which also stops the chain.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.adapter.MediaAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobeSearchResultActivity extends Activity implements
		OnHttpTaskCompleted, TopLayoutOnClick {

	private Context mContext;
	private TextView mainTitle;
	private String key;
	/**
	 * Primitive copy of the "filters" extra; it is sent with each search as a bracketed list and
	 * forwarded to the poster screen.
	 */
	private int[] filters;
	/**
	 * Raw list of the allowed search types; contains() is called with an autoboxed int, so it
	 * matches Integer elements by value.
	 */
	private ArrayList s_types;

	private ProgressDialog progressDialog;
	/**
	 * Zero until the dialog is cancelled, so at first every response passes the time check.
	 */
	private long break_http_time = 0;
	private boolean isActivityActive = true;

	/**
	 * Serves both as the number of sections and as the per-search item count, so l_index reaching
	 * it marks the end of the chain.
	 */
	private final int l_search_limit = 4;

	private l_item[] l_items = new l_item[l_search_limit];
	private int l_index = 0; // global index for l_searching

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_globe_search_result);
		mContext = this;

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				break_http_time = System.currentTimeMillis();
			}
		});
		View toplayout = findViewById(R.id.RelativeLayout_Main).findViewById(
				R.id.topLinearLayout);

		LinearLayout topLeftLayout = (LinearLayout) toplayout
				.findViewById(R.id.linearLayoutLeft);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				leftImageOnclick(view);
			}
		});
		FrameLayout topRightLayout = (FrameLayout) toplayout
				.findViewById(R.id.frameLayoutForPopup);
		topRightLayout.setVisibility(View.INVISIBLE);
		mainTitle = (TextView) toplayout.findViewById(R.id.mainTitle);
		mainTitle.setText(
				getString(R.string.POPUP_MENU_SEARCH)
						+ getString(R.string.search_video_result));

		ImageView left_img = (ImageView) toplayout
				.findViewById(R.id.imageView);
		left_img.setImageResource(R.drawable.tool_bar_back);

		// Assumes the caller always supplies extras; a missing bundle throws here.
		key = getIntent().getExtras().getString("key");
		filters = CommonClass.toPrimitiveArrayInt(getIntent().getExtras()
				.getIntegerArrayList("filters"));
		s_types = getIntent().getExtras().getIntegerArrayList("s_type");

		// Array order, not s_type value, sets request order: movie, TV show, episodes (s_type 3,
		// m_type 4), then home video (s_type 2, m_type 2).
		l_items[0] = new l_item(0, 0, R.drawable.post_movie, R.string.MOVIE,
				(LinearLayout) findViewById(R.id.movieLayout));
		l_items[1] = new l_item(1, 1, R.drawable.post_tv_recording,
				R.string.TV_SHOW,
				(LinearLayout) findViewById(R.id.tvShowLayout));
		l_items[2] = new l_item(3, 4, R.drawable.post_tv_recording,
				R.string.EPISODES,
				(LinearLayout) findViewById(R.id.episodesLayout));
		l_items[3] = new l_item(2, 2, R.drawable.post_homevideo,
				R.string.HOME_VIDEO,
				(LinearLayout) findViewById(R.id.homevideoLayout));
		send_l_search();
	}

	/**
	 * Search Parameter
	 */
	class l_item {
		/**
		 * s_type is what the server receives and what is checked against s_types; m_type picks the
		 * MovieItem constructor and is forwarded to the poster screen.
		 */
		public int s_type; // search type 0:movie 1:tv show 2:homevideo 3:episodes
		public int m_type; // media type (for view) 0 : movie 1 : tv show 4 :
							// episode 2 : home video
		public int post_image; // poster resource id
		public int title;
		public List<MovieItem> mediaItems = new ArrayList<MovieItem>();
		public MediaAdapter mediaAdapter;
		public LinearLayout linearLayout;

		public l_item(int s_type, int m_type, int post_image, int title,
				LinearLayout linearLayout) {
			this.s_type = s_type;
			this.m_type = m_type;
			this.post_image = post_image;
			this.title = title;
			this.linearLayout = linearLayout;
		}

		/**
		 * Writes the section header, for example the title string followed by " : 12" for twelve
		 * results.
		 */
		private void setTotal(int total) {
			((TextView) linearLayout.findViewById(R.id.txtTotal))
					.setText(getString(title) + " : " + total);
		}
	}

	@Override
	public void leftImageOnclick(View v) {
		finish();
	}

	@Override
	public void rightImageOnclick(View v) {
	}

	@Override
	public void onHttpTaskCompleted(JSONObject jsonObject, String act, long when,
			HashMap hashMapCache) {
		try {

			// json param
			// url : index
			// act : l_search
			// s_type : 0
			// filters : filter info
			// (start : 0
			// count : item count
			// key : search key
			// )

			if (progressDialog != null && progressDialog.isShowing()) {
				// The dialog stays up across the chain and is dismissed here only when the
				// response belongs to the last section.
				if (l_index == 3)
					progressDialog.dismiss();
			}
			if (break_http_time <= when) { // skip responses sent before a cancel
				// On OK the same parameters are resent. Since l_index was not advanced, the retry
				// refills the same section. The cutoff then moves to the retry time.
				if (jsonObject.getInt("ret") == MediaStationDefine.int_http_exception_status) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					String msg = CommonClass.set_exception_status_msg(
							jsonObject.getString("msg"), (Activity) mContext);
					new android.app.AlertDialog.Builder(mContext)
							.setMessage(msg)
							.setPositiveButton(
									getResources().getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											executeHttpAsyncTack(hashMapCache);
											break_http_time = System
													.currentTimeMillis();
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
					return;
				} else if (CommonClass.booReLogin(jsonObject.getString("msg"))) {
					if (progressDialog != null
							&& progressDialog.isShowing())
						progressDialog.dismiss();
					new android.app.AlertDialog.Builder(mContext)
							.setMessage(
									getResources().getString(
											R.string.SERVER_LOGOUT))
							.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											CommonClass.exit(mContext);
										}
									}).show();
					return;
				} else if ("l_search".equals(act)) {
					int total = jsonObject.getJSONObject("msg").getInt(
							"total");

					l_items[l_index].setTotal(total);
					if (total > 0) {
						// At most four rows are shown; for example, total 2 gives limit 2.
						int limit = total < 4 ? total : 4;

						// setting show all button tag
						LinearLayout showAll = (LinearLayout) l_items[l_index].linearLayout
								.findViewById(R.id.linearLayoutShowAll);
						// The section index is stored on the view because l_index will have moved
						// on by the time the button is tapped.
						showAll.setTag(l_index);

						// Height is 100dp per row plus a header; total 2 gives 2*100+51 = 251dp
						// with no "show all" row, while four or more rows give 4*100+107 = 507dp,
						// leaving extra room for that row.
						if (limit < 4) {
							l_items[l_index].linearLayout
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											CommonClass.getDp(mContext,

											limit * 100 + 51)));
							showAll.setVisibility(View.GONE);
						} else {
							showAll.setVisibility(View.VISIBLE);
							showAll.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Reads the section from the tag so the poster screen gets
									// that section's s_type and m_type.
									int index = Integer.valueOf(v.getTag()
											.toString());
									Intent intent = new Intent(mContext,
											GlobeSearchResultPosterActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("key", key);
									bundle.putInt("s_type",
											l_items[index].s_type);
									bundle.putInt("m_type",
											l_items[index].m_type);
									bundle.putIntArray("filters", filters);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
							l_items[l_index].linearLayout
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											CommonClass.getDp(mContext,

													limit * 100 + 107)));
						}
						// Only the first limit entries of "result" are parsed; each needs title,
						// main_poster, m_id and a group with name, id and required, or a
						// JSONException ends the chain.
						for (int i = 0; i < limit; i++) {

							String title = jsonObject.getJSONObject("msg")
									.getJSONArray("result").getJSONObject(i)
									.getString("title");
							String poster = CommonClass.get_main_poster(jsonObject
									.getJSONObject("msg").getJSONArray("result")
									.getJSONObject(i)
									.getJSONObject("main_poster"));
							String group_name = jsonObject
									.getJSONObject("msg").getJSONArray("result")
									.getJSONObject(i).getJSONObject("group")
									.getString("name");
							int m_id = jsonObject.getJSONObject("msg")
									.getJSONArray("result").getJSONObject(i)
									.getInt("m_id");
							int gp_id = jsonObject.getJSONObject("msg")
									.getJSONArray("result").getJSONObject(i)
									.getJSONObject("group").getInt("id");
							boolean required = jsonObject.getJSONObject("msg")
									.getJSONArray("result").getJSONObject(i)
									.getJSONObject("group")
									.getBoolean("required");
							MovieItem mMovieItem;
							// TV show entries carry no file data, so the short constructor is
							// used.
							if (l_items[l_index].m_type == 1) // tvshow
								mMovieItem = new MovieItem(title, poster,
										group_name, 1, gp_id, m_id);
							else {
								// The three arrays are parallel: index j holds the id, lp_time and
								// file_path of the same entry in "files".
								String[] path = new String[jsonObject
										.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getJSONArray("files")
										.length()];
								int[] f_id = new int[jsonObject
										.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getJSONArray("files")
										.length()];
								int[] lp_time = new int[jsonObject
										.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getJSONArray("files")
										.length()];
								for (int j = 0; j < jsonObject
										.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getJSONArray("files")
										.length(); j++) {
									f_id[j] = jsonObject.getJSONObject("msg")
											.getJSONArray("result")
											.getJSONObject(i)
											.getJSONArray("files")
											.getJSONObject(j).getInt("id");
									lp_time[j] = jsonObject
											.getJSONObject("msg")
											.getJSONArray("result")
											.getJSONObject(i)
											.getJSONArray("files")
											.getJSONObject(j).getInt("lp_time");
									path[j] = jsonObject.getJSONObject("msg")
											.getJSONArray("result")
											.getJSONObject(i)
											.getJSONArray("files")
											.getJSONObject(j)
											.getString("file_path");

								}
								// Episode entries also need ts_id, which other types don't read.
								if (l_items[l_index].m_type == 4) { // episodes
									int ts_id = jsonObject
											.getJSONObject("msg")
											.getJSONArray("result")
											.getJSONObject(i).getInt("ts_id");
									mMovieItem = new MovieItem(title, poster,
											group_name,
											l_items[l_index].m_type, gp_id,
											m_id, f_id, lp_time, path, ts_id);
								} else
									mMovieItem = new MovieItem(title, poster,
											group_name,
											l_items[l_index].m_type, gp_id,
											m_id, f_id, lp_time, path);

							}

							mMovieItem.setRequired(required);
							l_items[l_index].mediaItems.add(mMovieItem);
						}
						// A new adapter is built each time over the section's accumulated item
						// list.
						ListView listView = (ListView) l_items[l_index].linearLayout
								.findViewById(R.id.listView);
						l_items[l_index].mediaAdapter = new MediaAdapter(
								mContext, l_items[l_index].mediaItems,
								l_items[l_index].post_image, 1, false,
								progressDialog);
						listView.setAdapter(l_items[l_index].mediaAdapter);
					}
					// Advances even when total is 0, so an empty section shows its zero count and
					// the chain moves on.
					l_index++;
					send_l_search();
				}
			}

		} catch (JSONException je) {
			// The cursor is not advanced here, so later sections are never requested after a parse
			// failure.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			Log.e("GlobeSearchResult JSON", je.getMessage());
		}
	}// onHttpTaskCompleted method
	
	@SuppressWarnings("unchecked")
	@Override
	public void executeHttpAsyncTack(HashMap hashMapCache) {
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext,
				this);
		asyncTaskHttpPost.execute(hashMapCache);
	}// executeHttpAsyncTack method

	@Override
	protected void onPause() {
		isActivityActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isActivityActive = true;
		super.onResume();
	}// onResume()

	@Override
	protected void onStop() {

		// Dismissing here keeps the dialog from outliving the stopped screen.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onStop();
	}// onStop()

	private void send_l_search() {
		// The dialog is shown once at the start of the chain and dismissed when the cursor reaches
		// the end, covering the case where the final sections were skipped.
		if (l_index == 0) {
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
		} else if (l_index == l_search_limit)
			progressDialog.dismiss();

		if (l_index < l_search_limit) {
			// A section whose type was not requested is hidden and skipped by recursion; the depth
			// is at most four because every skip advances l_index.
			if (!s_types.contains(l_items[l_index].s_type)) {
				l_items[l_index].linearLayout
						.setVisibility(View.GONE);
				l_index++;
				send_l_search();
			} else {
				l_items[l_index].linearLayout
						.setVisibility(View.VISIBLE);
				HashMap<String, Object> hashMapCache = new HashMap<String, Object>();
				hashMapCache.put("url", "index");
				hashMapCache.put("act", "l_search");
				hashMapCache.put("s_type", l_items[l_index].s_type);

				// Builds the filter list as text, for example {1,5} becomes "[1,5]" and an empty
				// array becomes "[]".
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append('[');
				for (int i = 0; i < filters.length; i++) {
					stringBuilder.append(filters[i]);
					if (i < filters.length - 1)
						stringBuilder.append(',');
				}
				stringBuilder.append(']');
				hashMapCache.put("filters", stringBuilder.toString());
				hashMapCache.put("start", 0);
				// Requesting four items matches the four-row cap applied when the response is
				// drawn.
				hashMapCache.put("count", l_search_limit);
				hashMapCache.put("key", key);
				hashMapCache.put("content", 1);
				this.executeHttpAsyncTack(hashMapCache);
			}
		}
	}
}
