package as.arc.aivideos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import static as.arc.aivideos.FavouritesTest.menu;
import static as.arc.aivideos.FavouritesTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 40–43: adding a title to playlists, the playlists, a playlist's items and an item's files. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	/** A list's row at the position, scrolled into view and laid out. */
	static View child(ListView list, int position) {
		list.setSelection(position);
		Nas.idleFor(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Whether the playlist row shows the tick (the title is in that playlist). */
	static boolean ticked(ListView list, int position) {
		ImageView tick = list.getAdapter().getView(position, null, list).findViewById(R.id.imageView);
		return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.list_icon_check;
	}

	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The dialog the app shows next (not its progress dialog). */
	static Dialog dialog() throws Exception {
		Nas.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		ShadowDialog.reset();
		return d;
	}

	/** The first started screen of the class, skipping others. */
	static Intent started(Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		Nas.waitUntil(() -> {
			Intent i = Nas.nextStarted();
			while (i != null && !i.getComponent().getClassName().equals(screen.getName()))
				i = Nas.nextStarted();
			found[0] = i;
			return i != null;
		});
		return found[0];
	}

	private PlayListAddActivity addScreen(MovieActivity movies) throws Exception {
		menu(FavouritesTest.row(movies.getWindow().getDecorView(), "Quiet Film").findViewById(R.id.img_more), R.id.playlist);
		PlayListAddActivity add = Nas.follow(PlayListAddActivity.class);
		ListView lists = add.findViewById(R.id.listViewPls);
		Nas.waitUntil(() -> lists.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		return add;
	}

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
		create(add, "Mine", 1);
		create(add, "Mine", 2);
		create(add, "Mine", 3);
		assertEquals("Mine(1)", lists.getAdapter().getItem(1));
		assertEquals("Mine(2)", lists.getAdapter().getItem(2));

		for (int i = 0; i < 3; i++) {
			final int row = i;
			tap(lists, row);
			Nas.waitUntil(() -> ticked(lists, row));
		}
		// removed from the first, then the second: each row it left loses its tick
		tap(lists, 0);
		Nas.waitUntil(() -> !ticked(lists, 0));
		tap(lists, 1);
		Nas.waitUntil(() -> !ticked(lists, 1));
		assertEquals(true, ticked(lists, 2));

		// opened again, the screen shows the playlists that hold the title on the NAS
		add.finish();
		PlayListAddActivity again = addScreen(movies);
		ListView now = again.findViewById(R.id.listViewPls);
		Nas.waitUntil(() -> count(now) == 3 && ticked(now, 2));
		assertEquals(false, ticked(now, 0) || ticked(now, 1));
	}
}
