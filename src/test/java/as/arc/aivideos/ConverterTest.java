/*
 * Drives the converter screen against the NAS replacement, which is started once for the class.
 * Tests queue conversion tasks by posting converter actions, open the screen from the side menu,
 * and read its status, queue and log tabs. Each test first posts a suspend, so added tasks wait
 * until the user resumes them. `open` keeps the activity controller in a field so that `leave` can
 * stop the screen afterwards. `leave` then cleans the queue, resumes and aborts, so no task
 * carries into the next test.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.customControllers.DragSortListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 52–53: the media converter screen, and queueing conversions from the media explorer. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

	/**
	 * Runs once before every test in the class, so all tests share one NAS replacement and its
	 * media folder.
	 */
	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	/**
	 * Set only by open, so it stays null in a test that never reaches the converter screen; leave
	 * checks that before pausing.
	 */
	private ActivityController<ConverterActivity> converter;

	/** Leaves the screen (its polling ends) and the converter idle for the next test. */
	@After
	public void leave() throws Exception {
		// The field is static, so a value set during one test would otherwise still be set when
		// the next test opens the screen.
		ConverterActivity.isEdit = false;
		if (converter != null)
			converter.pause().stop();
		// The order matters: clearing the waiting tasks before the resume leaves nothing for the
		// resume to start, and the abort then ends any task already running.
		Context app = RuntimeEnvironment.getApplication();
		TvTest.post(app, "url", "converter", "act", "clean_upcoming_tasks");
		TvTest.post(app, "url", "converter", "act", "resume");
		TvTest.post(app, "url", "converter", "act", "abort_going_task");
	}

	/** Opens the converter from a side menu, keeping the screen's controller to leave it after. */
	private ConverterActivity open(Activity from) throws Exception {
		// Slot 10 of the side menu's list opens the converter; the row view is built from the
		// adapter and clicked without any layout.
		ListView list = (ListView) from.findViewById(R.id.listView_application);
		list.getAdapter().getView(10, null, list).performClick();
		// A one-element array lets the lambda hand the found intent back out.
		final Intent[] started = new Intent[1];
		Nas.waitUntil(() -> {
			Intent next = Nas.nextStarted();
			// Intents for other screens are taken off the started queue and dropped; if the queue
			// runs dry, the lambda returns false and the wait tries again.
			while (next != null && !next.getComponent().getClassName().equals(ConverterActivity.class.getName()))
				next = Nas.nextStarted();
			started[0] = next;
			return next != null;
		});
		// setup takes the new activity through create, start and resume.
		converter = Robolectric.buildActivity(ConverterActivity.class, started[0]).setup();
		return converter.get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The queue the screen lists: "file pq" per row. */
	static List<String> queue(ConverterActivity c) {
		// A missing adapter yields an empty list; each row is built fresh, giving entries such as
		// "Quiet Film (1999).mp4 720p".
		ListAdapter adapter = ((ListView) c.findViewById(R.id.listviewTask)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, (ListView) c.findViewById(R.id.listviewTask));
			out.add(((TextView) row.findViewById(R.id.item_name)).getText() + " " + ((TextView) row.findViewById(R.id.item_pq)).getText());
		}
		return out;
	}

	static void addTask(Activity a, String file, String pq) throws Exception {
		// Only the file name below /volume1/Media varies; the output format is always mp4.
		TvTest.post(a, "url", "converter", "act", "add_task", "path", "/volume1/Media/" + file, "pq", pq, "output_format", "mp4");
	}

	@Test
	public void statusFollowsTheTaskAndTheUserSuspendsResumesAndAborts() throws Exception {
		MovieActivity movies = Nas.signIn();
		// With the converter suspended, the three tasks below stay queued until the user taps
		// pause on the screen.
		TvTest.post(movies, "url", "converter", "act", "suspend");
		addTask(movies, "Movies/Quiet Film (1999).mp4", "480p");
		addTask(movies, "Movies/Quiet Film (1999).mp4", "360p");
		addTask(movies, "Home Videos/Birthday Party 2021.mp4", "240p");
		ConverterActivity c = open(movies);
		String converting = c.getString(R.string.CONV_TRANSCODE), paused = c.getString(R.string.PAUSE);
		Nas.waitUntil(() -> text(c, R.id.txtStatus).equals(paused));
		// The user leaves the screen for a while and comes back: the status is polled again.
		converter.pause().stop();
		Thread.sleep(3000);
		converter.start().resume();

		// The first tap resumes the suspended converter.
		c.findViewById(R.id.img_pause).performClick();
		// Early in a task, so that the suspend holds it rather than falling between two tasks.
		Nas.waitUntil(() -> text(c, R.id.txtStatus).equals(converting)
				&& Integer.parseInt(text(c, R.id.textProgress).replace("%", "")) < 70);
		// The second tap suspends again; txt_detial then names the task being held.
		c.findViewById(R.id.img_pause).performClick();
		Nas.waitUntil(() -> text(c, R.id.txtStatus).equals(paused) && !text(c, R.id.txt_detial).isEmpty());
		String going = text(c, R.id.txt_detial);
		// The quality is read from the output name: a detail containing "_360p" gives "360p", and
		// one with neither "_480p" nor "_360p" gives "240p".
		String pq = going.contains("_480p") ? "480p" : going.contains("_360p") ? "360p" : "240p";

		// Removing the held task empties the detail; the log's first entry must then report a
		// failure mentioning that quality.
		c.findViewById(R.id.img_remove).performClick();
		Nas.waitUntil(() -> text(c, R.id.txt_detial).isEmpty());
		((TabLayout) c.findViewById(R.id.tabs)).getTabAt(2).select();
		ListView log = (ListView) c.findViewById(R.id.listviewLog);
		Nas.waitUntil(() -> log.getAdapter() != null && log.getAdapter().getCount() > 0);
		log.performItemClick(log.getAdapter().getView(0, null, log), 0, 0);
		String detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(detail, detail.contains(c.getString(R.string.CONV_FAIL)) && detail.contains(pq));
	}

	@Test
	public void queueRefreshesIsReorderedByDraggingAndEmptiedByDeleteAndClean() throws Exception {
		MovieActivity movies = Nas.signIn();
		TvTest.post(movies, "url", "converter", "act", "suspend");
		addTask(movies, "Movies/Quiet Film (1999).mp4", "720p");
		addTask(movies, "Movies/Big Test Movie (2010).mp4", "480p");
		ConverterActivity c = open(movies);
		((TabLayout) c.findViewById(R.id.tabs)).getTabAt(1).select();
		// Tab 1 lists the queue; both earlier tasks must appear before a third is added behind the
		// screen's back.
		Nas.waitUntil(() -> queue(c).size() == 2);
		addTask(movies, "Home Videos/Birthday Party 2021.mp4", "360p");
		// The new task only shows after the refresh menu item is used.
		shadowOf(c).clickMenuItem(R.id.menu_refresh);
		Nas.waitUntil(() -> queue(c).size() == 3);

		DragSortListView list = (DragSortListView) c.findViewById(R.id.listviewTask);
		// Dragging can't be simulated, so the drop listener is read by reflection from the private
		// field of the library superclass. drop(2, 0) moves the third row to the top, which is the
		// order checked below.
		Field drop = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		((DragSortListView.DropListener) drop.get(list)).drop(2, 0);
		Nas.waitUntil(() -> queue(c).equals(Arrays.asList("Birthday Party 2021.mp4 360p",
				"Quiet Film (1999).mp4 720p", "Big Test Movie (2010).mp4 480p")));

		// Edit mode shows a delete icon on each row; deleting row 1 removes "Quiet Film (1999).mp4
		// 720p".
		shadowOf(c).clickMenuItem(R.id.menu_edit);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_delete).getVisibility());
		row.findViewById(R.id.img_delete).performClick();
		Nas.waitUntil(() -> queue(c).equals(Arrays.asList("Birthday Party 2021.mp4 360p", "Big Test Movie (2010).mp4 480p")));

		// The remove button asks for confirmation; OK empties what is left of the queue.
		c.findViewById(R.id.btn_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.waitUntil(() -> queue(c).isEmpty());
	}

	/** A row of the explorer's listing, once shown. */
	static View row(FolderActivity folder, String name) throws Exception {
		final View[] found = new View[1];
		// If several rows carry the name, the last one wins; the wait retries until the listing
		// has been filled.
		Nas.waitUntil(() -> {
			LinearLayout rows = (LinearLayout) folder.findViewById(R.id.linearLayoutContent);
			for (int i = 0; i < rows.getChildCount(); i++)
				if (((TextView) rows.getChildAt(i).findViewById(R.id.textViewName)).getText().toString().equals(name))
					found[0] = rows.getChildAt(i);
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens a row's menu, picks the item and ticks the qualities in the dialog that follows. */
	static void convert(FolderActivity folder, String name, int item, String... pqs) throws Exception {
		// The right-hand frame opens the row's popup, whose item with the given id leads to the
		// quality dialog.
		row(folder, name).findViewById(R.id.frameLayoutRight).performClick();
		TvTest.popup(item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter choices = dialog.getListView().getAdapter();
		// Each choice whose label is among pqs is ticked; labels not offered are skipped without
		// error.
		for (int i = 0; i < choices.getCount(); i++)
			if (Arrays.asList(pqs).contains(choices.getItem(i).toString()))
				shadowOf(dialog).clickOnItem(i);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the OK button run before the caller
		// continues.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void explorerQueuesAFileInTwoQualitiesAndAFolderAndTheConverterRunsThem() throws Exception {
		MovieActivity movies = Nas.signIn();
		TvTest.post(movies, "url", "converter", "act", "suspend");
		// Slot 11 of the side menu opens the media explorer; the two taps enter Media and then
		// Movies.
		FolderActivity folder = TvTest.drawer(movies, 11, FolderActivity.class);
		row(folder, "Media").findViewById(R.id.linearLayoutLeft).performClick();
		row(folder, "Movies").findViewById(R.id.linearLayoutLeft).performClick();
		convert(folder, "Quiet Film (1999).mp4", R.id.four, "720p", "360p");
		// Back up to Media, where the Home Videos folder row is shown.
		folder.findViewById(R.id.frameLayoutBackUp).performClick();
		convert(folder, "Home Videos", R.id.one, "480p");
		convert(folder, "Home Videos", R.id.two, "360p");
		// The NAS must report five tasks; the queue tab below lists the four rows given.
		JSONArray tasks = TvTest.post(folder, "url", "converter", "act", "get_task").getJSONArray("tasks");
		assertEquals(tasks.toString(), 5, tasks.length());

		ConverterActivity c = open(movies);
		((TabLayout) c.findViewById(R.id.tabs)).getTabAt(1).select();
		Nas.waitUntil(() -> queue(c).equals(Arrays.asList("Quiet Film (1999).mp4 720p", "Quiet Film (1999).mp4 360p",
				"Birthday Party 2021.mp4 480p", "Birthday Party 2021.mp4 360p")));
		((TabLayout) c.findViewById(R.id.tabs)).getTabAt(0).select();
		Nas.waitUntil(() -> text(c, R.id.txtStatus).equals(c.getString(R.string.PAUSE)));
		c.findViewById(R.id.img_pause).performClick();
		Nas.waitUntil(() -> text(c, R.id.txtStatus).equals(c.getString(R.string.CONV_TRANSCODE)));
		// The converted output sits beside its source, with the quality added to the name: Quiet
		// Film (1999)_720p.mp4.
		Nas.waitUntil(() -> new File(Nas.media, "Movies/Quiet Film (1999)_720p.mp4").isFile());

		((TabLayout) c.findViewById(R.id.tabs)).getTabAt(2).select();
		ListView log = (ListView) c.findViewById(R.id.listviewLog);
		Nas.waitUntil(() -> log.getAdapter() != null && log.getAdapter().getCount() > 0);
		String done = "";
		// Every log entry is opened in turn; the last one naming the file and 720p is kept and
		// must report success.
		for (int i = 0; i < log.getAdapter().getCount(); i++) {
			log.performItemClick(log.getAdapter().getView(i, null, log), i, i);
			String detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			if (detail.contains("Quiet Film (1999).mp4") && detail.contains("720p"))
				done = detail;
		}
		assertTrue(done, done.contains(c.getString(R.string.CONV_SUCCESS)));
	}
}
