/*
 * Robolectric tests that drive the app against the local NAS replacement: one walks the folder
 * explorer from the drawer, and the other covers the dock's shortcuts and logout. The explorer
 * helpers read the folder screen's rows by the text of each row's name view. They tap a row's left
 * part to open it or its right part for its popup menu, and poll the main looper until the next
 * listing arrives. The started() helper drains the shared queue of started activities until one of
 * the wanted class appears. Both tests talk to one replacement process, started once for the
 * class.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.ServiceGetEvent;

import com.asustor.library.login.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20–21: the media explorer (NAS shares, folders and files) and the dock. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

	/**
	 * Runs once per class, so both tests share the replacement's media copy and state.
	 */
	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	/**
	 * Its children are the listed rows, in the order shown.
	 */
	static ViewGroup rowsOf(Activity folder) {
		return folder.findViewById(R.id.linearLayoutContent);
	}

	/**
	 * List index equals child index, which row() relies on.
	 */
	static List<String> rows(Activity folder) {
		List<String> out = new ArrayList<>();
		ViewGroup rows = rowsOf(folder);
		for (int i = 0; i < rows.getChildCount(); i++)
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
		return out;
	}

	/**
	 * If the name is absent, indexOf gives -1 and getChildAt(-1) returns null, so the caller fails
	 * on findViewById. With duplicate names the first row wins.
	 */
	static View row(Activity folder, String name) {
		return rowsOf(folder).getChildAt(rows(folder).indexOf(name));
	}

	/**
	 * Listings load in the background and the old rows stay until replaced, so this waits for the
	 * expected first name. For example, opening "Media" waits until row 0 reads "Home Videos".
	 */
	static void open(Activity folder, String name, String first) throws Exception {
		row(folder, name).findViewById(R.id.linearLayoutLeft).performClick();
		Nas.waitUntil(() -> rows(folder).size() > 0 && rows(folder).get(0).equals(first));
	}

	/**
	 * Returns the popup most recently shown, which is the one this tap opened.
	 */
	static PopupMenu menu(Activity folder, String name) {
		row(folder, name).findViewById(R.id.frameLayoutRight).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	/**
	 * Calls the listener directly with the item looked up by id; an unknown id passes null.
	 */
	static void pick(PopupMenu popup, int item) {
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** The next screen of this kind the app starts (its page is another job's). */
	static Intent started(Class<?> screen) throws Exception {
		// A one-element array lets the lambda hand its result out.
		Intent[] next = new Intent[1];
		Nas.waitUntil(() -> {
			next[0] = Nas.nextStarted();
			// Intents for other screens, or with no component, are taken off the queue and
			// dropped. Polling repeats until a match arrives or waitUntil times out.
			while (next[0] != null && (next[0].getComponent() == null || !next[0].getComponent().getClassName().equals(screen.getName())))
				next[0] = Nas.nextStarted();
			return next[0] != null;
		});
		return next[0];
	}

	@Test
	public void explorerBrowsesSharesSearchesAndActsOnFiles() throws Exception {
		// Registers StatFs figures for external storage before the app queries it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ListView drawer = Nas.signIn().findViewById(R.id.listView_application);
		// Builds the drawer's row at position 11 through the adapter and taps it; the next step
		// expects the folder screen.
		drawer.getAdapter().getView(11, null, drawer).performClick();
		FolderActivity folder = Nas.follow(FolderActivity.class);
		// The top level holds one share.
		Nas.waitUntil(() -> rows(folder).size() == 1);
		assertEquals(Arrays.asList("Media"), rows(folder));
		open(folder, "Media", "Home Videos");
		assertEquals(Arrays.asList("Home Videos", "Movies", "Recordings", "TV Shows"), rows(folder));
		open(folder, "Movies", "Big Test Movie (2010).mp4");
		// videos and pictures, not subtitles or sidecars
		assertEquals(Arrays.asList("Big Test Movie (2010).mp4", "Big Test Movie (2010).png", "Quiet Film (1999).mp4"), rows(folder));
		// the up button leads back
		folder.findViewById(R.id.frameLayoutBackUp).performClick();
		// "Home Videos" first again means the listing is back at the Media share.
		Nas.waitUntil(() -> rows(folder).get(0).equals("Home Videos"));
		open(folder, "Movies", "Big Test Movie (2010).mp4");

		// a picture opens in a viewer, straight from the NAS
		row(folder, "Big Test Movie (2010).png").findViewById(R.id.linearLayoutLeft).performClick();
		// Taken straight off the queue, so it must be the first activity started after the tap.
		Intent picture = Nas.nextStarted();
		assertEquals("image/*", picture.getType());
		// The data string is an http URL served by the replacement; its bytes must equal the
		// sample file's.
		try (InputStream in = new URL(picture.getDataString()).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(new File(Nas.media, "Movies/Big Test Movie (2010).png").toPath()),
					in.readAllBytes()));
		}

		View bar = folder.getSupportActionBar().getCustomView();
		bar.findViewById(R.id.frameLayoutForPopup).performClick();
		// After item two of the bar's popup is picked, text typed into txtSearch narrows the rows
		// to one title.
		pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.two);
		((EditText) bar.findViewById(R.id.txtSearch)).setText("quiet");
		Nas.waitUntil(() -> rows(folder).equals(Arrays.asList("Quiet Film (1999).mp4")));

		pick(menu(folder, "Quiet Film (1999).mp4"), R.id.two);
		// Item two opens the detail screen with the file's full path on the NAS.
		assertEquals("/volume1/Media/Movies/Quiet Film (1999).mp4", started(VideoDetailActivity.class).getStringExtra("file_path"));

		File downloaded = new File(MediaStationDefine.get_http_download_path(folder), "Quiet Film (1999).mp4");
		// Creates the download folder before item three starts the download.
		downloaded.getParentFile().mkdirs();
		pick(menu(folder, "Quiet Film (1999).mp4"), R.id.three);
		Nas.waitUntil(() -> folder.getString(R.string.DOWNLOAD_START).equals(ShadowToast.getTextOfLatestToast()));
		byte[] film = Files.readAllBytes(new File(Nas.media, "Movies/Quiet Film (1999).mp4").toPath());
		// Waits for the full length before the byte-by-byte comparison.
		Nas.waitUntil(() -> downloaded.length() == film.length);
		assertTrue(Arrays.equals(film, Files.readAllBytes(downloaded.toPath())));

		// the quality menu offers the file's qualities, and playing goes through a stream to a player
		ServiceController<ServiceGetEvent> events = Robolectric.buildService(ServiceGetEvent.class).create();
		// Registers the service's binder so the app's bindService to ServiceGetEvent connects to
		// this instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ServiceGetEvent.class), events.get().onBind(null));
		// Clears earlier dialogs, so the wait below sees only the quality list.
		ShadowAlertDialog.reset();
		pick(menu(folder, "Quiet Film (1999).mp4"), R.id.one);
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("360p", qualities.getListView().getAdapter().getItem(2));
		shadowOf(qualities).clickOnItem(2);
		ShadowActivity.IntentForResult[] played = new ShadowActivity.IntentForResult[1];
		// Activity.startActivity goes through startActivityForResult with a negative code, so
		// those plain starts are skipped to reach the player request.
		Nas.waitUntil(() -> {
			while ((played[0] = shadowOf(folder).getNextStartedActivityForResult()) != null && played[0].requestCode < 0) {
			}
			return played[0] != null;
		});
		assertEquals(3, played[0].requestCode);
		// a video app, or the app's own player when the phone has none
		String url = played[0].intent.getData() != null ? played[0].intent.getDataString()
				: played[0].intent.getStringExtra("http_file_url");
		// the picked 360p is transcoded, so it comes from the default port (Original from 9901)
		assertTrue(url, url.matches("http://" + Nas.HOST + ":9900/stream/\\w+/Quiet%20Film%20%281999%29.mp4"));
		// Ends the service built above.
		events.destroy();
	}

	/** Nothing in the app starts the dock; the host starts it once signed in, as any screen. */
	@Test
	public void dockLeadsToTheExplorerRecordingsLocalFilesSettingsAndLogout() throws Exception {
		Nas.signIn();
		// Launched directly with a plain intent, after sign-in has set up the session.
		DockActivity dock = Nas.launch(DockActivity.class, new Intent(RuntimeEnvironment.getApplication(), DockActivity.class));
		dock.findViewById(R.id.dock_item_layout_folder).performClick();
		started(FolderActivity.class);
		dock.findViewById(R.id.dock_item_layout_record).performClick();
		started(RecordActivity.class);
		dock.findViewById(R.id.mobile_file_layout).performClick();
		started(DownLoadSambaActivity.class);
		dock.findViewById(R.id.setting_layout).performClick();
		started(VersionActivity.class);

		// The session id is kept so the test can check that logout ended it on the replacement.
		String session = User.sid;
		dock.findViewById(R.id.SlidingFrameLayout).performClick();
		// Confirms the logout dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout returns to the server list, carrying the library screen's class name.
		assertEquals(MovieActivity.class.getName(), started(ServerListExtension.class).getStringExtra("class"));
		assertTrue(dock.isFinishing());
		Nas.waitUntil(() -> BrowseTest.reply(session, "index", "act", "get_gp").getInt("ret") == 401);
	}
}
