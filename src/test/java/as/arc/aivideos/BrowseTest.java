package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import as.arc.aivideos.item.CatItem;
import as.arc.aivideos.item.MovieItem;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13–19: the movie, TV and home-video libraries, custom collections, categories, sources. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/** A session of the test's own, for setting up the replacement's state. */
	static String sid;

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		File quiet = new File(Nas.media, "Movies/Quiet Film (1999).mp4");
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 21; i++) {
			File film = new File(Nas.media, String.format("Movies/Film %02d (2001).mp4", i));
			Files.copy(quiet.toPath(), film.toPath());
			film.setLastModified(now + i * 60000L);
		}
		sid = post("auth", "act", "get_sid", "account", "admin", "password", "admin").getString("sid");
		post("index", "act", "scan_src", "gp_id", "1");
	}

	/** A request of the test's own to the replacement. */
	static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder form = new StringBuilder("sid=" + sid);
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + Nas.HOST + ":9900/api/" + url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			assertEquals(reply.toString(), 200, reply.getInt("ret"));
			return reply.getJSONObject("msg");
		}
	}

	static <T extends Activity> T drawer(Activity from, int slot, Class<T> screen) throws Exception {
		ListView rows = from.findViewById(R.id.listView_application);
		rows.getAdapter().getView(slot, null, rows).performClick();
		return Nas.follow(screen);
	}

	/** Page i of a library screen's pager (the pager builds them all, in tab order). */
	static View page(Activity a, int i) {
		return ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(i);
	}

	static AbsListView list(View v) {
		View grid = v.findViewById(R.id.gridView);
		return (AbsListView) (grid != null ? grid : v.findViewById(R.id.listView));
	}

	static List<String> names(AbsListView list) {
		List<String> out = new ArrayList<>();
		Adapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			out.add(o instanceof MovieItem ? ((MovieItem) o).title : o instanceof CatItem ? ((CatItem) o).name : o.toString());
		}
		return out;
	}

	static String total(View v) {
		return ((TextView) v.findViewById(R.id.textViewItem)).getText().toString();
	}

	/** Selects a tab as the user taps it and waits for its first page. */
	static List<String> tab(Activity a, int i) throws Exception {
		((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).select();
		Nas.waitUntil(() -> list(page(a, i)).getAdapter() != null);
		return names(list(page(a, i)));
	}

	/** Pulls a list down to refresh it and waits for the new list. */
	static List<String> refresh(View v) throws Exception {
		SwipeRefreshLayout swipe = v.findViewById(R.id.swipeRefreshLayout);
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		Nas.waitUntil(() -> !swipe.isRefreshing());
		return names(list(v));
	}

	/** Scrolls a list to its last row and waits for the next page to be added. */
	static List<String> scrollToEnd(View v, int expected) throws Exception {
		AbsListView list = list(v);
		list.setSelection(list.getAdapter().getCount() - 1);
		Nas.waitUntil(() -> list.getAdapter().getCount() == expected);
		return names(list);
	}

	static void sort(View v, int item) throws Exception {
		v.findViewById(R.id.frameLayoutForSort).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	static List<String> films(int from, int to) {
		List<String> out = new ArrayList<>();
		for (int i = from; from <= to ? i <= to : i >= to; i += from <= to ? 1 : -1)
			out.add(String.format("Film %02d", i));
		return out;
	}

	static List<String> plus(List<String> a, String... b) {
		List<String> out = new ArrayList<>(a);
		out.addAll(Arrays.asList(b));
		return out;
	}

	static List<String> plus(String a, List<String> b) {
		List<String> out = new ArrayList<>(b);
		out.add(0, a);
		return out;
	}

	@Test
	public void moviesShowEveryTabSortedAsChosenInPostersOrRowsAndPageAtTheEnd() throws Exception {
		MovieActivity movies = Nas.signIn();
		View recent = page(movies, 0);
		assertEquals(films(21, 2), names(list(recent)));
		assertEquals("23 items", total(recent));
		assertEquals(Arrays.asList("1999", "2001", "2010"), tab(movies, 2));
		assertEquals(Arrays.asList("Adventure", "Drama"), tab(movies, 3));
		assertEquals(Arrays.asList("Ann Example", "Bob Sample"), tab(movies, 4));
		assertEquals(Arrays.asList("Big Test Movie"), tab(movies, 5));
		assertEquals(films(1, 20), tab(movies, 6));
		assertEquals("22 items", total(page(movies, 6)));

		View all = page(movies, 1);
		assertEquals(plus("Big Test Movie", films(1, 19)), tab(movies, 1));
		sort(all, R.id.z_to_a);
		Nas.waitUntil(() -> names(list(all)).get(0).equals("Quiet Film"));
		assertEquals(plus("Quiet Film", films(21, 3)), names(list(all)));
		sort(all, R.id.new_to_old);
		Nas.waitUntil(() -> names(list(all)).get(1).equals("Film 21"));
		assertEquals(plus("Big Test Movie", films(21, 3)), names(list(all)));
		// the end of the list fetches the next page, once
		assertEquals(plus(plus("Big Test Movie", films(21, 1)), "Quiet Film"), scrollToEnd(all, 23));
		Nas.idleFor(500);
		assertEquals(23, list(all).getAdapter().getCount());
		// pulling down reloads the list from its start
		list(all).setSelection(0);
		assertEquals(plus("Big Test Movie", films(21, 3)), refresh(all));

		// rows instead of posters, on every grid
		all.findViewById(R.id.frameLayoutForPoster).performClick();
		for (int i : new int[]{0, 1, 4, 5, 6}) {
			GridView grid = (GridView) list(page(movies, i));
			Nas.waitUntil(() -> grid.getNumColumns() == 1);
			assertTrue(i == 4 || grid.getAdapter().getView(0, null, grid).findViewById(R.id.frame_front) != null);
		}
	}

	@Test
	public void tvSeriesShowTheirShowAndOpenIt() throws Exception {
		TVSeriesActivity tv = drawer(Nas.signIn(), 3, TVSeriesActivity.class);
		View recent = page(tv, 0);
		Nas.waitUntil(() -> list(recent).getAdapter() != null);
		assertEquals(Arrays.asList("Sample Show"), names(list(recent)));
		assertEquals(Arrays.asList("Sample Show"), tab(tv, 1));
		assertEquals(Arrays.asList("2015"), tab(tv, 2));
		assertEquals(Arrays.asList(), tab(tv, 5));
		assertEquals(Arrays.asList("Sample Show"), tab(tv, 6));
		AbsListView grid = list(page(tv, 1));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_poster).performClick();
		TVSeriesListActivity show = Nas.follow(TVSeriesListActivity.class);
		assertEquals(((MovieItem) grid.getAdapter().getItem(0)).m_id, show.getIntent().getIntExtra("m_id", -1));
	}

	@Test
	public void homeVideosShowTheirFilesByDateAndRefreshShowsNewOnes() throws Exception {
		HomeVideoActivity home = drawer(Nas.signIn(), 4, HomeVideoActivity.class);
		View recent = page(home, 0);
		Nas.waitUntil(() -> list(recent).getAdapter() != null);
		assertEquals(Arrays.asList("Birthday Party 2021"), names(list(recent)));
		assertEquals(Arrays.asList("Birthday Party 2021"), tab(home, 1));
		File video = new File(Nas.media, "Home Videos/Birthday Party 2021.mp4");
		String year = new SimpleDateFormat("yyyy").format(video.lastModified());
		assertEquals(Arrays.asList(year), tab(home, 2));

		File picnic = new File(Nas.media, "Home Videos/Picnic.mp4");
		Files.copy(video.toPath(), picnic.toPath());
		post("index", "act", "scan_src", "gp_id", "3");
		((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
		assertEquals(Arrays.asList("Birthday Party 2021", "Picnic"), refresh(page(home, 1)));
	}

	@Test
	public void categoriesListTheirTitles() throws Exception {
		MovieActivity movies = Nas.signIn();
		tab(movies, 2);
		ListView years = (ListView) list(page(movies, 2));
		years.performItemClick(null, 1, 0);
		VideoFillterResultActivity year = Nas.follow(VideoFillterResultActivity.class);
		View v = year.findViewById(R.id.RelativeLayout_Main);
		Nas.waitUntil(() -> list(v).getAdapter() != null);
		assertEquals(films(1, 20), names(list(v)));
		assertEquals("21 items", total(v));
		assertEquals(films(1, 21), scrollToEnd(v, 21));
		v.findViewById(R.id.frameLayoutForSort).performClick();
		Nas.waitUntil(() -> names(list(v)).get(0).equals("Film 21"));
		assertEquals(films(21, 2), names(list(v)));

		tab(movies, 4);
		ListView none = null;
		AbsListView actors = list(page(movies, 4));
		actors.performItemClick(null, 1, 0);
		VideoFillterResultActivity actor = Nas.follow(VideoFillterResultActivity.class);
		View a = actor.findViewById(R.id.RelativeLayout_Main);
		Nas.waitUntil(() -> list(a).getAdapter() != null);
		assertEquals(Arrays.asList("Big Test Movie"), names(list(a)));
	}

	@Test
	public void customCollectionOpensItsLibraryAndAnEmptyOneTakesSourceFolders() throws Exception {
		File family = new File(Nas.media, "Family");
		family.mkdir();
		Files.copy(new File(Nas.media, "Movies/Quiet Film (1999).mp4").toPath(), new File(family, "Cartoon (2005).mp4").toPath());
		CustomCollectionActivity collections = drawer(Nas.signIn(), 1, CustomCollectionActivity.class);
		ListView groups = collections.findViewById(R.id.listView);
		Nas.waitUntil(() -> groups.getAdapter() != null);
		assertEquals(1, groups.getAdapter().getCount());
		groups.performItemClick(null, 0, 0);
		MovieActivity films = Nas.follow(MovieActivity.class);
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Family Films", films.getSupportActionBar().getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		SearchServerFolderActivity folders = Nas.follow(SearchServerFolderActivity.class);
		ListView rows = folders.findViewById(R.id.listView);
		Nas.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		Nas.waitUntil(() -> rows.getAdapter().getCount() > 1);
		assertEquals(Arrays.asList("Family", "Home Videos", "Movies", "Recordings", "TV Shows"), names(rows));
		ShadowAlertDialog.reset();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.frameLayoutRight).performClick();
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.idleFor(100);
		folders.finish();
		assertEquals(Arrays.asList("Cartoon"), refresh(page(films, 0)));
	}

	@Test
	public void libraryLanguageAndSourcesAreEdited() throws Exception {
		VersionActivity settings = drawer(Nas.signIn(), 14, VersionActivity.class);
		settings.findViewById(R.id.scr1_row_library_tv_show).performClick();
		GroupLibraryActivity library = Nas.follow(GroupLibraryActivity.class);
		TextView language = library.findViewById(R.id.txt_language);
		ListView sources = library.findViewById(R.id.listView);
		Nas.waitUntil(() -> sources.getAdapter() != null);
		assertEquals("eng", language.getText().toString());
		assertEquals(Arrays.asList("/volume1/Media/TV Shows"), names(sources));

		library.findViewById(R.id.line_language).performClick();
		ListView langs = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		langs.performItemClick(null, 1, 0);
		Nas.waitUntil(() -> "fre".equals(language.getText().toString()));

		sources.getAdapter().getView(0, null, sources).findViewById(R.id.img_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		Nas.waitUntil(() -> sources.getAdapter().getCount() == 0);
		assertEquals(0, post("index", "act", "get_m_list", "gp_id", "2").getInt("total"));

		library.findViewById(R.id.line_add).performClick();
		Intent pick = shadowOf(library).getNextStartedActivityForResult().intent;
		SearchServerFolderActivity folders = Nas.launch(SearchServerFolderActivity.class, pick);
		ListView rows = folders.findViewById(R.id.listView);
		Nas.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		Nas.waitUntil(() -> rows.getAdapter().getCount() > 1);
		ShadowAlertDialog.reset();
		rows.getAdapter().getView(names(rows).indexOf("TV Shows"), null, rows).findViewById(R.id.frameLayoutRight).performClick();
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.idleFor(100);
		folders.onBackPressed();
		Nas.waitUntil(() -> rows.getAdapter().getCount() == 1);
		folders.onBackPressed();
		assertTrue(folders.isFinishing());
		shadowOf(library).receiveResult(pick, Activity.RESULT_CANCELED, null);
		Nas.waitUntil(() -> sources.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("/volume1/Media/TV Shows"), names(sources));
		assertEquals(1, post("index", "act", "get_m_list", "gp_id", "2").getInt("total"));
	}
}
