/*
 * Drives the app's library screens under Robolectric against the NAS server that Nas starts, and
 * checks what each tab, sort, refresh, scroll and collection shows. The class setup copies one
 * sample clip into enough extra films, shows and home clips that every library runs past one
 * twenty-title page, then scans three library groups in the test's own admin session. The static
 * helpers find a page's grid or list, read its titles, and perform taps, menu picks,
 * pull-to-refresh and scrolling, each polling with Nas.waitUntil until the screen settles. Tests
 * sign in through Nas, open a library and compare the shown titles with lists built by titles and
 * with.
 */
package as.arc.aivideos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import as.arc.aivideos.login_phase.ServerListExtension;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13–19: the movie, TV and home-video libraries, custom collections, the titles of a category,
 * an empty library's source folders and a library's settings, over the sample media plus enough
 * titles for a second page: 21 films of 2001, 20 one-episode shows of 2010, 20 home clips of 2020.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/** A session of the test's own, for setting the replacement up. */
	static String sid;

	@BeforeClass
	public static void nas() throws Exception {
		// The server has to run before any file is copied or any request is sent, and Nas.media is
		// the folder that the copies go into.
		Nas.start();
		File clip = new File(Nas.media, "Movies/Quiet Film (1999).mp4");
		// now spaces the films and shows a minute apart, so their newest-first order follows i,
		// with number 21 the newest. The home clips start from summer2020 and are one day apart.
		long now = System.currentTimeMillis(), summer2020 = 1590969600000L;
		// Twenty-one films plus the two sample movies give the 23 items that the movie test
		// asserts, so the all tab has a second page.
		for (int i = 1; i <= 21; i++)
			copy(clip, String.format("Movies/Film %02d (2001).mp4", i), now + i * 60000L);
		for (int i = 1; i <= 20; i++) {
			// Each show gets one episode in its own Season 1 folder.
			copy(clip, String.format("TV Shows/Show %02d (2010)/Season 1/Show %02d S01E01.mp4", i, i), now + i * 60000L);
			copy(clip, String.format("Home Videos/Clip %02d.mp4", i), summer2020 + i * 86400000L);
		}
		// Signs in as admin to get the session id that post and reply send with every request.
		sid = post("auth", "act", "get_sid", "account", "admin", "password", "admin").getString("sid");
		// Rescans groups 1 to 3 so the copied files are indexed before any screen loads them.
		for (String gp : new String[]{"1", "2", "3"})
			post("index", "act", "scan_src", "gp_id", gp);
	}

	/**
	 * Copies a file under the media root, creating its folders, and sets its modification time,
	 * which the recent and year tabs order and group by. Files.copy without REPLACE_EXISTING
	 * throws if the target exists, so each name can be copied once per run.
	 */
	static void copy(File from, String to, long time) throws Exception {
		File file = new File(Nas.media, to);
		file.getParentFile().mkdirs();
		Files.copy(from.toPath(), file.toPath());
		file.setLastModified(time);
	}

	/** A request of the test's own to the replacement, in its own session. */
	static JSONObject post(String url, String... kv) throws Exception {
		JSONObject reply = reply(sid, url, kv);
		// Fails the test with the whole reply as its message unless ret is 200, and otherwise
		// returns only the msg object.
		assertEquals(reply.toString(), 200, reply.getInt("ret"));
		return reply.getJSONObject("msg");
	}

	/** The replacement's whole reply to a request in the given session. */
	static JSONObject reply(String session, String url, String... kv) throws Exception {
		// Builds a form body with the session first, then each key and value pair, with values
		// URL-encoded and keys sent as given. For example, ("act", "get_sid") gives
		// "sid=<sid>&act=get_sid". An odd kv length throws on kv[i + 1].
		StringBuilder form = new StringBuilder("sid=" + session);
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return new JSONObject(Nas.api(url, form.toString()));
	}

	/** Taps a row of a screen's side menu and shows the screen it starts. */
	static <T extends Activity> T drawer(Activity from, int slot, Class<T> screen) throws Exception {
		ListView rows = from.findViewById(R.id.listView_application);
		// Builds the row at slot from the adapter and clicks that row view, so its listener starts
		// the screen. Nas.follow then brings up the started screen of the given class.
		rows.getAdapter().getView(slot, null, rows).performClick();
		return Nas.follow(screen);
	}

	/** Page i of a library screen's pager (the pager builds them all, in tab order). */
	static View page(Activity a, int i) {
		return ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(i);
	}

	static AbsListView list(View v) {
		// Library pages hold a grid and category pages a list. The grid is looked for first, and
		// the list is the fallback.
		View grid = v.findViewById(R.id.gridView);
		return (AbsListView) (grid != null ? grid : v.findViewById(R.id.listView));
	}

	static List<String> names(AbsListView list) {
		List<String> out = new ArrayList<>();
		Adapter ad = list.getAdapter();
		// A null adapter gives an empty list instead of throwing, so callers can poll before data
		// arrives.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			// A MovieItem gives its title and a CatItem its name. Anything else, such as a year or
			// a folder path, gives its toString.
			out.add(o instanceof MovieItem ? ((MovieItem) o).title : o instanceof CatItem ? ((CatItem) o).name : o.toString());
		}
		return out;
	}

	static String total(View v) {
		// Returns the page's count line exactly as shown, for example "23 items".
		return ((TextView) v.findViewById(R.id.textViewItem)).getText().toString();
	}

	/** The first page's list, once it has come. */
	static List<String> shown(View v) throws Exception {
		// Polls until the adapter is set, which marks the first page's reply as arrived.
		Nas.waitUntil(() -> list(v).getAdapter() != null);
		return names(list(v));
	}

	/** Selects a tab as the user taps it and waits for its first page (and its loading dialog to close). */
	static List<String> tab(Activity a, int i) throws Exception {
		((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).select();
		// Waits until the latest dialog is gone or hidden, so the list read next is the one the
		// tab's own load produced.
		Nas.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return shown(page(a, i));
	}

	/** Pulls a list down to refresh it and waits for the new list. */
	static List<String> refresh(View v) throws Exception {
		SwipeRefreshLayout swipe = v.findViewById(R.id.swipeRefreshLayout);
		// The refresh listener is a private field of SwipeRefreshLayout, so it is read by
		// reflection and called directly, as a pull gesture would call it.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		Nas.waitUntil(() -> !swipe.isRefreshing());
		// The rows are drawn by the poster task after the reply: wait until they stop changing.
		List<String>[] last = new List[] {null};
		Nas.waitUntil(() -> {
			List<String> now = list(v).getAdapter() == null ? null : names(list(v));
			boolean same = now != null && now.equals(last[0]);
			last[0] = now;
			Thread.sleep(150);
			return same;
		});
		return last[0];
	}

	/** Scrolls a list to its last row and waits for the next page to be added, and no more. */
	static List<String> scrollToEnd(View v, int expected) throws Exception {
		AbsListView list = list(v);
		// Selecting the last row brings the list to its end, which starts the next page's load.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Waits for the exact total, for example 23 for the movie all tab: a first page of 20 rows
		// plus 3 more.
		Nas.waitUntil(() -> list.getAdapter().getCount() == expected);
		// The extra idle lets any further page be appended before the read, so an unwanted extra
		// page shows up in the returned list and fails the caller's assert.
		Nas.idleFor(300);
		List<String> all = names(list);
		// Returns to the top so that later sorts and refreshes start from the first row.
		list.setSelection(0);
		Nas.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		return all;
	}

	/** Picks an entry of a page's sort menu and returns the first page it reloads. */
	static List<String> sort(View v, int item, String first) throws Exception {
		v.findViewById(R.id.frameLayoutForSort).performClick();
		// Robolectric keeps the latest PopupMenu shown, and its item listener is called with the
		// chosen id as a tap would call it.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		// The old list stays until the reload arrives, so this waits for the expected first title.
		// The size check guards get(0).
		Nas.waitUntil(() -> names(list(v)).size() > 0 && names(list(v)).get(0).equals(first));
		// the first page (the grid keeps its top title in view, which may fetch the next one)
		List<String> page = names(list(v));
		// Cuts the list to at most 20 titles, one page, because a following page may already have
		// been appended.
		return page.subList(0, Math.min(20, page.size()));
	}

	/** Switches a screen to rows and checks its grids show one title a row. */
	static void rows(Activity a, View v, int... grids) throws Exception {
		// One tap on the poster toggle switches every page in grids. Each grid must drop to one
		// column, and its first row must carry a frame_front view.
		v.findViewById(R.id.frameLayoutForPoster).performClick();
		for (int i : grids) {
			GridView grid = (GridView) list(page(a, i));
			Nas.waitUntil(() -> grid.getNumColumns() == 1);
			assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.frame_front) != null);
		}
		// The new rows may show the list's end and fetch its next page, whose reply stops the
		// refresh spinner of every tab: wait for it before another tab is chosen.
		Nas.idleFor(300);
		Nas.waitUntil(() -> v.findViewById(R.id.txt_load).getVisibility() == View.GONE);
	}

	/** Answers OK to the app's question with this message, once it is asked. */
	static void ok(Activity a, int message) throws Exception {
		// Matches the dialog by its message against the string resource, so a different dialog is
		// not answered.
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(message).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Titles "<name> from" .. "<name> to", counting up or down. */
	static List<String> titles(String name, int from, int to) {
		List<String> out = new ArrayList<>();
		// Steps by +1 or -1 depending on whether from is at most to, and includes both ends.
		// titles("Film", 21, 19) gives Film 21, Film 20, Film 19, and equal ends give one title.
		for (int i = from; from <= to ? i <= to : i >= to; i += from <= to ? 1 : -1)
			out.add(String.format("%s %02d", name, i));
		return out;
	}

	/**
	 * Joins the first title, the rest and any last titles in that order, leaving out a null first.
	 */
	static List<String> with(String first, List<String> rest, String... last) {
		List<String> out = new ArrayList<>();
		if (first != null)
			out.add(first);
		out.addAll(rest);
		out.addAll(Arrays.asList(last));
		return out;
	}

	@Test
	public void moviesShowEveryTabSortedAsChosenInPostersOrRowsAndPageAtTheEnd() throws Exception {
		MovieActivity movies = Nas.signIn();
		View recent = page(movies, 0);
		// Tab 0 lists newest first. Film 21 down to Film 02 is 20 titles, one page, and the total
		// of 23 leaves Film 01 and the two sample movies beyond it.
		assertEquals(titles("Film", 21, 2), names(list(recent)));
		assertEquals("23 items", total(recent));
		assertEquals(Arrays.asList("1999", "2001", "2010"), tab(movies, 2));
		assertEquals(Arrays.asList("Adventure", "Drama"), tab(movies, 3));
		assertEquals(Arrays.asList("Ann Example", "Bob Sample"), tab(movies, 4));
		assertEquals(Arrays.asList("Big Test Movie"), tab(movies, 5));
		// Tab 6 shows Film 01 to 20 on its first page and counts 22, one fewer than tab 0.
		assertEquals(titles("Film", 1, 20), tab(movies, 6));
		assertEquals("22 items", total(page(movies, 6)));

		View all = page(movies, 1);
		// In its default order, tab 1 starts with Big Test Movie and then Film 01 to Film 19,
		// which is 20 titles.
		assertEquals(with("Big Test Movie", titles("Film", 1, 19)), tab(movies, 1));
		// Sorted z to a, Quiet Film comes first, then Film 21 down to Film 03.
		assertEquals(with("Quiet Film", titles("Film", 21, 3)), sort(all, R.id.z_to_a, "Quiet Film"));
		assertEquals(with("Big Test Movie", titles("Film", 21, 3)), sort(all, R.id.new_to_old, "Big Test Movie"));
		// After scrolling to the end the tab holds all 23 titles, ending with Film 02, Film 01 and
		// Quiet Film.
		assertEquals(with("Big Test Movie", titles("Film", 21, 1), "Quiet Film"), scrollToEnd(all, 23));
		// A refresh reloads only the first page, in the order last chosen.
		assertEquals(with("Big Test Movie", titles("Film", 21, 3)), refresh(all));
		rows(movies, all, 0, 1, 5, 6);
		// Page 4 is a grid too, but only its column count is awaited.
		Nas.waitUntil(() -> ((GridView) list(page(movies, 4))).getNumColumns() == 1);
		// a library with source folders is not offered more
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(!(d instanceof AlertDialog) || !movies.getString(R.string.LIBRARY_EMPTY)
					.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
	}

	@Test
	public void tvSeriesShowTheirShowsSortedInRowsPagedAndOpenOne() throws Exception {
		// Slot 3 of the side menu opens the TV library.
		TVSeriesActivity tv = drawer(Nas.signIn(), 3, TVSeriesActivity.class);
		assertEquals(titles("Show", 20, 1), shown(page(tv, 0)));
		// The total of 21 counts Sample Show beside the 20 numbered shows.
		assertEquals("21 items", total(page(tv, 0)));
		assertEquals(Arrays.asList("2010", "2015"), tab(tv, 2));
		assertEquals(Arrays.asList(), tab(tv, 5));
		assertEquals(with("Sample Show", titles("Show", 1, 19)), tab(tv, 6));

		View all = page(tv, 1);
		assertEquals(with("Sample Show", titles("Show", 1, 19)), tab(tv, 1));
		assertEquals(with("Sample Show", titles("Show", 1, 20)), scrollToEnd(all, 21));
		// Sorted z to a, the 20 numbered shows fill the page, because "Show" sorts after "Sample".
		// Sample Show falls to the second page.
		assertEquals(titles("Show", 20, 1), sort(all, R.id.z_to_a, "Show 20"));
		assertEquals(titles("Show", 20, 1), refresh(all));
		rows(tv, all, 0, 1);

		AbsListView grid = list(all);
		// Tapping the first row's title area opens its episodes screen, and the assert checks that
		// the row's m_id travels in the intent.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.linearLayoutMainTitle).performClick();
		TVSeriesListActivity show = Nas.follow(TVSeriesListActivity.class);
		assertEquals(((MovieItem) grid.getAdapter().getItem(0)).m_id, show.getIntent().getIntExtra("m_id", -1));
	}

	@Test
	public void homeVideosShowTheirFilesByDateSortedInRowsPagedAndRefreshed() throws Exception {
		// Slot 4 of the side menu opens the home-video library.
		HomeVideoActivity home = drawer(Nas.signIn(), 4, HomeVideoActivity.class);
		View recent = page(home, 0);
		assertEquals(with("Birthday Party 2021", titles("Clip", 20, 2)), shown(recent));
		// The sample file's year comes from its modification time, so the expected year tab is
		// computed at run time.
		String year = new SimpleDateFormat("yyyy").format(new File(Nas.media, "Home Videos/Birthday Party 2021.mp4").lastModified());
		assertEquals(Arrays.asList("2020", year), tab(home, 2));

		View all = page(home, 1);
		assertEquals(with("Birthday Party 2021", titles("Clip", 1, 19)), tab(home, 1));
		assertEquals(with("Birthday Party 2021", titles("Clip", 1, 20)), scrollToEnd(all, 21));
		assertEquals(titles("Clip", 20, 1), sort(all, R.id.z_to_a, "Clip 20"));
		// Sorted old to new, Clip 01, the earliest copy, leads, and Birthday Party 2021 falls off
		// the first page.
		assertEquals(titles("Clip", 1, 20), sort(all, R.id.old_to_new, "Clip 01"));
		rows(home, all, 0, 1);

		// Picnic is stamped an hour ahead, which makes it the newest. Group 3 is rescanned to
		// index it.
		copy(new File(Nas.media, "Home Videos/Clip 01.mp4"), "Home Videos/Picnic.mp4", System.currentTimeMillis() + 3600000L);
		post("index", "act", "scan_src", "gp_id", "3");
		tab(home, 0);
		// The refreshed page has 20 titles: Picnic, Birthday Party 2021, and then Clip 20 down to
		// Clip 03.
		assertEquals(with("Picnic", Arrays.asList("Birthday Party 2021"), titles("Clip", 20, 3).toArray(new String[0])), refresh(recent));

		tab(home, 2);
		((ListView) list(page(home, 2))).performItemClick(null, 0, 0);
		// Row 0 of the year tab is the year of the clips, and its screen lists Clip 01 to Clip 20.
		VideoFillterResultActivity clips = Nas.follow(VideoFillterResultActivity.class);
		assertEquals(titles("Clip", 1, 20), shown(clips.findViewById(R.id.RelativeLayout_Main)));
	}

	@Test
	public void aYearAGenreOrAnActorListsItsTitlesPagedAndSorted() throws Exception {
		MovieActivity movies = Nas.signIn();
		tab(movies, 2);
		((ListView) list(page(movies, 2))).performItemClick(null, 1, 0);
		// Row 1 of the year tab is 2001, which holds the 21 films.
		VideoFillterResultActivity year = Nas.follow(VideoFillterResultActivity.class);
		View v = year.findViewById(R.id.RelativeLayout_Main);
		assertEquals(titles("Film", 1, 20), shown(v));
		assertEquals("21 items", total(v));
		assertEquals(titles("Film", 1, 21), scrollToEnd(v, 21));
		// Here a single tap reverses the order, as the wait for Film 21 on top shows.
		v.findViewById(R.id.frameLayoutForSort).performClick();
		Nas.waitUntil(() -> names(list(v)).size() > 0 && names(list(v)).get(0).equals("Film 21"));
		// Only the first page of the reversed order is listed: Film 21 to Film 02.
		assertEquals(titles("Film", 21, 2), names(list(v)));

		tab(movies, 3);
		((ListView) list(page(movies, 3))).performItemClick(null, 1, 0);
		VideoFillterResultActivity genre = Nas.follow(VideoFillterResultActivity.class);
		// Row 1 of the genre tab and row 1 of the actor tab each list only Big Test Movie.
		assertEquals(Arrays.asList("Big Test Movie"), shown(genre.findViewById(R.id.RelativeLayout_Main)));
		tab(movies, 4);
		list(page(movies, 4)).performItemClick(null, 1, 0);
		VideoFillterResultActivity actor = Nas.follow(VideoFillterResultActivity.class);
		assertEquals(Arrays.asList("Big Test Movie"), shown(actor.findViewById(R.id.RelativeLayout_Main)));
	}

	@Test
	public void aYearSortedWhileItsNextPageIsOnItsWayListsEachTitleOnce() throws Exception {
		MovieActivity movies = Nas.signIn();
		tab(movies, 2);
		((ListView) list(page(movies, 2))).performItemClick(null, 1, 0);
		View v = Nas.follow(VideoFillterResultActivity.class).findViewById(R.id.RelativeLayout_Main);
		assertEquals(titles("Film", 1, 20), shown(v));
		// With replies held, selecting row 19 starts a next-page request that stays pending while
		// sort is tapped.
		Nas.hold(true);
		list(v).setSelection(19);
		Nas.waitUntil(() -> v.findViewById(R.id.txt_load).getVisibility() == View.VISIBLE);
		Thread.sleep(10); // (a sort drops replies to requests made before it)
		v.findViewById(R.id.frameLayoutForSort).performClick();
		// Releasing the hold lets the earlier reply arrive after the sort.
		Nas.hold(false);
		Thread.sleep(1000);
		Nas.idleFor(300);
		Nas.waitUntil(() -> v.findViewById(R.id.txt_load).getVisibility() == View.GONE);
		// the first page of the new order, and the last title if the grid's end fetched it
		List<String> now = names(list(v));
		// The list must run from Film 21 down with no repeats. With 20 titles it ends at Film 02,
		// and with 21 it ends at 22 - 21 = Film 01.
		assertEquals(titles("Film", 21, 22 - now.size()), now);
	}

	@Test
	public void aCollectionOpensItsLibraryAndAnEmptyOneTakesSourceFoldersThenAScan() throws Exception {
		// Cartoon goes into a Family folder, which the collection takes as its source further on.
		copy(new File(Nas.media, "Movies/Quiet Film (1999).mp4"), "Family/Cartoon (2005).mp4", System.currentTimeMillis());
		CustomCollectionActivity collections = drawer(Nas.signIn(), 1, CustomCollectionActivity.class);
		ListView groups = collections.findViewById(R.id.listView);
		Nas.waitUntil(() -> groups.getAdapter() != null);
		assertEquals(Arrays.asList("Family Films", "Kids Corner"), names(groups));
		groups.performItemClick(null, 0, 0);
		MovieActivity films = Nas.follow(MovieActivity.class);
		assertEquals("Family Films", films.getSupportActionBar().getTitle().toString());
		// Opening the empty collection asks the LIBRARY_EMPTY question, and OK leads to the folder
		// picker.
		ok(films, R.string.LIBRARY_EMPTY);

		SearchServerFolderActivity folders = Nas.follow(SearchServerFolderActivity.class);
		ListView rows = folders.findViewById(R.id.listView);
		Nas.waitUntil(() -> rows.getAdapter() != null);
		// The picker starts with the single top folder Media, and tapping it lists the folders
		// inside.
		assertEquals(Arrays.asList("Media"), names(rows));
		rows.performItemClick(null, 0, 0);
		Nas.waitUntil(() -> rows.getAdapter().getCount() > 1);
		assertTrue(names(rows).containsAll(Arrays.asList("Family", "Home Videos", "Movies", "Recordings", "TV Shows")));
		// The frameLayoutRight of Family's row picks it as a source, after which the app asks the
		// SEARCH_SOURCE question.
		rows.getAdapter().getView(names(rows).indexOf("Family"), null, rows).findViewById(R.id.frameLayoutRight).performClick();
		ok(folders, R.string.SEARCH_SOURCE);
		Nas.idleFor(100);
		folders.finish();
		// Back in the collection, the refreshed recent page lists only Cartoon.
		assertEquals(Arrays.asList("Cartoon"), refresh(page(films, 0)));
	}

	/** Chooses tab 1, then tab 2 before tab 1's first page has come, and returns both tabs' lists. */
	static List<List<String>> tabs1And2(Activity a) throws Exception {
		TabLayout tabs = a.findViewById(R.id.tabs);
		tabs.getTabAt(1).select();
		// Tab 2 is chosen right after tab 1, so tab 1's request is still pending. Each page must
		// still end up with its own list.
		tabs.getTabAt(2).select();
		return Arrays.asList(shown(page(a, 1)), shown(page(a, 2)));
	}

	@Test
	public void aPageComesToTheTabThatAskedForItThoughAnotherIsChosenMeanwhile() throws Exception {
		MovieActivity movies = Nas.signIn();
		assertEquals(Arrays.asList(with("Big Test Movie", titles("Film", 1, 19)), Arrays.asList("1999", "2001", "2010")),
				tabs1And2(movies));
		assertEquals(Arrays.asList(with("Sample Show", titles("Show", 1, 19)), Arrays.asList("2010", "2015")),
				tabs1And2(drawer(movies, 3, TVSeriesActivity.class)));
		String year = new SimpleDateFormat("yyyy").format(new File(Nas.media, "Home Videos/Birthday Party 2021.mp4").lastModified());
		assertEquals(Arrays.asList(with("Birthday Party 2021", titles("Clip", 1, 19)), Arrays.asList("2020", year)),
				tabs1And2(drawer(movies, 4, HomeVideoActivity.class)));
	}

	/** The recently added page of a library of 121 clips, newest first, pages on to the next newest. */
	@Test
	public void recentlyAddedPagesOnFromTheNewest() throws Exception {
		// 121 takes are spaced a minute apart, so Take 121 is the newest.
		for (int i = 1; i <= 121; i++)
			copy(new File(Nas.media, "Home Videos/Clip 01.mp4"), String.format("Many/Take %02d.mp4", i), System.currentTimeMillis() + i * 60000L);
		// edit_gp points group 5 at the Many folder.
		post("index", "act", "edit_gp", "gp_id", "5", "sources", "['/volume1/Media/Many']");
		CustomCollectionActivity collections = drawer(Nas.signIn(), 1, CustomCollectionActivity.class);
		ListView groups = collections.findViewById(R.id.listView);
		Nas.waitUntil(() -> groups.getAdapter() != null);
		groups.performItemClick(null, 1, 0);
		View recent = page(Nas.follow(HomeVideoActivity.class), 0);
		assertEquals(titles("Take", 121, 102), shown(recent));
		// Forty rows after the scroll, Take 121 down to 82, show the second page continuing from
		// the 21st newest take.
		assertEquals(titles("Take", 121, 82), scrollToEnd(recent, 40));
	}

	/** The library turned before its pages are built (the storage permission not yet given) stays open. */
	@Test
	public void theLibraryTurnedBeforeItHasPagesStaysOpen() throws Exception {
		// Launches the server list with the movie screen named as the class to open after sign-in.
		ServerListExtension servers = Nas.launch(ServerListExtension.class, new Intent(RuntimeEnvironment.getApplication(),
				ServerListExtension.class).putExtra("class", MovieActivity.class.getName()));
		Nas.addServer(servers, Nas.HOST, "admin", "admin");
		MovieActivity movies = Nas.follow(MovieActivity.class);
		// Storage permission is not granted here, so the screen asks for it before building its
		// pages.
		Nas.waitUntil(() -> shadowOf(movies).getLastRequestedPermission() != null);
		movies.onConfigurationChanged(movies.getResources().getConfiguration());
		// After the configuration change the pager still has no children.
		assertEquals(0, ((ViewPager) movies.findViewById(R.id.viewpager)).getChildCount());
	}

	/** An account that is not an administrator sees only the collections opened to it. */
	@Test
	public void aGuestSeesOnlyTheCollectionsItMayOpen() throws Exception {
		copy(new File(Nas.media, "Home Videos/Birthday Party 2021.mp4"), "Kids/Puppet Show.mp4", System.currentTimeMillis());
		post("index", "act", "edit_gp", "gp_id", "5", "sources", "['/volume1/Media/Kids']");
		// Granting both storage permissions lets the movie screen go on past the permission
		// request after the guest signs in.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ServerListExtension servers = Nas.launch(ServerListExtension.class, new Intent(RuntimeEnvironment.getApplication(),
				ServerListExtension.class).putExtra("class", MovieActivity.class.getName()));
		Nas.addServer(servers, Nas.HOST, "guest", "guest");
		CustomCollectionActivity collections = drawer(Nas.follow(MovieActivity.class), 1, CustomCollectionActivity.class);
		ListView groups = collections.findViewById(R.id.listView);
		Nas.waitUntil(() -> groups.getAdapter() != null);
		// The guest's collection list holds only Kids Corner, the collection that group 5 was
		// pointed to Kids for.
		assertEquals(Arrays.asList("Kids Corner"), names(groups));
		groups.performItemClick(null, 0, 0);
		HomeVideoActivity kids = Nas.follow(HomeVideoActivity.class);
		assertEquals(Arrays.asList("Puppet Show"), shown(page(kids, 0)));
	}

	@Test
	public void aLibrarysLanguageAndSourceFoldersAreEdited() throws Exception {
		// Records group 2's title total before the edits, to compare after its source folder is
		// added back.
		int shows = post("index", "act", "get_m_list", "gp_id", "2").getInt("total");
		// Slot 14 of the side menu opens the settings screen.
		VersionActivity settings = drawer(Nas.signIn(), 14, VersionActivity.class);
		settings.findViewById(R.id.scr1_row_library_tv_show).performClick();
		GroupLibraryActivity library = Nas.follow(GroupLibraryActivity.class);
		TextView language = library.findViewById(R.id.txt_language);
		ListView sources = library.findViewById(R.id.listView);
		// the group, then the languages it may have
		Nas.waitUntil(() -> sources.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("eng", language.getText().toString());
		assertEquals(Arrays.asList("/volume1/Media/TV Shows"), names(sources));

		library.findViewById(R.id.line_language).performClick();
		// Row 1 of the language dialog sets the language to fre.
		ListView langs = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		langs.performItemClick(null, 1, 0);
		Nas.waitUntil(() -> "fre".equals(language.getText().toString()));

		// img_more on the only source and then button_yes remove it, after which the server lists
		// no titles for group 2.
		sources.getAdapter().getView(0, null, sources).findViewById(R.id.img_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		Nas.waitUntil(() -> sources.getAdapter().getCount() == 0);
		assertEquals(0, post("index", "act", "get_m_list", "gp_id", "2").getInt("total"));

		library.findViewById(R.id.line_add).performClick();
		// line_add starts the picker for a result, so its intent is taken from the shadow and
		// launched by hand.
		Intent pick = shadowOf(library).getNextStartedActivityForResult().intent;
		SearchServerFolderActivity folders = Nas.launch(SearchServerFolderActivity.class, pick);
		ListView rows = folders.findViewById(R.id.listView);
		Nas.waitUntil(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 0, 0);
		Nas.waitUntil(() -> rows.getAdapter().getCount() > 1);
		// Picks TV Shows as the source and answers the SEARCH_SOURCE question.
		rows.getAdapter().getView(names(rows).indexOf("TV Shows"), null, rows).findViewById(R.id.frameLayoutRight).performClick();
		ok(folders, R.string.SEARCH_SOURCE);
		Nas.idleFor(100);
		// back goes up a folder, then leaves
		folders.onBackPressed();
		Nas.waitUntil(() -> names(rows).equals(Arrays.asList("Media")));
		folders.onBackPressed();
		assertTrue(folders.isFinishing());
		// Even with RESULT_CANCELED delivered, the source list must reload to the TV Shows folder,
		// and group 2's total must return to its earlier count.
		shadowOf(library).receiveResult(pick, Activity.RESULT_CANCELED, null);
		Nas.waitUntil(() -> sources.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("/volume1/Media/TV Shows"), names(sources));
		assertEquals(shows, post("index", "act", "get_m_list", "gp_id", "2").getInt("total"));
	}
}
