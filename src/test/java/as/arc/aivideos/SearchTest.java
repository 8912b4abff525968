/*
 * Exercises the search screens against the NAS test server: global search across kinds, the
 * recordings' search by name, and the filter screen, which is filled from the app's local
 * database. The class setup adds 25 copies of one film to the NAS media folder, named Space Film
 * 01 to 25 with the years 2001 to 2025. It also adds a second News One recording and a new Morning
 * Show folder, then signs in as admin for a sid and asks the NAS to scan source group 1 so the
 * index holds the new files. drawer, total and hits read the screens as a user would, and each
 * test waits on Nas.waitUntil for loads that finish in the background.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import as.arc.aivideos.com.ActivityResultCodeDefine;
import as.arc.aivideos.dataBase.AsyncTaskSQLProcess;
import as.arc.aivideos.dataBase.OnSQLTaskComplete;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.listener.FillterOnClickListener;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22–24: global search, the local search by name, the multi-criteria filter. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		File movies = new File(Nas.media, "Movies");
		// String.format gives, for i = 7, "Space Film 07 (2007).mp4"; REPLACE_EXISTING lets the
		// setup run again over copies left from an earlier run.
		for (int i = 1; i <= 25; i++)
			Files.copy(new File(movies, "Quiet Film (1999).mp4").toPath(),
					new File(movies, String.format("Space Film %02d (%d).mp4", i, 2000 + i)).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		File news = new File(Nas.media, "Recordings/Evening News");
		File morning = new File(Nas.media, "Recordings/Morning Show");
		// The folder is created first, because Files.copy throws if the target's parent directory
		// does not exist.
		morning.mkdirs();
		// Evening News gets a second recording, and the new Morning Show folder gets a copy of the
		// same file.
		Files.copy(new File(news, "20240105_1900 News One.ts").toPath(),
				new File(news, "20240106_1900 News One.ts").toPath());
		Files.copy(new File(news, "20240105_1900 News One.ts").toPath(),
				new File(morning, "20240106_0700 News One.ts").toPath());
		// get_sid returns the session id under msg.sid, and the scan call below needs it.
		String sid = new JSONObject(Nas.api("auth", "act=get_sid&account=admin&password=admin"))
				.getJSONObject("msg").getString("sid");
		// scan_src on group 1 makes the NAS index the copied files before any test searches.
		Nas.api("index", "act=scan_src&gp_id=1&sid=" + sid);
	}

	/** Taps a row of the drawer's application list, as the user does. */
	private static void drawer(Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.listView_application);
		// getView with a null convertView builds a new row, so the click works without the list
		// being laid out.
		list.getAdapter().getView(row, null, list).performClick();
	}

	private static String total(Activity screen, int layout) {
		// Reads the txtTotal label inside one result section, for example "Movies : 25".
		return ((TextView) screen.findViewById(layout).findViewById(R.id.txtTotal)).getText().toString();
	}

	private static int hits(Activity screen, int layout) {
		ListView list = (ListView) screen.findViewById(layout).findViewById(R.id.listView);
		// A section whose adapter is not set yet counts as 0 hits.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void globalSearchShowsFourHitsPerTypeAndAllOnShowAll() throws Exception {
		MovieActivity movies = Nas.signIn();
		drawer(movies, 0);
		GlobeSearchActivity form = Nas.follow(GlobeSearchActivity.class);
		((EditText) form.findViewById(R.id.scr1_edit_key)).setText("space");
		form.findViewById(R.id.scr1_button_search).performClick();
		GlobeSearchResultActivity result = Nas.follow(GlobeSearchResultActivity.class);
		// Only the home-video total is waited on; the other sections are read straight after it.
		Nas.waitUntil(() -> total(result, R.id.homevideoLayout).length() > 0);
		assertEquals("Movies : 25", total(result, R.id.movieLayout));
		// 25 movies match, but the summary section lists only 4 of them.
		assertEquals(4, hits(result, R.id.movieLayout));
		assertEquals("TV shows : 0", total(result, R.id.tvShowLayout));
		assertEquals(0, hits(result, R.id.tvShowLayout));

		// "show all": pages of 20 as the grid scrolls, the name order turned round, posters or a list, a
		// hit opens its detail
		result.findViewById(R.id.movieLayout).findViewById(R.id.linearLayoutShowAll).performClick();
		GlobeSearchResultPosterActivity all = Nas.follow(GlobeSearchResultPosterActivity.class);
		View page = all.getWindow().getDecorView();
		// The first page holds 20 items; selecting index 19, the last loaded one, makes the grid
		// fetch the next page and brings the count to 25.
		Nas.waitUntil(() -> Nas.gridCount(page) == 20);
		GridView grid = (GridView) all.findViewById(R.id.gridView);
		grid.setSelection(19);
		Nas.waitUntil(() -> Nas.gridCount(page) == 25);
		all.findViewById(R.id.frameLayoutForSort).performClick();
		// Reversing the sort loads again from the first page, so the count drops back to 20.
		Nas.waitUntil(() -> Nas.gridCount(page) == 20);
		all.findViewById(R.id.frameLayoutForPoster).performClick();
		// The poster toggle turns the grid into a one-column list; the count stays at 20, so
		// nothing more is loaded.
		Nas.waitUntil(() -> grid.getNumColumns() == 1);
		assertEquals(20, Nas.gridCount(page));
		View first = grid.getAdapter().getView(0, null, grid);
		// With the name order reversed, Space Film 25 comes first.
		assertEquals("Space Film 25", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
		first.findViewById(R.id.img_poster).performClick();
		VideoIndexDetialActivity detail = Nas.follow(VideoIndexDetialActivity.class);
		Nas.waitUntil(() -> "Space Film 25".equals(((TextView) detail.findViewById(R.id.txtTitle)).getText().toString()));

		// pulling the grid down loads the first page again in place of what was loaded
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(all.findViewById(R.id.swipeRefreshLayout))).onRefresh();
		Nas.waitUntil(() -> !((SwipeRefreshLayout) all.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
		// The refresh replaces the 20 loaded items with the first page instead of adding to them.
		assertEquals(20, Nas.gridCount(page));
	}

	@Test
	public void emptyKeyFindsEverythingAndAnEpisodeOpensItsShow() throws Exception {
		MovieActivity movies = Nas.signIn();
		drawer(movies, 0);
		GlobeSearchActivity form = Nas.follow(GlobeSearchActivity.class);
		((EditText) form.findViewById(R.id.scr1_edit_key)).setText("");
		form.findViewById(R.id.scr1_button_search).performClick();
		GlobeSearchResultActivity result = Nas.follow(GlobeSearchResultActivity.class);
		Nas.waitUntil(() -> total(result, R.id.homevideoLayout).length() > 0);
		// An empty key matches every indexed item of each kind.
		assertEquals("Movies : 27", total(result, R.id.movieLayout));
		assertEquals("TV shows : 1", total(result, R.id.tvShowLayout));
		assertEquals("Episodes : 3", total(result, R.id.episodesLayout));
		assertEquals("Home videos : 1", total(result, R.id.homevideoLayout));
		assertEquals(3, hits(result, R.id.episodesLayout));
		ListView episodes = (ListView) result.findViewById(R.id.episodesLayout).findViewById(R.id.listView);
		// The main-title row of an episode opens the series list, not the episode.
		episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.linearLayoutMainTitle).performClick();
		Intent show = Nas.nextStarted();
		assertEquals(TVSeriesListActivity.class.getName(), show.getComponent().getClassName());

		// no kind ticked: nothing is searched
		for (int box : new int[]{R.id.scr1_check_movie, R.id.scr1_check_tv_show, R.id.scr1_check_home_video,
				R.id.scr1_check_episodes})
			((CheckBox) form.findViewById(box)).setChecked(false);
		// With all four kind boxes unticked, search starts no screen and only shows a toast.
		form.findViewById(R.id.scr1_button_search).performClick();
		assertNull(Nas.nextStarted());
		assertEquals(form.getString(R.string.LEAST_SELECT_ONE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localSearchFindsStoredProgrammesByNameAndOpensTheirRecordings() throws Exception {
		MovieActivity movies = Nas.signIn();
		// Row 12 of the drawer opens the recordings, whose grid is expected to show 2 programmes.
		drawer(movies, 12);
		RecordActivity record = Nas.follow(RecordActivity.class);
		Nas.waitUntil(() -> Nas.gridCount(record.getWindow().getDecorView()) == 2);
		((SearchView) shadowOf(record).getOptionsMenu().findItem(R.id.menu_search).getActionView())
				.setQuery("news", true);
		SearchVideoActivity search = Nas.follow(SearchVideoActivity.class);
		GridView grid = (GridView) search.findViewById(R.id.gridView);
		Nas.waitUntil(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		View hit = grid.getAdapter().getView(0, null, grid);
		assertEquals("Evening News", ((TextView) hit.findViewById(R.id.textViewItem)).getText().toString());
		// performItemClick with the built view fires the grid's item listener the way a tap would.
		grid.performItemClick(hit, 0, 0);
		RecordListActivity list = Nas.follow(RecordListActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.linearLayoutMain);
		Nas.waitUntil(() -> rows.getChildCount() == 3);
		assertEquals("Evening News", ((TextView) rows.getChildAt(0)).getText().toString());
	}

	/**
	 * Nothing in the app attaches FillterOnClickListener to a view, so a host screen clicks it; the
	 * filter lists what the local table "movie" holds.
	 */
	@Test
	public void filterListsStoredValuesAndHandsTheChosenOnesBack() throws Exception {
		// A plain Activity is the host: it gives the listener a context and records the activity
		// it starts for a result.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The table name sits under "dataTable" and the rows under the integer keys 0 to 2, which
		// is why the map is typed Object to Object.
		HashMap<Object, Object> rows = new HashMap<Object, Object>();
		rows.put("dataTable", "movie");
		rows.put(0, movieRow(1, "Quiet Film", 1999, "France"));
		rows.put(1, movieRow(2, "Big Test Movie", 2010, "Japan"));
		rows.put(2, movieRow(3, "Other Film", 2010, "Japan"));
		// A one-element array lets the anonymous callback set a flag that the lambda below can
		// read.
		final boolean[] stored = new boolean[1];
		// The insert runs as an AsyncTask, so the test waits for its completion callback before
		// the filter queries the table.
		new AsyncTaskSQLProcess(host, ProcessType.insert_movie, new OnSQLTaskComplete() {
			@Override
			public void onSQLTaskComplete(Object result, ProcessType type) {
				stored[0] = true;
			}

			@Override
			public void executeSQLAsyncTack(HashMap map, ProcessType type) {
			}
		}).execute(rows);
		Nas.waitUntil(() -> stored[0]);

		// Each preset is a list with a comma after every value; the first two slots are the year
		// and genre that come back at the end.
		new FillterOnClickListener(host, new String[]{"2010,", "Drama,", "", "", "", ""}).onClick(null);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ActivityResultCodeDefine.FillterActivity, started.requestCode);
		// Robolectric only records the started intent, so the filter screen is launched from it by
		// hand.
		FillterActivity filter = Nas.launch(FillterActivity.class, started.intent);
		View year = filter.findViewById(R.id.video_fillter_year);
		ListView years = (ListView) year.findViewById(R.id.listView);
		Nas.waitUntil(() -> years.getAdapter() != null);
		// Three rows but only two distinct years, 1999 and 2010.
		assertEquals(2, years.getAdapter().getCount());
		CheckedTextView y1999 = (CheckedTextView) years.getAdapter().getView(0, null, years).findViewById(R.id.check1);
		CheckedTextView y2010 = (CheckedTextView) years.getAdapter().getView(1, null, years).findViewById(R.id.check1);
		assertEquals("1999", y1999.getText().toString());
		// 2010 comes already ticked from the "2010," preset.
		assertTrue(y2010.isChecked());
		y1999.performClick();
		// Ticking 1999 adds it to the header in list order, giving "1999,2010,".
		assertEquals("1999,2010,", ((TextView) year.findViewById(R.id.headerTextViewCount)).getText().toString());
		ListView countries = (ListView) filter.findViewById(R.id.video_fillter_country).findViewById(R.id.listView);
		Nas.waitUntil(() -> countries.getAdapter() != null);
		// Three rows hold two distinct countries.
		assertEquals(2, countries.getAdapter().getCount());

		// Back returns the choices as the result: the untouched genre comes back as its preset
		// "Drama,", and country stays empty.
		filter.onBackPressed();
		Intent back = shadowOf(filter).getResultIntent();
		assertEquals("1999,2010,", back.getStringExtra("VIDEO_FILLTER_YEAR"));
		assertEquals("Drama,", back.getStringExtra("VIDEO_FILLTER_GENRE"));
		assertEquals("", back.getStringExtra("VIDEO_FILLTER_COUNTRY"));
	}

	private static HashMap<String, Object> movieRow(int id, String name, int year, String country) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("manual_id", id);
		row.put("movie_name", name);
		row.put("year", year);
		row.put("country", country);
		return row;
	}
}
