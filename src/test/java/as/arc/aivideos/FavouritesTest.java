package as.arc.aivideos;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.item.MovieItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static as.arc.aivideos.TvTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38–39: the watch list and the viewing history, each the signed-in account's state on the NAS. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		// bindService creates the app's own service, as the system does (ServiceGetEvent).
		System.setProperty("robolectric.bindRealServices", "true");
		File quiet = new File(Nas.media, "Movies/Quiet Film (1999).mp4");
		for (int i = 1; i <= 22; i++) {
			File film = new File(Nas.media, String.format("Movies/Film %02d (2001).mp4", i));
			Files.copy(quiet.toPath(), film.toPath());
			film.setLastModified(978307200000L); // added long ago: the library opens on the sample titles
		}
	}

	@AfterClass
	public static void done() {
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Opens a drawer row of a screen, as the user taps it, and shows the screen it starts. */
	static <T extends android.app.Activity> T drawer(android.app.Activity from, int slot, Class<T> screen) throws Exception {
		ListView rows = from.findViewById(R.id.listView_application);
		rows.getAdapter().getView(slot, null, rows).performClick();
		return Nas.follow(screen);
	}

	/** The grid of a tab's page (the pager creates every page, in tab order). */
	static GridView grid(android.app.Activity screen, int page) {
		return ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(page).findViewById(R.id.gridView);
	}

	/** Opens a row's overflow menu (a popup anchored to it) and picks the item, as the user taps them. */
	static void menu(View more, int itemId) {
		more.performClick();
		Nas.idleFor(50);
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int r = roots.size() - 1; r >= 0; r--) {
			ListView list = menuList(roots.get(r));
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
				if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					Nas.idleFor(50);
					return;
				}
		}
		throw new AssertionError("no such menu item shown");
	}

	private static ListView menuList(View view) {
		return Nas.find(view, ListView.class, l -> l.getAdapter() != null && l.getAdapter().getCount() > 0
				&& l.getAdapter().getItem(0) instanceof MenuItem);
	}

	/** The row of a screen's grid or list that shows the title, scrolled into view and laid out. */
	static View row(View view, String title) {
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof MovieItem
						&& title.equals(((MovieItem) list.getAdapter().getItem(i)).title)) {
					list.setSelection(i);
					Nas.idleFor(100);
					return list.getChildAt(i - list.getFirstVisiblePosition());
				}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = row(((ViewGroup) view).getChildAt(i), title);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The next player the app starts: an external one for an http URL, or its own (LibVLCActivity). */
	static Intent player() throws Exception {
		final Intent[] found = new Intent[1];
		Nas.waitUntil(() -> {
			Intent i = Nas.nextStarted();
			while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())
					&& !LibVLCActivity.class.getName().equals(i.getComponent().getClassName()))
				i = Nas.nextStarted();
			found[0] = i;
			return i != null;
		});
		return found[0];
	}

	static String title(GridView grid, int position) {
		return ((MovieItem) grid.getAdapter().getItem(position)).title;
	}

	static int count(GridView grid) {
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	@Test
	public void watchListPagesSortsAndSplitsByKind() throws Exception {
		MovieActivity movies = Nas.signIn();
		// 24 movies and a show on the watch list, favoured Z to A (the list sorts by name, A to Z first)
		post(movies, "url", "index", "act", "scan_src", "gp_id", 1);
		JSONArray all = post(movies, "url", "index", "act", "get_m_list", "gp_id", 1, "order_by", 0, "order", 1)
				.getJSONArray("media");
		for (int i = 0; i < all.length(); i++)
			post(movies, "url", "index", "act", "add_favor", "gp_id", 1, "m_id", all.getJSONObject(i).getInt("m_id"));
		int show = post(movies, "url", "index", "act", "get_m_list", "gp_id", 2).getJSONArray("media")
				.getJSONObject(0).getInt("m_id");
		post(movies, "url", "index", "act", "add_favor", "gp_id", 2, "m_id", show);

		FavorActivity favor = drawer(movies, 5, FavorActivity.class);
		GridView grid = grid(favor, 0);
		Nas.waitUntil(() -> count(grid) == 20);
		assertEquals("24 items", ((TextView) ((View) grid.getParent().getParent()).findViewById(R.id.textViewItem)).getText().toString());
		assertEquals("Big Test Movie", title(grid, 0));

		// scrolling to the last row fetches the rest
		grid.setSelection(19);
		Nas.idleFor(100);
		Nas.waitUntil(() -> count(grid) == 24);

		// the sort toggle reloads from the start in the other order
		((View) grid.getParent().getParent()).findViewById(R.id.frameLayoutForSort).performClick();
		Nas.waitUntil(() -> count(grid) == 20 && "Quiet Film".equals(title(grid, 0)));

		// the TV show tab asks for the account's favourite shows
		((TabLayout) favor.findViewById(R.id.tabs)).getTabAt(1).select();
		GridView shows = grid(favor, 1);
		Nas.waitUntil(() -> count(shows) == 1);
		assertEquals("Sample Show", title(shows, 0));
	}

	@Test
	public void playbackIsListedInHistory() throws Exception {
		MovieActivity movies = Nas.signIn();
		// played on the phone from the library's menu, back from the player at 42 s
		menu(row(movies.getWindow().getDecorView(), "Quiet Film").findViewById(R.id.img_more), R.id.play);
		PlayerPreviewActivity preview = Nas.follow(PlayerPreviewActivity.class);
		assertEquals("", preview.getIntent().getStringExtra("post")); // it has no poster (Big Test Movie, shown too, has)
		ListView subtitles = preview.findViewById(R.id.listViewSubtitle);
		Nas.waitUntil(() -> subtitles.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		preview.findViewById(R.id.btn_play).performClick();
		Intent play = player();
		shadowOf(preview).receiveResult(play, android.app.Activity.RESULT_OK, new Intent().putExtra("position", 42000));
		Nas.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// 22 more watched movies, so the history has a second page
		post(movies, "url", "index", "act", "scan_src", "gp_id", 1);
		JSONArray all = post(movies, "url", "index", "act", "get_m_list", "gp_id", 1).getJSONArray("media");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("title").startsWith("Film"))
				post(movies, "url", "index", "act", "add_hist", "gp_id", 1, "m_id", all.getJSONObject(i).getInt("m_id"),
						"f_id", all.getJSONObject(i).getJSONArray("files").getJSONObject(0).getInt("id"), "lp_time", 1000);

		HistActivity hist = drawer(movies, 6, HistActivity.class);
		GridView watched = grid(hist, 0);
		Nas.waitUntil(() -> count(watched) == 20);
		watched.setSelection(19);
		Nas.idleFor(100);
		Nas.waitUntil(() -> count(watched) == 23);
		assertEquals("Quiet Film", title(watched, 22)); // the one played, after the 22 films by name
	}

	/**
	 * Opens a drawer screen and chooses its home video tab while the NAS holds back its first tab's
	 * list; returns that tab's grid once both tabs' lists have come.
	 */
	static GridView homeVideoTab(MovieActivity movies, int slot, Class<? extends android.app.Activity> screen, int tab) throws Exception {
		android.app.Activity shown;
		Nas.hold(true);
		try {
			shown = drawer(movies, slot, screen);
			((TabLayout) shown.findViewById(R.id.tabs)).getTabAt(tab).select();
		} finally {
			Nas.hold(false);
		}
		Nas.waitUntil(() -> grid(shown, 0).getAdapter() != null && count(grid(shown, tab)) > 0);
		return grid(shown, tab);
	}

	@Test
	public void aListComesToTheTabThatAskedForItThoughAnotherIsChosenMeanwhile() throws Exception {
		MovieActivity movies = Nas.signIn();
		JSONObject clip = post(movies, "url", "index", "act", "get_m_list", "gp_id", 3).getJSONArray("media").getJSONObject(0);
		post(movies, "url", "index", "act", "add_favor", "gp_id", 3, "m_id", clip.getInt("id"));
		post(movies, "url", "index", "act", "add_hist", "gp_id", 3, "m_id", clip.getInt("id"),
				"f_id", clip.getJSONArray("files").getJSONObject(0).getInt("id"), "lp_time", 1000);
		GridView favoured = homeVideoTab(movies, 5, FavorActivity.class, 3);
		assertEquals(1, count(favoured));
		assertEquals(clip.getString("title"), title(favoured, 0));
		GridView watched = homeVideoTab(movies, 6, HistActivity.class, 2);
		assertEquals(1, count(watched));
		assertEquals(clip.getString("title"), title(watched, 0));
	}
}
