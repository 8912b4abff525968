/*
 * Robolectric tests that drive the app's playlist screens against a NAS started once for the
 * class. They seed titles and playlists with `post` requests, open screens through menus and the
 * drawer, then tap rows and buttons and poll with `Nas.waitUntil` until the lists reflect the
 * result. The static helpers scroll to rows, read ticks, catch the next dialog or started screen,
 * and look up titles. `started` is also used by `PlaybackTest`. Every test signs in to the same
 * account, so playlists made by earlier tests stay, and rows are found by name or counted from
 * what is already there.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.item.MovieItem;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static as.arc.aivideos.FavouritesTest.menu;
import static as.arc.aivideos.TvTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 40–43: adding a title to playlists, the playlists, a playlist's items and an item's files. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

	/**
	 * Runs once before any test, so all tests share one NAS and the data each test leaves on it.
	 */
	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	/** A list's row at the position, scrolled into view and laid out. */
	static View child(ListView list, int position) {
		// Scrolling first makes the row a laid-out child. The child index is relative to the first
		// visible row: position 12 with row 9 first visible gives child 3.
		list.setSelection(position);
		Nas.idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int count(ListView list) {
		// A list whose adapter has not been set yet counts as empty, so wait conditions can poll
		// it before the screen's reply arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Whether the playlist row shows the tick (the title is in that playlist). */
	static boolean ticked(ListView list, int position) {
		// Builds a fresh row from the adapter with no recycled view, so the tick can be read for
		// rows that are off screen too.
		ImageView tick = list.getAdapter().getView(position, null, list).findViewById(R.id.imageView);
		return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.list_icon_check;
	}

	static void tap(ListView list, int position) {
		// Clicks with a freshly built row view and passes the position as the id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The dialog the app shows next (not its progress dialog). */
	static Dialog dialog() throws Exception {
		// The app also shows a progress dialog while loading, so that one does not count as the
		// next dialog.
		Nas.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		// Reset so the following call waits for a newer dialog instead of returning this one
		// again.
		ShadowDialog.reset();
		return d;
	}

	/** The first started screen of the class, skipping others. */
	static Intent started(Class<?> screen) throws Exception {
		// A one-element array lets the lambda hand the matching intent back out.
		final Intent[] found = new Intent[1];
		Nas.waitUntil(() -> {
			Intent i = Nas.nextStarted();
			// Started intents for other screens are consumed and dropped while searching.
			while (i != null && !i.getComponent().getClassName().equals(screen.getName()))
				i = Nas.nextStarted();
			found[0] = i;
			return i != null;
		});
		return found[0];
	}

	private PlayListAddActivity addScreen(MovieActivity movies) throws Exception {
		// Opens the "Quiet Film" row's menu on the movies screen and picks its playlist entry,
		// which leads to the add screen.
		menu(FavouritesTest.row(movies.getWindow().getDecorView(), "Quiet Film").findViewById(R.id.img_more), R.id.playlist);
		PlayListAddActivity add = Nas.follow(PlayListAddActivity.class);
		ListView lists = add.findViewById(R.id.listViewPls);
		// Ready once the playlists have an adapter and the loading dialog is no longer showing.
		Nas.waitUntil(() -> lists.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		return add;
	}

	/**
	 * `rows` is the count expected after the add, so the wait ends only once the new playlist has
	 * arrived.
	 */
	private void create(PlayListAddActivity add, String name, int rows) throws Exception {
		ListView lists = add.findViewById(R.id.listViewPls);
		((EditText) add.findViewById(R.id.edit_new)).setText(name);
		add.findViewById(R.id.img_add).performClick();
		Nas.waitUntil(() -> count(lists) == rows && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addToPlaylistsRemoveAndCreate() throws Exception {
		MovieActivity movies = Nas.signIn();
		PlayListAddActivity add = addScreen(movies);
		ListView lists = add.findViewById(R.id.listViewPls);
		// Counts are taken relative to `mine` because playlists from earlier tests come first.
		int mine = count(lists); // the account's playlists of the other tests come first
		create(add, "Mine", mine + 1);
		create(add, "Mine", mine + 2);
		create(add, "Mine", mine + 3);
		// A repeated name gets a suffix: the first "Mine" keeps its name, the second becomes
		// "Mine(1)" and the third "Mine(2)".
		assertEquals("Mine(1)", lists.getAdapter().getItem(mine + 1));
		assertEquals("Mine(2)", lists.getAdapter().getItem(mine + 2));

		// Each tap adds the title to that playlist; the loop waits for the tick before tapping the
		// next row.
		for (int i = mine; i < mine + 3; i++) {
			final int row = i;
			tap(lists, row);
			Nas.waitUntil(() -> ticked(lists, row));
		}
		// removed from the first, then the second: each row it left loses its tick
		tap(lists, mine);
		Nas.waitUntil(() -> !ticked(lists, mine));
		tap(lists, mine + 1);
		Nas.waitUntil(() -> !ticked(lists, mine + 1));
		// Only the last new playlist still holds the title.
		assertEquals(true, ticked(lists, mine + 2));

		// opened again, the screen shows the playlists that hold the title on the NAS
		add.finish();
		PlayListAddActivity again = addScreen(movies);
		ListView now = again.findViewById(R.id.listViewPls);
		// The reopened screen loads its ticks from the NAS, so this checks the server's state
		// rather than the earlier screen's.
		Nas.waitUntil(() -> count(now) == mine + 3 && ticked(now, mine + 2));
		assertEquals(false, ticked(now, mine) || ticked(now, mine + 1));
	}

	@Test
	public void screensTakeTapsBeforeTheirListsComeAndALoneFileLeftOut() throws Exception {
		MovieActivity movies = Nas.signIn();
		int[] quiet = title(movies, 1, "Quiet Film");
		// the add screen's first load cancelled: a playlist made then takes the name as typed
		menu(FavouritesTest.row(movies.getWindow().getDecorView(), "Quiet Film").findViewById(R.id.img_more), R.id.playlist);
		// The taps below are made between `hold(true)` and `hold(false)`.
		Nas.hold(true);
		PlayListAddActivity add = Nas.follow(PlayListAddActivity.class);
		Thread.sleep(10); // (a cancel drops replies to requests made before it)
		ShadowDialog.getLatestDialog().cancel();
		Nas.idleFor(10);
		Nas.hold(false);
		ListView lists = add.findViewById(R.id.listViewPls);
		((EditText) add.findViewById(R.id.edit_new)).setText("Late");
		add.findViewById(R.id.img_add).performClick();
		// The new row must be named exactly "Late" and sit last in the list.
		Nas.waitUntil(() -> count(lists) > 0 && "Late".equals(lists.getAdapter().getItem(count(lists) - 1)));

		// a playlist whose first title has its one file left out (as after the chosen file went)
		int pl_id = playlist(movies, "Lone", new int[][]{quiet, title(movies, 1, "Big Test Movie")});
		// Takes the first item of the seeded playlist, which is "Quiet Film".
		int item = post(movies, "url", "index", "act", "get_pl_items", "pl_id", pl_id).getJSONArray("items")
				.getJSONObject(0).getInt("pl_i_id");
		// An empty JSON array leaves that item with no files.
		post(movies, "url", "index", "act", "edit_pl_item", "pl_i_id", item, "files", "[]");
		PlayListActivity playlists = FavouritesTest.drawer(movies, 7, PlayListActivity.class);
		ListView list = playlists.findViewById(R.id.listView);
		// The count still shows "2 items" even though one item has no files.
		Nas.waitUntil(() -> find(list, "Lone") >= 0 && "2 items".equals(text(list.getAdapter()
				.getView(find(list, "Lone"), null, list), R.id.txt_item_count)));
		// edit mode and OK tapped before the screens' lists have come
		Nas.hold(true);
		// Opens the playlist, then taps the popup frame twice (into edit mode, then OK) while
		// held.
		child(list, find(list, "Lone")).findViewById(R.id.linearLayoutMainTitle).performClick();
		PlayListDetialActivity detail = Nas.follow(PlayListDetialActivity.class);
		detail.findViewById(R.id.frameLayoutForPopup).performClick();
		detail.findViewById(R.id.frameLayoutForPopup).performClick();
		Nas.hold(false);
		ListView items = detail.findViewById(R.id.listviewTask);
		// Once released, both items load.
		Nas.waitUntil(() -> count(items) == 2);
		Nas.hold(true);
		// The files screen is opened while held, so OK is tapped before its list exists and the
		// "select at least one" toast shows.
		menu(child(items, 0).findViewById(R.id.img_more), R.id.edit);
		PlayListEditActivity files = Nas.follow(PlayListEditActivity.class);
		files.findViewById(R.id.frameLayoutForPopup).performClick();
		assertEquals(files.getString(R.string.LEAST_SELECT_ONE), ShadowToast.getTextOfLatestToast());
		Nas.hold(false);
		ListView one = files.findViewById(R.id.listView);
		Nas.waitUntil(() -> count(one) == 1);
		// Only one file is listed; tapping ticks it, and OK then finishes the screen.
		tap(one, 0);
		assertEquals(true, ticked(one, 0));
		files.findViewById(R.id.frameLayoutForPopup).performClick();
		Nas.waitUntil(files::isFinishing);
	}

	/** The row of the playlists screen with the name, or -1. */
	static int find(ListView list, String name) {
		// Builds each row from the adapter and returns the first whose title matches.
		for (int i = 0; i < count(list); i++)
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.txt_title)))
				return i;
		return -1;
	}

	/** Seeds a playlist for the signed-in account and returns its id. */
	static int playlist(Activity screen, String name, int[][] titles) throws Exception {
		// `add_pl` returns the new id; each entry of `titles` is `{gp_id, m_id}` as returned by
		// `title`.
		int pl_id = post(screen, "url", "index", "act", "add_pl", "name", name).getInt("pl_id");
		for (int[] t : titles)
			post(screen, "url", "index", "act", "add_pl_item", "pl_id", pl_id, "gp_id", t[0], "m_id", t[1]);
		return pl_id;
	}

	/** The gp_id and m_id of the titles of a library, by title. */
	static int[] title(Activity screen, int gp_id, String title) throws Exception {
		// Fails the test with the missing title's name if the library has no such title.
		JSONArray media = post(screen, "url", "index", "act", "get_m_list", "gp_id", gp_id).getJSONArray("media");
		for (int i = 0; i < media.length(); i++)
			if (title.equals(media.getJSONObject(i).getString("title")))
				return new int[]{gp_id, media.getJSONObject(i).getInt("m_id")};
		throw new AssertionError("no title " + title);
	}

	@Test
	public void playlistsPlayRenameShareDelete() throws Exception {
		MovieActivity movies = Nas.signIn();
		int[] quiet = title(movies, 1, "Quiet Film");
		// "Evening" holds two titles; "Empty" holds none.
		int evening = playlist(movies, "Evening", new int[][]{quiet, title(movies, 1, "Big Test Movie")});
		playlist(movies, "Empty", new int[0][]);

		PlayListActivity playlists = FavouritesTest.drawer(movies, 7, PlayListActivity.class);
		ListView list = playlists.findViewById(R.id.listView);
		// Waits until both seeded playlists are listed and "Evening" shows its two items.
		Nas.waitUntil(() -> find(list, "Empty") >= 0 && "2 items".equals(text(list.getAdapter()
				.getView(find(list, "Evening"), null, list), R.id.txt_item_count)));

		menu(child(list, find(list, "Evening")).findViewById(R.id.img_more), R.id.play);
		Intent play = started(PlayerPreviewActivity.class);
		// Playing a playlist starts the play settings at its first title, "Quiet Film", with that
		// title's path.
		assertEquals(quiet[1], play.getIntExtra("m_id", 0));
		assertEquals("/volume1/Media/Movies/Quiet Film (1999).mp4", play.getStringArrayExtra("physical_path")[0]);

		menu(child(list, find(list, "Empty")).findViewById(R.id.img_more), R.id.play);
		// Playing a playlist with no titles shows a toast and starts nothing.
		assertEquals("A playlist must contain at least one file.", ShadowToast.getTextOfLatestToast());

		menu(child(list, find(list, "Evening")).findViewById(R.id.img_more), R.id.sharelink);
		Intent share = started(ShareLinkAddActivity.class);
		// A whole playlist is shared with `sl_type` 0; a single item later uses 1.
		assertEquals(evening, share.getIntExtra("pl_id", 0));
		assertEquals(0, share.getIntExtra("sl_type", -1));

		menu(child(list, find(list, "Evening")).findViewById(R.id.img_more), R.id.edit);
		Dialog rename = dialog();
		((EditText) rename.findViewById(R.id.editText)).setText("Night");
		rename.findViewById(R.id.button_ok).performClick();
		// The rename is checked both ways: the new name is listed and the old one is gone.
		Nas.waitUntil(() -> find(list, "Night") >= 0 && find(list, "Evening") < 0);

		menu(child(list, find(list, "Empty")).findViewById(R.id.img_more), R.id.delete);
		dialog().findViewById(R.id.button_yes).performClick();
		// Deleting "Empty" leaves the renamed playlist in place.
		Nas.waitUntil(() -> find(list, "Empty") < 0 && find(list, "Night") >= 0);
	}

	/** Drags a row by its handle (R.id.img_swap) onto another row, with the finger as the window gets it. */
	static void drag(Activity screen, ListView list, int from, int to) {
		View handle = child(list, from).findViewById(R.id.img_swap);
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		// The finger starts at the centre of the drag handle.
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		int[] over = new int[2];
		target.getLocationOnScreen(over);
		// The drop lands three quarters down the target when moving down and a quarter down when
		// moving up. A target at y 300 with height 100, moving down, gives 375.
		float toY = over[1] + target.getHeight() * (to > from ? 0.75f : 0.25f);
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		Nas.idleFor(20);
		// Ten moves 20 ms apart along a straight line; step 5 is halfway between the handle and
		// the drop point.
		for (int step = 1; step <= 10; step++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x,
					y + (toY - y) * step / 10, 0));
			Nas.idleFor(20);
		}
		// The release comes 250 ms after the press, past the last move at 200 ms.
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, toY, 0));
		// The drop animation posts itself until its time is up: run the clock frame by frame (an idle
		// looper whose clock stands still would run it forever).
		for (int frame = 0; frame < 30; frame++) {
			// Thirty 16 ms frames advance the clock by 480 ms, and each frame runs at most 50
			// pending tasks.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int task = 0; task < 50 && !shadowOf(getMainLooper()).isIdle(); task++)
				shadowOf(getMainLooper()).runOneTask();
		}
	}

	static String titleAt(ListView list, int position) {
		// Rows of a playlist's detail screen are `MovieItem`s.
		return ((MovieItem) list.getAdapter().getItem(position)).title;
	}

	@Test
	public void insideAPlaylistAndAnItemsFiles() throws Exception {
		MovieActivity movies = Nas.signIn();
		int[] quiet = title(movies, 1, "Quiet Film");
		playlist(movies, "Tonight", new int[][]{quiet, title(movies, 1, "Big Test Movie"),
				title(movies, 2, "Sample Show")});
		PlayListActivity playlists = FavouritesTest.drawer(movies, 7, PlayListActivity.class);
		ListView lists = playlists.findViewById(R.id.listView);
		Nas.waitUntil(() -> find(lists, "Tonight") >= 0 && "3 items".equals(text(lists.getAdapter()
				.getView(find(lists, "Tonight"), null, lists), R.id.txt_item_count)));
		child(lists, find(lists, "Tonight")).findViewById(R.id.linearLayoutMainTitle).performClick();
		PlayListDetialActivity detail = Nas.follow(PlayListDetialActivity.class);
		ListView items = detail.findViewById(R.id.listviewTask);
		Nas.waitUntil(() -> count(items) == 3);
		// The header count matches the three seeded titles.
		assertEquals("3 items", ((TextView) detail.findViewById(R.id.textViewItem)).getText().toString());

		// edit mode: drag the first title below the last, then delete the one now first
		detail.findViewById(R.id.frameLayoutForPopup).performClick();
		// Moving row 0 to 2 turns Quiet, Big, Sample into Big, Sample, Quiet.
		drag(detail, items, 0, 2);
		Nas.waitUntil(() -> count(items) == 3 && "Quiet Film".equals(titleAt(items, 2)));
		assertEquals("Big Test Movie", titleAt(items, 0));
		// In edit mode, tapping the row's front asks to delete "Big Test Movie", leaving Sample,
		// Quiet.
		child(items, 0).findViewById(R.id.frame_front).performClick();
		dialog().findViewById(R.id.button_yes).performClick();
		Nas.waitUntil(() -> count(items) == 2 && "Sample Show".equals(titleAt(items, 0)));
		// The second tap on the popup frame leaves edit mode before the rows are used again.
		detail.findViewById(R.id.frameLayoutForPopup).performClick();

		// an item: its detail, and its menu's play, download, share and the choice of its files
		child(items, 1).findViewById(R.id.linearLayoutMainTitle).performClick();
		assertEquals(quiet[1], started(VideoIndexDetialActivity.class).getIntExtra("m_id", 0));
		menu(child(items, 1).findViewById(R.id.img_more), R.id.play);
		assertEquals(1, started(PlayerPreviewActivity.class).getIntArrayExtra("f_id").length);
		// Registers free space on external storage before the download is started.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		menu(child(items, 1).findViewById(R.id.img_more), R.id.download);
		Nas.waitUntil(() -> "Download started.".equals(ShadowToast.getTextOfLatestToast()));
		menu(child(items, 1).findViewById(R.id.img_more), R.id.sharelink);
		assertEquals(1, started(ShareLinkAddActivity.class).getIntExtra("sl_type", -1));
		// Row 0 is "Sample Show", whose files screen lists three files.
		menu(child(items, 0).findViewById(R.id.img_more), R.id.edit);
		PlayListEditActivity files = Nas.follow(PlayListEditActivity.class);
		ListView episodes = files.findViewById(R.id.listView);
		Nas.waitUntil(() -> count(episodes) == 3 && ticked(episodes, 0) && ticked(episodes, 2));
		// The wait checks only rows 0 and 2; the final check shows row 1 ends unticked after this
		// tap.
		tap(episodes, 1);
		files.findViewById(R.id.frameLayoutForPopup).performClick();
		Nas.waitUntil(files::isFinishing);

		// the NAS keeps the choice: the item now holds the two files left ticked
		PlayListEditActivity again = Nas.launch(PlayListEditActivity.class, files.getIntent());
		ListView now = again.findViewById(R.id.listView);
		Nas.waitUntil(() -> count(now) == 3);
		assertArrayEquals(new boolean[]{true, false, true}, new boolean[]{ticked(now, 0), ticked(now, 1), ticked(now, 2)});
	}
}
