/*
 * Shows a paged, sortable grid or list of search results for the search key, s_type and filters
 * passed in the intent extras. Every load goes through send_l_search, which builds a request map
 * and passes it to executeHttpAsyncTack. The AsyncTaskHttpPost started there reports back to
 * onHttpTaskCompleted, which parses the reply into the shared mediaItems list and hands that list
 * to MediaAdapter. Pages are 20 items: the first page loads on create, later pages load as the
 * grid is scrolled to its end, and swipe refresh or a sort toggle reloads from the start. A reload
 * clears mediaItems and stamps break_http_time so that replies to older requests are dropped.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.MediaAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnHttpTaskCompleted so that each AsyncTaskHttpPost created in executeHttpAsyncTack
 * can hand its JSON reply, act name, time value and cached request map back to this activity.
 */
public class GlobeSearchResultPosterActivity extends Activity implements
		OnHttpTaskCompleted {

	private Context mContext;
	private String key;
	private int s_type;
	/**
	 * m_type picks the MovieItem constructor used while parsing: 1 builds an item without file
	 * arrays, 4 adds ts_id to the file arrays, and any other value uses the file arrays alone.
	 */
	private int m_type;

	/**
	 * Time of the last cancel or reload. Responses to requests sent before it are dropped. It stays
	 * 0 until the first, so nothing is dropped before that.
	 */
	private long break_http_time = 0;

	private MediaAdapter moviePosterAdapter;
	/**
	 * Shared with MediaAdapter and filled by each reply. Its size is used as the start offset of
	 * the next page, so it must be cleared before any reload that starts again at offset 0.
	 */
	private List<MovieItem> mediaItems = new ArrayList<MovieItem>();

	private SwipeRefreshLayout swipeRefreshLayout;
	private FrameLayout frameLayoutForPoster, frameLayoutForSort;
	private TextView txt_load;
	private ImageView imageViewPoster, imageViewSort;
	private TextView mainTitle, textViewItem;
	private GridView gridView;
	/**
	 * Decides the adapter mode, 0 for poster and 1 for list, and whether the grid uses the
	 * computed column count or a single column.
	 */
	private boolean isPoster = true;

	private ProgressDialog progressDialog;

	/**
	 * Sent to the server as JSON array text built in send_l_search.
	 */
	private int[] filters;
	/**
	 * 0 shows the A-to-Z icon and the by-name toast, and 1 shows Z-to-A. The value is sent as the
	 * "order" field of every request.
	 */
	private int order = 0;
	/**
	 * It is always 1 in list mode.
	 */
	private int intGridColumnNum;
	/**
	 * The server's "total" from the last reply. It stays 0 until the first reply arrives, so
	 * onScroll cannot request a next page before then.
	 */
	private int intItemTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_fillter_result);
		mContext = this;
		// getExtras() must return a bundle here, or these calls throw before any view is set up.
		this.key = getIntent().getExtras().getString("key");
		this.s_type = getIntent().getExtras().getInt("s_type");
		this.m_type = getIntent().getExtras().getInt("m_type");
		this.filters = getIntent().getExtras().getIntArray("filters");
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog marks every request sent so far as stale, so its
				// reply is later dropped in onHttpTaskCompleted.
				break_http_time = System.currentTimeMillis();
			}
		});

		View relativeLayoutMain = findViewById(R.id.RelativeLayout_Main);
		FrameLayout mainLayout = (FrameLayout) relativeLayoutMain
				.findViewById(R.id.mainLayout);
		txt_load = (TextView) mainLayout.findViewById(R.id.txt_load);
		swipeRefreshLayout = (SwipeRefreshLayout) mainLayout
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeRefreshLayout.setRefreshing(true);
						// Clearing the list and stamping the time make the fresh first page
						// replace the old items, and make a page still in flight get discarded.
						mediaItems.clear();
						break_http_time = System.currentTimeMillis();
						send_l_search(s_type, filters, 0, 20);
					}
				});
		intGridColumnNum = CommonClass.get_grid_cell_col_num((Activity) mContext);
		gridView = (GridView) mainLayout.findViewById(R.id.gridView);
		gridView.setNumColumns(intGridColumnNum);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Taps on grid items are ignored here.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		View topLinearLayout = relativeLayoutMain
				.findViewById(R.id.topLinearLayout);
		ImageView imageView = (ImageView) topLinearLayout
				.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.tool_bar_back);
		((LinearLayout) topLinearLayout.findViewById(R.id.linearLayoutLeft))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutForStream))
				.setVisibility(View.GONE);

		this.mainTitle = (TextView) topLinearLayout
				.findViewById(R.id.mainTitle);
		this.mainTitle.setText(getString(R.string.BACK));

		((FrameLayout) topLinearLayout.findViewById(R.id.frameLayoutForSearch))
				.setVisibility(View.INVISIBLE);

		LinearLayout movie_middle_layout = (LinearLayout) relativeLayoutMain
				.findViewById(R.id.movie_middle_layout);
		textViewItem = (TextView) movie_middle_layout
				.findViewById(R.id.textViewItem);
		imageViewPoster = (ImageView) movie_middle_layout
				.findViewById(R.id.imageViewPoster);
		imageViewSort = (ImageView) movie_middle_layout
				.findViewById(R.id.imageViewSort);
		imageViewSort.setImageResource(R.drawable.path_sorting_atoz);
		frameLayoutForPoster = (FrameLayout) movie_middle_layout
				.findViewById(R.id.frameLayoutForPoster);

		frameLayoutForPoster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching modes rebuilds the adapter, because the poster/list mode is passed
				// only when a MediaAdapter is constructed.
				isPoster = !isPoster;
				intGridColumnNum = CommonClass
						.get_grid_cell_col_num((Activity) mContext);
				// The list icon is set first and is overwritten with the poster icon when the new
				// mode is list.
				imageViewPoster.setImageResource(R.drawable.path_sorting_list);
				if (isPoster) {
					gridView.setNumColumns(intGridColumnNum);
				} else {
					imageViewPoster
							.setImageResource(R.drawable.path_sorting_post);
					gridView.setNumColumns(1);
				}
				moviePosterAdapter = new MediaAdapter(mContext, mediaItems,
						R.drawable.post_movie, isPoster ? 0 : 1, false,
						progressDialog);
				gridView.setAdapter(moviePosterAdapter);
			}
		});

		frameLayoutForSort = (FrameLayout) movie_middle_layout
				.findViewById(R.id.frameLayoutForSort);

		frameLayoutForSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
				// Loaded items are cleared so the re-sorted first page replaces the old list
				// instead of being appended to it, and a page still in flight is dropped.
				mediaItems.clear();
				break_http_time = System.currentTimeMillis();
				// Flips between 0 and 1. The first page is then requested again with the new
				// order.
				order = order == 1 ? 0 : 1;
				imageViewSort
						.setImageResource(order == 0 ? R.drawable.path_sorting_atoz
								: R.drawable.path_sorting_ztoa);
				Toast.makeText(
						mContext,
						getString(order == 0 ? R.string.SORT_BY_NAME
								: R.string.SORT_BY_NAME_DESC),
						Toast.LENGTH_SHORT).show();

				send_l_search(s_type, filters, 0, 20);
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 20 items loaded and 12 visible, scrolling to firstVisibleItem 8
				// gives lastItem 20, which equals the list size. If totalItemCount is 20 and
				// intItemTotal is 55, the next request asks for start 20 and count 20.
				int lastItem = firstVisibleItem
						+ visibleItemCount;
				int itemsLeft = mediaItems.size();
				if (lastItem == itemsLeft) { // alert that it has reached the
												// bottom
					if (txt_load.getVisibility() == View.GONE
							&& totalItemCount < intItemTotal) {
						// loading
						txt_load.setVisibility(View.VISIBLE);
						send_l_search(s_type, filters, mediaItems.size(), 20);
					}
				}
			}
		});

		// Loads the first page. The dialog is shown after sending because the reply arrives
		// asynchronously, on a later callback.
		send_l_search(this.s_type, this.filters, 0, 20);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	/**
	 * Builds the l_search request map. For example, filters {3, 7} become the text "[3,7]", and an
	 * empty array becomes "[]".
	 */
	private void send_l_search(int s_type, int[] filters, int start, int count) {
		HashMap map = new HashMap();
		map.put("url", "index");
		map.put("act", "l_search");
		map.put("s_type", s_type);
		StringBuilder json = new StringBuilder();
		json.append('[');
		for (int i = 0; i < filters.length; i++) {
			json.append(filters[i]);
			if (i < filters.length - 1)
				json.append(',');
		}
		json.append(']');
		map.put("content", "1");
		map.put("filters", json.toString());
		map.put("start", start);
		map.put("count", count);
		map.put("order", this.order);
		map.put("key", key);
		executeHttpAsyncTack(map);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Poster mode recomputes the column count for the new configuration, while list mode keeps
		// one column.
		intGridColumnNum = isPoster ? CommonClass.get_grid_cell_col_num((Activity) mContext) : 1;
		gridView.setNumColumns(intGridColumnNum);
	}

	@Override
	protected void onStop() {
		// Dismisses the dialog when the activity stops, so it is not left showing after the screen
		// goes away.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onHttpTaskCompleted(JSONObject result, String act,
			long break_http_time_old, HashMap hashMapCache) {
		try {
			// Runs before the stale check, so even a reply that is dropped still closes the
			// loading dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// ignore responses to requests sent before the last cancel
			if (break_http_time > break_http_time_old) {
				return;
			}
			// ret 777 offers two choices. OK stamps break_http_time and then re-sends the cached
			// request map. LOGOUT calls CommonClass.exit.
			if (result.getInt("ret") == MediaStationDefine.int_http_exception_status) {
				final String str = CommonClass.set_exception_status_msg(
						result.getString("msg"), ((Activity) mContext));
				// The OK button stamps a new time before re-sending the cached map. This marks the
				// failed request's siblings as stale before the retry goes out.
				new AlertDialog.Builder(mContext).setMessage(str)
						.setPositiveButton(getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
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
			} else {
				// Only after the exception status has been ruled out is the msg text checked for a
				// forced re-login. A forced re-login offers only exit, and the dialog cannot be
				// cancelled.
				if (CommonClass.booReLogin(result.getString("msg"))) {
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
				} else if ("l_search".equals(act)) {

					if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					// Hiding the footer lets onScroll request the next page again.
					txt_load.setVisibility(View.GONE);

					// The number of items in this page, not the server-wide total that is read
					// later from "total".
					int total = result.getJSONObject("msg")
							.getJSONArray("result").length();
					for (int i = 0; i < total; i++) {
						String title = result.getJSONObject("msg")
								.getJSONArray("result").getJSONObject(i)
								.getString("title");

						String url = CommonClass
								.get_main_poster(result.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i)
										.getJSONObject("main_poster"));

						String group_name = result.getJSONObject("msg")
								.getJSONArray("result").getJSONObject(i)
								.getJSONObject("group").getString("name");
						int gp_id = result.getJSONObject("msg")
								.getJSONArray("result").getJSONObject(i)
								.getJSONObject("group").getInt("id");
						int m_id = result.getJSONObject("msg")
								.getJSONArray("result").getJSONObject(i)
								.getInt("m_id");
						boolean required = result.getJSONObject("msg")
								.getJSONArray("result").getJSONObject(i)
								.getJSONObject("group").getBoolean("required");
						MovieItem movieItem = null;

						if (this.m_type == 1) {
							movieItem = new MovieItem(title, url, group_name,
									1, gp_id, m_id);
						} else {
							// Each entry in "files" fills the same index of the three parallel
							// arrays: id, lp_time and file_path.
							int[] f_id = new int[result.getJSONObject("msg")
									.getJSONArray("result").getJSONObject(i)
									.getJSONArray("files").length()];
							int[] lp_time = new int[result
									.getJSONObject("msg")
									.getJSONArray("result").getJSONObject(i)
									.getJSONArray("files").length()];
							String[] f_url = new String[result.getJSONObject(
									"msg").getJSONArray("result")
									.getJSONObject(i).getJSONArray("files")
									.length()];
							for (int j = 0; j < result
									.getJSONObject("msg").getJSONArray("result")
									.getJSONObject(i).getJSONArray("files")
									.length(); j++) {
								f_id[j] = result.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getJSONArray("files")
										.getJSONObject(j).getInt("id");
								lp_time[j] = result.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getJSONArray("files")
										.getJSONObject(j).getInt("lp_time");
								f_url[j] = result.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getJSONArray("files")
										.getJSONObject(j).getString("file_path");
							}

							if (this.m_type == 4) {
								int ts_id = result.getJSONObject("msg")
										.getJSONArray("result")
										.getJSONObject(i).getInt("ts_id");
								movieItem = new MovieItem(title, url,
										group_name, m_type, gp_id, m_id, f_id,
										lp_time, f_url, ts_id);
							} else {
								movieItem = new MovieItem(title, url,
										group_name, m_type, gp_id, m_id, f_id,
										lp_time, f_url);
							}
						}
						// The required flag comes from the item's group object, which applies to
						// every m_type branch.
						movieItem.setRequired(required);
						mediaItems.add(movieItem);
					}
					// Updates the count label and the paging limit that onScroll checks against
					// totalItemCount.
					intItemTotal = result.getJSONObject("msg").getInt("total");
					textViewItem.setText(getString(R.string.ITEM_COUNT, intItemTotal));
					// The first reply creates the adapter. Later pages reuse it by passing the
					// same list through setData and notifying it of the change.
					if (moviePosterAdapter == null) {
						moviePosterAdapter = new MediaAdapter(mContext,
								mediaItems, R.drawable.post_movie,
								isPoster ? 0 : 1, false, progressDialog);
						gridView.setAdapter(moviePosterAdapter);
					} else {
						moviePosterAdapter.setData(mediaItems);
						moviePosterAdapter.notifyDataSetChanged();
					}
				}

			}
		} catch (JSONException e) {
			// A parse error is only logged, so items added before the error stay in mediaItems.
			Log.e("VideoFillterResult JSON", e.getMessage());
		}
	}

	@Override
	public void executeHttpAsyncTack(HashMap map) {
		// Each request gets its own task, because an AsyncTask instance can be executed only once.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(mContext,
				this);
		asyncTaskHttpPost.execute(map);
	}

}
