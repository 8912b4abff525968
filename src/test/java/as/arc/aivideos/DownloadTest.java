/*
 * Tests downloads from the NAS replacement to the phone's Download folder, the Downloads screen,
 * the local file browser reached without signing in, and the download-folder setting. `phone`
 * resets state before each test: the file roots, the Download folder, ample free space through
 * ShadowStatFs, and the static CommonClass.lisDownload list the app shares across screens. Tests
 * start a download from a title's detail page and wait until the file matches the NAS copy byte
 * for byte. Some tests then halve files so they show as unfinished rows in the Download tab.
 * `statuses` and `names` flatten a list into a string for one assertion.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.ThreadDownLoadSamba;
import as.arc.aivideos.item.DownLoadItem;
import as.arc.aivideos.item.LocalFileItem;
import as.arc.aivideos.item.MovieItem;
import as.arc.aivideos.login_phase.ServerListExtension;

import com.asustor.ui.TypeApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54–58: downloads to the phone, the Downloads screen, local files, the download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * One NAS replacement serves every test in the class.
	 */
	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	/**
	 * Set anew by phone before each test.
	 */
	private Context app;
	private File external;
	private File downloads;

	/**
	 * The phone: its Download folder, and room on its storage. Each test is a new process, so the
	 * FileProvider's cache of roots (static; the external folder differs per test here) starts empty.
	 */
	@Before
	public void phone() throws Exception {
		// Done first, so the FileProvider resolves roots against this test's external folder
		// rather than a cached one.
		Nas.forgetFileRoots();
		app = RuntimeEnvironment.getApplication();
		external = Environment.getExternalStorageDirectory();
		downloads = new File(external, "Download");
		downloads.mkdirs();
		// Registers 100000 total, free and available blocks, enough room for every download here;
		// a test can lower this to force the out-of-space case.
		ShadowStatFs.registerStats(external, 100000, 100000, 100000);
		// The list is static, so queued downloads from an earlier test would otherwise appear in
		// this one.
		CommonClass.lisDownload.clear();
	}

	private static byte[] nas(String path) throws Exception {
		// The expected bytes are the NAS replacement's own copy under Nas.media.
		return Files.readAllBytes(new File(Nas.media, path).toPath());
	}

	private static GridView grid(View view, String title) {
		// Matches a title by prefix, so "Big Test Movie" finds a poster whose title goes on after
		// those words.
		return Nas.find(view, GridView.class, g -> {
			for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
				if (((MovieItem) g.getAdapter().getItem(i)).title.startsWith(title))
					return true;
			return false;
		});
	}

	/** Opens a title's page from a library screen and taps its download button. */
	private static void download(Activity library, String title) throws Exception {
		Nas.waitUntil(() -> grid(library.getWindow().getDecorView(), title) != null);
		GridView g = grid(library.getWindow().getDecorView(), title);
		// Every poster whose title has the prefix is tapped; the detail opened is then followed
		// and shown.
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (((MovieItem) g.getAdapter().getItem(i)).title.startsWith(title))
				g.getAdapter().getView(i, null, g).findViewById(R.id.img_poster).performClick();
		VideoIndexDetialActivity detail = Nas.follow(VideoIndexDetialActivity.class);
		TextView name = detail.findViewById(R.id.txtTitle);
		Nas.waitUntil(() -> name.getText().length() > 0);
		// The detail's title text must be filled before the download button is tapped.
		detail.findViewById(R.id.frame_Download).performClick();
	}

	private static void landed(File file, byte[] content) throws Exception {
		// Only the length is waited on, so a longer old file of the same name (1000 bytes in the
		// first test) keeps the wait going until it is replaced.
		Nas.waitUntil(() -> file.length() == content.length);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	/** Cuts a downloaded file back to half, as a pause leaves it (its row stays unfinished). */
	private static void cutToHalf(File file) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// Integer halving: a 301-byte file keeps 150 bytes.
			f.setLength(f.length() / 2);
		}
	}

	private static <T extends Activity> T drawer(Activity from, int slot, Class<T> screen) throws Exception {
		ListView list = from.findViewById(R.id.listView_application);
		list.getAdapter().getView(slot, null, list).performClick();
		return Nas.follow(screen);
	}

	/** Answers OK to the question the app asks. */
	private static void confirm() throws Exception {
		// A ProgressDialog is also an AlertDialog, so it is skipped; only a showing question
		// counts.
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the latest dialog makes the next confirm wait for a new question instead of
		// clicking this one again.
		ShadowAlertDialog.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.idleFor(0);
	}

	private static String statuses(ListView list) {
		StringBuilder s = new StringBuilder();
		// Statuses are concatenated without separators, one digit per row; for example, "112" is
		// two running downloads and one waiting.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(((DownLoadItem) list.getAdapter().getItem(i)).status);
		return s.toString();
	}

	private static View row(ListView list, int i, int id) {
		return list.getAdapter().getView(i, null, list).findViewById(id);
	}

	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(s.length() > 0 ? "," : "").append(((LocalFileItem) list.getAdapter().getItem(i)).filename);
		return s.toString();
	}

	/** Videos on the phone of different sizes and ages, and a file that is not a video. */
	private static void phoneFiles(File dir) throws Exception {
		String[] names = {"Clip A.mkv", "Clip B.mp4", "Clip C.avi", "notes.txt"};
		// Sizes and ages give distinct orders. Largest first is B (300), C (200), A (100); oldest
		// first is B (3 days), C (2), A (1). notes.txt is never listed.
		int[] sizes = {100, 300, 200, 50};
		int[] daysOld = {1, 3, 2, 0};
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			Files.write(f.toPath(), new byte[sizes[i]]);
			// The L suffix makes the product long; three days is 259200000 ms.
			f.setLastModified(System.currentTimeMillis() - daysOld[i] * 86400000L);
		}
	}

	private static Intent played() {
		Intent i = Nas.nextStarted();
		// Non-viewing intents are dropped; null comes back when no ACTION_VIEW intent has been
		// started.
		while (i != null && !Intent.ACTION_VIEW.equals(i.getAction()))
			i = Nas.nextStarted();
		return i;
	}

	@Test
	public void downloadNeedsRoomThenLandsInTheDownloadFolder() throws Exception {
		MovieActivity movies = Nas.signIn();
		File file = new File(downloads, "Big Test Movie (2010).mp4");
		// No available blocks, so the download must be refused with a toast, nothing queued and no
		// file written.
		ShadowStatFs.registerStats(external, 100, 100, 0);
		download(movies, "Big Test Movie");
		Nas.waitUntil(() -> app.getString(R.string.FREESPACE_REQUIRE).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(CommonClass.lisDownload.isEmpty());
		assertFalse(file.exists());

		ShadowStatFs.registerStats(external, 100000, 100000, 100000);
		// a longer old file of the same name, which the NAS answers with the whole file
		Files.write(file.toPath(), new byte[1000]);
		download(movies, "Big Test Movie");
		landed(file, nas("Movies/Big Test Movie (2010).mp4"));
		assertEquals(app.getString(R.string.DOWNLOAD_START), ShadowToast.getTextOfLatestToast());
		// Waits until no download thread is alive, so none keeps writing once the next test has
		// reset the folder.
		Nas.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ThreadDownLoadSamba));
	}

	/** The Downloads screen's Download tab, once it has read the downloads. */
	private static ListView downloadTab(DownLoadSambaActivity screen) throws Exception {
		((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
		ListView list = screen.findViewById(R.id.list_view);
		Nas.waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void downloadTabRunsTwoAtOncePausesResumesByRangeAndDeletes() throws Exception {
		MovieActivity movies = Nas.signIn();
		File[] files = {new File(downloads, "Big Test Movie (2010).mp4"), new File(downloads, "Quiet Film (1999).mp4"),
				new File(downloads, "Birthday Party 2021.mp4")};
		byte[][] content = {nas("Movies/Big Test Movie (2010).mp4"), nas("Movies/Quiet Film (1999).mp4"),
				nas("Home Videos/Birthday Party 2021.mp4")};
		download(movies, "Big Test Movie");
		landed(files[0], content[0]);
		download(movies, "Quiet Film");
		landed(files[1], content[1]);
		download(drawer(movies, 4, HomeVideoActivity.class), "Birthday Party");
		landed(files[2], content[2]);
		// Halving each file leaves three unfinished rows with status 0.
		for (File f : files)
			cutToHalf(f);

		DownLoadSambaActivity screen = drawer(movies, 13, DownLoadSambaActivity.class);
		ListView list = downloadTab(screen);
		Nas.waitUntil(() -> statuses(list).equals("000"));
		// The user leaves the screen for longer than a poll and comes back: the tab follows again.
		screen.onStop();
		Thread.sleep(1500);
		screen.onStart();
		// The finally block always releases the hold, so a failed assertion does not leave
		// transfers stuck for later tests.
		Nas.hold(true);
		try {
			for (int i = 0; i < 3; i++)
				row(list, i, R.id.linearLayout_main).performClick();
			// two run at once (the NAS holds them at half), the third waits
			Nas.waitUntil(() -> statuses(list).equals("112"));
			assertEquals(50, ((ProgressBar) row(list, 0, R.id.progressBar)).getProgress());
			// Tapping the running row 0 and the waiting row 2 leaves only row 1 running, giving
			// "010".
			row(list, 0, R.id.linearLayout_main).performClick();
			row(list, 2, R.id.linearLayout_main).performClick();
			Nas.waitUntil(() -> statuses(list).equals("010"));
		} finally {
			Nas.hold(false);
		}
		landed(files[1], content[1]);
		// The finished download leaves the list, so two rows remain.
		Nas.waitUntil(() -> statuses(list).equals("00"));
		// a download whose file has left the NAS fails and leaves the queue
		File onNas = new File(Nas.media, "Home Videos/Birthday Party 2021.mp4"), moved = new File(Nas.media, "moved.mp4");
		// The source file is moved away so the next resume fails; it is moved back once the shared
		// list has emptied.
		assertTrue(onNas.renameTo(moved));
		row(list, 1, R.id.linearLayout_main).performClick();
		Nas.waitUntil(CommonClass.lisDownload::isEmpty);
		assertTrue(moved.renameTo(onNas));
		// The failure did not touch the first file, which is still at half length and resumes from
		// there.
		assertEquals(content[0].length / 2, files[0].length());
		row(list, 0, R.id.linearLayout_main).performClick();
		landed(files[0], content[0]);
		Nas.waitUntil(() -> statuses(list).equals("0"));

		// In edit mode, select all and remove, once confirmed, delete the last row's file;
		// reopening the screen shows no rows.
		shadowOf(screen).clickMenuItem(R.id.menu_edit);
		Nas.idleFor(0);
		screen.findViewById(R.id.btn_select_all).performClick();
		screen.findViewById(R.id.btn_remove).performClick();
		confirm();
		assertFalse(files[2].exists());
		assertEquals(0, downloadTab(drawer(movies, 13, DownLoadSambaActivity.class)).getAdapter().getCount());
	}

	@Test
	public void downloadTabTakesNewDownloadsAndKeepsTicksOnRecycledRows() throws Exception {
		MovieActivity movies = Nas.signIn();
		File[] files = {new File(downloads, "Big Test Movie (2010).mp4"), new File(downloads, "Quiet Film (1999).mp4"),
				new File(downloads, "Birthday Party 2021.mp4")};
		download(movies, "Big Test Movie");
		landed(files[0], nas("Movies/Big Test Movie (2010).mp4"));
		download(movies, "Quiet Film");
		landed(files[1], nas("Movies/Quiet Film (1999).mp4"));
		cutToHalf(files[0]);
		cutToHalf(files[1]);
		DownLoadSambaActivity screen = drawer(movies, 13, DownLoadSambaActivity.class);
		ListView list = downloadTab(screen);
		Nas.waitUntil(() -> statuses(list).equals("00"));

		// a third unfinished download joins the shown list (made while the tab, and its poll, is away)
		((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(0).select();
		Nas.idleFor(1500);
		download(drawer(movies, 4, HomeVideoActivity.class), "Birthday Party");
		landed(files[2], nas("Home Videos/Birthday Party 2021.mp4"));
		cutToHalf(files[2]);
		// Reselecting the tab must pick up the new unfinished download as a third row.
		downloadTab(screen);
		Nas.waitUntil(() -> statuses(list).equals("000"));

		shadowOf(screen).clickMenuItem(R.id.menu_edit);
		Nas.idleFor(0);
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.linearLayout_main).performClick();
		// Passing the ticked view as the convert view reuses it for row 1; the tick must stay with
		// the first download, so only its file is deleted.
		list.getAdapter().getView(1, first, list); // the row is scrolled away and shows the next download
		screen.findViewById(R.id.btn_remove).performClick();
		confirm();
		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
	}

	@Test
	public void downloadedFilesAreSortedSearchedDeletedAndPlayed() throws Exception {
		phoneFiles(downloads);
		DownLoadSambaActivity screen = drawer(Nas.signIn(), 13, DownLoadSambaActivity.class);
		ListView files = screen.findViewById(R.id.listViewFile);
		assertEquals("Clip A.mkv,Clip B.mp4,Clip C.avi", names(files));
		// Sorting largest first also stores sort code 5.
		shadowOf(screen).clickMenuItem(R.id.big_to_small);
		assertEquals("Clip B.mp4,Clip C.avi,Clip A.mkv", names(files));
		assertEquals(5, CommonClass.getSort(app));

		MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery("download", true);
		Nas.idleFor(0);
		assertEquals("", names(files));
		((SearchView) item.getActionView()).setQuery("clip c", true);
		Nas.idleFor(0);
		assertEquals("Clip C.avi", names(files));
		((SearchView) item.getActionView()).setQuery("", false);
		assertEquals("Clip B.mp4,Clip C.avi,Clip A.mkv", names(files));

		shadowOf(screen).clickMenuItem(R.id.menu_edit);
		Nas.idleFor(0);
		View tick = files.getAdapter().getView(0, null, files);
		tick.findViewById(R.id.linearLayoutLeft).performClick();
		// The ticked view is reused for row 0 again; the tick must still mark Clip B, the only
		// file removed.
		files.getAdapter().getView(0, tick, files); // the row is scrolled away and back
		screen.findViewById(R.id.btn_remove).performClick();
		confirm();
		assertEquals("Clip C.avi,Clip A.mkv", names(files));
		assertFalse(new File(downloads, "Clip B.mp4").exists());

		// Tapping a row plays the file through a content URI from the app's FileProvider, with the
		// space encoded as %20.
		row(files, 0, R.id.linearLayoutLeft).performClick();
		Intent play = played();
		assertEquals("content://as.arc.aivideos.fileprovider/download/Clip%20C.avi", play.getDataString());
		assertEquals("video/*", play.getType());
	}

	private LocalFileActivity localFiles() throws Exception {
		// Launched as from the launcher; the phone-files entry opens local files without any
		// sign-in.
		ServerListExtension servers = Nas.launch(ServerListExtension.class, new Intent(app, ServerListExtension.class)
				.putExtra("from_launcher", true).putExtra("type_app", TypeApp.APP_AIVIDEO)
				.putExtra("class", MovieActivity.class.getName()));
		servers.findViewById(R.id.mobile_file_layout).performClick();
		return Nas.follow(LocalFileActivity.class);
	}

	@Test
	public void localFilesWithoutSigningIn() throws Exception {
		phoneFiles(downloads);
		LocalFileActivity local = localFiles();
		ListView files = local.findViewById(R.id.listViewFile);
		assertEquals("Clip A.mkv,Clip B.mp4,Clip C.avi", names(files));

		local.findViewById(R.id.frameLayoutForSort).performClick();
		// Oldest first stores sort code 4.
		pick(R.id.old_to_new);
		assertEquals("Clip B.mp4,Clip C.avi,Clip A.mkv", names(files));
		assertEquals(4, CommonClass.getSort(app));

		local.findViewById(R.id.frameLayoutForPopup).performClick();
		// Item two of the popup shows the search field, which filters as text is typed, without a
		// submit.
		pick(R.id.two);
		((TextView) local.findViewById(R.id.txtSearch)).setText("download");
		assertEquals("", names(files));
		((TextView) local.findViewById(R.id.txtSearch)).setText("clip a");
		assertEquals("Clip A.mkv", names(files));
		row(files, 0, R.id.linearLayoutLeft).performClick();
		assertEquals("content://as.arc.aivideos.fileprovider/download/Clip%20A.mkv", played().getDataString());
		// The search icon clears the filter and restores the sorted list.
		local.findViewById(R.id.imgSearch).performClick();
		assertEquals("Clip B.mp4,Clip C.avi,Clip A.mkv", names(files));

		local.findViewById(R.id.frameLayoutForPopup).performClick();
		// Item four of the popup enters edit mode, where every video is selected and deleted;
		// notes.txt, never listed, stays on disk.
		pick(R.id.four);
		local.findViewById(R.id.btn_select_all).performClick();
		local.findViewById(R.id.btn_remove).performClick();
		confirm();
		assertEquals("", names(files));
		assertEquals("notes.txt", String.join(",", downloads.list()));
	}

	@Test
	public void localFilesWithTheSameNumberSortByWhatFollowsIt() throws Exception {
		for (String name : new String[]{"Show 1 b.mkv", "Show 1 a.mkv"})
			Files.write(new File(downloads, name).toPath(), new byte[1]);
		LocalFileActivity local = localFiles();
		ListView files = local.findViewById(R.id.listViewFile);
		// Both names carry the same number, so the text after it decides the order: "a" before
		// "b", and the reverse for Z to A.
		assertEquals("Show 1 a.mkv,Show 1 b.mkv", names(files));
		local.findViewById(R.id.frameLayoutForSort).performClick();
		pick(R.id.z_to_a);
		assertEquals("Show 1 b.mkv,Show 1 a.mkv", names(files));
	}

	private static void pick(int item) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the menu item, as a tap on it would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	@Test
	public void downloadFolderIsChangedInTheSettings() throws Exception {
		MovieActivity movies = Nas.signIn();
		File unfinished = new File(downloads, "Quiet Film (1999).mp4");
		download(movies, "Quiet Film");
		landed(unfinished, nas("Movies/Quiet Film (1999).mp4"));
		cutToHalf(unfinished);
		// The only subfolder of Download, which the chooser lists as its single row.
		File films = new File(downloads, "Films");
		films.mkdirs();

		VersionActivity settings = drawer(movies, 14, VersionActivity.class);
		settings.findViewById(R.id.scr1_row_download_folder).performClick();
		// The setting is picked in a separate screen started for a result; the test launches that
		// screen itself from the recorded intent.
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		SearchServerFolderActivity chooser = Nas.launch(SearchServerFolderActivity.class, asked.intent);
		ListView folders = chooser.findViewById(R.id.listView);
		assertEquals(1, folders.getAdapter().getCount());
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		chooser.findViewById(R.id.buttonChoose).performClick();
		confirm();
		Nas.waitUntil(chooser::isFinishing);
		// Confirming the change deletes the unfinished download and finishes the chooser with
		// result code 4. That result is then passed back to the settings screen.
		assertEquals(4, shadowOf(chooser).getResultCode());
		assertFalse(unfinished.exists());
		shadowOf(settings).receiveResult(asked.intent, 4, shadowOf(chooser).getResultIntent());
		String shown = ((TextView) settings.findViewById(R.id.scr1_row_download_folder)).getText().toString();
		assertTrue(shown, shown.endsWith(films.getPath() + "/"));

		// A download after the change lands in Films and not in the old Download folder.
		download(movies, "Big Test Movie");
		landed(new File(films, "Big Test Movie (2010).mp4"), nas("Movies/Big Test Movie (2010).mp4"));
		assertFalse(new File(downloads, "Big Test Movie (2010).mp4").exists());
	}
}
