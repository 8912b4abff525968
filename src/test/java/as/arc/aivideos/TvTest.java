/*
 * Tests the TV recording screens and live TV against the NAS started once per class. On the
 * recording side it covers the home screen with its sort and search, a programme's list with sort,
 * search and refresh, and playing with resume, quality choice and the favourite mark; on the live
 * side it covers taking a tuner for a channel or a guide entry. The setup puts a second recording
 * and a second programme on disk and makes bindService create the app's real services, which is
 * undone after the class; after each test the event service is unbound. Helpers read what screens
 * show (names, dates, row), answer dialogs and popup menus (question, popup), and check NAS state
 * through the app's own request task (post). Player intents come from FavouritesTest.player.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.ServiceKeepChannel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 46–51: TV recordings (home, a programme's recordings, playing, favourite) and live TV. */
@RunWith(RobolectricTestRunner.class)
public class TvTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		// A second recording of the programme, a 720p file with a description.
		File news = new File(Nas.media, "Recordings/Evening News");
		// The copy is named with a date and time, 20240112_1900, which the list shows as
		// 2024-01-12. The JSON file beside it holds the description that the search for "storm"
		// matches.
		Files.copy(new File(Nas.media, "Movies/Quiet Film (1999).mp4").toPath(),
				new File(news, "20240112_1900 News One.mp4").toPath());
		try (FileWriter w = new FileWriter(new File(news, "20240112_1900 News One.json"))) {
			w.write("{\"desc\": \"Storm warning\"}");
		}
		// A second programme.
		File morning = new File(Nas.media, "Recordings/Morning Show");
		morning.mkdirs();
		// The Morning Show recording is named for 2024-01-10, the only date its list shows in the
		// search test.
		Files.copy(new File(news, "20240105_1900 News One.ts").toPath(), new File(morning, "20240110_0700 News One.ts").toPath());
		// bindService creates the app's own service, as the system does (ServiceGetEvent).
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@AfterClass
	public static void done() {
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Unbinds the event service a play bound, as leaving the app does, so no test leans on another's. */
	@After
	public void unbind() {
		try {
			// Unbinding throws IllegalArgumentException when no play bound the service, and that
			// is ignored; idling the main looper then runs the pending unbind work before the next
			// test.
			RuntimeEnvironment.getApplication().unbindService(CommonClass.serviceConnection);
		} catch (IllegalArgumentException notBound) {
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Taps a side-menu row of a screen and shows the screen it starts. */
	static <T extends Activity> T drawer(Activity from, int slot, Class<T> screen) throws Exception {
		ListView list = (ListView) from.findViewById(R.id.listView_application);
		list.getAdapter().getView(slot, null, list).performClick();
		return Nas.follow(screen);
	}

	/** The URL a player is given. */
	static String url(Intent player) {
		// Players started with ACTION_VIEW carry the URL as the intent's data; others carry it in
		// the "http_file_url" extra.
		return Intent.ACTION_VIEW.equals(player.getAction()) ? player.getDataString() : player.getStringExtra("http_file_url");
	}

	/** The next question the app asks (an alert that is not a progress dialog). */
	static AlertDialog question() throws Exception {
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the shadow's latest dialog makes the next call wait for a new dialog instead of
		// returning this one again.
		ShadowAlertDialog.reset();
		return d;
	}

	/** Picks an item of the popup menu the app shows last. */
	static void popup(int item) {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly with the menu's item rather than through a click on a
		// view.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	/** Sends one request of the signed-in session through the app's request task. */
	static JSONObject post(Context context, Object... keyValues) throws Exception {
		HashMap<String, Object> map = new HashMap<>();
		// Arguments come as key and value pairs, so ("url", "tv", "act", "dev_state") gives url=tv
		// and act=dev_state; an odd count fails on the last key.
		for (int i = 0; i < keyValues.length; i += 2)
			map.put((String) keyValues[i], keyValues[i + 1]);
		final JSONObject[] reply = new JSONObject[1];
		// The request goes through AsyncTaskHttpPost in the app's signed-in session, and only the
		// completion callback is used.
		new AsyncTaskHttpPost(context, new OnHttpTaskCompleted() {
			public void onHttpTaskCompleted(JSONObject result, String action, long time, HashMap params) {
				reply[0] = result;
			}

			public void executeHttpAsyncTack(HashMap parameters) {
			}
		}).execute(map);
		Nas.waitUntil(() -> reply[0] != null);
		// A reply must carry ret 200, with the whole reply as the failure message; the "msg"
		// object is what gets returned.
		assertEquals(reply[0].toString(), 200, reply[0].getInt("ret"));
		return reply[0].getJSONObject("msg");
	}

	/** The dates of the recordings a programme's list shows, in its order. */
	static List<String> dates(RecordListActivity list) {
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.linearLayoutMain);
		List<String> out = new ArrayList<>();
		// Child 0 of the list is skipped, and each later child is one recording, read by its date
		// text.
		for (int i = 1; i < rows.getChildCount(); i++)
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.textViewAddDate)).getText().toString());
		return out;
	}

	static View row(RecordListActivity list, String date) {
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.linearLayoutMain);
		// The date must be listed: indexOf gives its place among the dates, and one is added to
		// step over child 0.
		return rows.getChildAt(1 + dates(list).indexOf(date));
	}

	/** Signs in and opens TV recording from the side menu. */
	private RecordActivity home() throws Exception {
		// Side-menu slot 12 starts RecordActivity, and the wait ends once both programmes are in
		// the grid.
		RecordActivity home = drawer(Nas.signIn(), 12, RecordActivity.class);
		Nas.waitUntil(() -> Nas.gridCount(home.getWindow().getDecorView()) == 2);
		return home;
	}

	static List<Object> names(Activity screen) {
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		List<Object> out = new ArrayList<>();
		// (a re-sort drops the adapter until the poster task sets the new one)
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			out.add(((Map) grid.getAdapter().getItem(i)).get("text"));
		return out;
	}

	@Test
	public void recordingHomeSortsByNameAndFindsAProgramme() throws Exception {
		RecordActivity home = home();
		// Names first come in ascending order, and the sort menu reverses them.
		assertEquals(Arrays.asList("Evening News", "Morning Show"), names(home));
		shadowOf(home).clickMenuItem(R.id.menu_sort);
		Nas.waitUntil(() -> names(home).equals(Arrays.asList("Morning Show", "Evening News")));

		// A search for "morn" finds only Morning Show, whose list shows its single recording.
		home.onQueryTextSubmit("morn");
		SearchVideoActivity found = Nas.follow(SearchVideoActivity.class);
		Nas.waitUntil(() -> Nas.gridCount(found.getWindow().getDecorView()) == 1);
		GridView grid = (GridView) found.findViewById(R.id.gridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		RecordListActivity list = Nas.follow(RecordListActivity.class);
		Nas.waitUntil(() -> dates(list).equals(Collections.singletonList("2024-01-10")));
	}

	/** The recordings of the first programme the home shows (Evening News). */
	private RecordListActivity recordings() throws Exception {
		GridView grid = (GridView) home().findViewById(R.id.gridView);
		// Item 0 of the home grid is Evening News, the first name in the default order.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		RecordListActivity list = Nas.follow(RecordListActivity.class);
		Nas.waitUntil(() -> dates(list).size() >= 2);
		return list;
	}

	@Test
	public void recordingPlaysAndResumesWhereTheUserStopped() throws Exception {
		PackageInfo mx = new PackageInfo();
		// A player package is installed so that the app has a player to hand the stream to.
		mx.packageName = "com.mxtech.videoplayer.ad";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
		// As after a title with a subtitle was played from the play settings.
		MediaStationDefine.setSubArray(new int[]{2});
		RecordListActivity list = recordings();
		View play = row(list, "2024-01-05").findViewById(R.id.framelayout1);
		play.performClick();
		Intent player = FavouritesTest.player();
		assertTrue(url(player), url(player).contains("/stream/"));
		// A first play starts at position 0.
		assertEquals(0, player.getIntExtra("position", 0));
		// The player returns 65000 ms, which the next play offers to resume from: 65 s, shown as
		// 00:01:05.
		shadowOf(list).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("position", 65000));
		play.performClick();
		AlertDialog resume = question();
		assertTrue(shadowOf(resume).getMessage().toString().endsWith("00:01:05"));
		// The negative button resumes, so the player is given position 65000.
		resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(65000, FavouritesTest.player().getIntExtra("position", 0));
	}

	@Test
	public void recordingListSortsSearchesAndRefreshes() throws Exception {
		RecordListActivity list = recordings();
		// Recordings are first shown newest first, and menu item one puts the oldest first.
		assertEquals(Arrays.asList("2024-01-12", "2024-01-05"), dates(list));
		list.findViewById(R.id.frameLayoutForPopup).performClick();
		popup(R.id.one);
		Nas.waitUntil(() -> dates(list).get(0).equals("2024-01-05"));

		list.findViewById(R.id.frameLayoutForPopup).performClick();
		popup(R.id.two);
		((TextView) list.findViewById(R.id.txtSearch)).setText("storm");
		Nas.waitUntil(() -> dates(list).equals(Collections.singletonList("2024-01-12")));
		((TextView) list.findViewById(R.id.txtSearch)).setText("");

		File news = new File(Nas.media, "Recordings/Evening News");
		// A third recording appears only after the refresh item. The file is deleted at the end so
		// that other tests still see two recordings.
		Files.copy(new File(news, "20240105_1900 News One.ts").toPath(), new File(news, "20240119_1900 News One.ts").toPath());
		list.findViewById(R.id.frameLayoutForPopup).performClick();
		popup(R.id.three);
		Nas.waitUntil(() -> dates(list).size() == 3);
		assertEquals(Arrays.asList("2024-01-05", "2024-01-12", "2024-01-19"), dates(list));
		new File(news, "20240119_1900 News One.ts").delete();
	}

	@Test
	public void recordingScreenPlaysInTheChosenQualityAndKeepsTheFavouriteMark() throws Exception {
		RecordListActivity list = recordings();
		row(list, "2024-01-12").findViewById(R.id.linearLayout).performClick();
		VideoActivity video = Nas.follow(VideoActivity.class);
		// The video screen is ready once it has set the user orientation.
		Nas.waitUntil(() -> video.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER);

		video.findViewById(R.id.frameLayoutForPopup).performClick();
		Dialog quality = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) quality.findViewById(R.id.list_view);
		List<Object> pqs = new ArrayList<>();
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			pqs.add(choices.getAdapter().getItem(i));
		// The quality list is read item by item and 360p is picked by its position, whatever order
		// the list has.
		int p360 = pqs.indexOf("360p");
		choices.performItemClick(choices.getAdapter().getView(p360, null, choices), p360, p360);
		video.findViewById(R.id.imageViewVideoPlay).performClick();
		Intent player = FavouritesTest.player();
		// A transcoded stream is fetched on the API port, the original on the media port.
		assertTrue(url(player), url(player).contains(":9900/stream/"));
		shadowOf(video).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("position", 1000));

		video.findViewById(R.id.aivideo_imageview_favorite).performClick();
		// Each tap on the favourite toggles the mark, which the toast confirms; the NAS record of
		// that recording then has or lacks the favourite tag.
		Nas.waitUntil(() -> getString(R.string.INSERT_FAVORITE_COMPLETE).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject rec = post(video, "url", "tv", "act", "get_rec_video", "program_name", "Evening News")
				.getJSONArray("video").getJSONObject(1);
		assertEquals("[\"looksgood_favorite_list\"]", rec.getJSONArray("tags").toString());
		video.findViewById(R.id.aivideo_imageview_favorite).performClick();
		Nas.waitUntil(() -> getString(R.string.REMOVE_FAVORITE_COMPLETE).equals(ShadowToast.getTextOfLatestToast()));
		rec = post(video, "url", "tv", "act", "get_rec_video", "program_name", "Evening News")
				.getJSONArray("video").getJSONObject(1);
		assertEquals(0, rec.getJSONArray("tags").length());
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Reports the keep-alive service as running, as the system does once it was started. */
	static void keepAliveRuns(Context context) {
		// Only the component name is filled in, and the shadow ActivityManager then lists
		// ServiceKeepChannel as its one running service.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context, ServiceKeepChannel.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	private SearchChannelActivity channels() throws Exception {
		RecordActivity home = home();
		// The live TV menu item goes through SearchDongleActivity to the channel list, which must
		// show both channels.
		shadowOf(home).clickMenuItem(R.id.scr2_menu_live_tv);
		Nas.follow(SearchDongleActivity.class);
		SearchChannelActivity channels = Nas.follow(SearchChannelActivity.class);
		ListView list = (ListView) channels.findViewById(R.id.channel_list);
		Nas.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return channels;
	}

	@Test
	public void liveChannelAsksBeforeTakingABusyTunerKeepsItAliveAndStopsOnReturn() throws Exception {
		SearchChannelActivity channels = channels();
		ListView list = (ListView) channels.findViewById(R.id.channel_list);
		// Another viewer holds the tuner on the second channel.
		post(channels, "url", "tv", "act", "play_channel", "dev_id", 1, "channel_id", "102");
		list.getAdapter().getView(0, null, list).findViewById(R.id.contextLlinearLayout).performClick();
		question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent player = FavouritesTest.player();
		assertTrue(url(player), url(player).contains("/live/"));
		// After the answer the tuner is on channel 101, and the keep-alive service has been
		// started.
		assertEquals("101", post(channels, "url", "tv", "act", "dev_state", "dev_id", 1).getString("channel_id"));
		assertEquals(ServiceKeepChannel.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// The service is reported as running before the player's result comes back; the test then
		// waits for a stopped service and a device state of 0.
		keepAliveRuns(channels);
		shadowOf(channels).receiveResult(player, Activity.RESULT_OK, null);
		Nas.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
		assertEquals(0, post(channels, "url", "tv", "act", "dev_state", "dev_id", 1).getInt("state"));
	}

	@Test
	public void guideListsTheProgrammesAndPlaysTheCurrentOne() throws Exception {
		SearchChannelActivity channels = channels();
		ListView list = (ListView) channels.findViewById(R.id.channel_list);
		// Row 1 of the channels opens that channel's programme guide.
		list.getAdapter().getView(1, null, list).findViewById(R.id.frameLayout1).performClick();
		EPGActivity guide = Nas.follow(EPGActivity.class);
		LinearLayout rows = (LinearLayout) guide.findViewById(R.id.linearLayoutMain);
		Nas.waitUntil(() -> rows.getChildCount() > 0);
		View now = null;
		// The current programme is the row whose play frame is visible; if several rows have one,
		// the last is taken.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View f = rows.getChildAt(i).findViewById(R.id.framelayout1);
			if (f != null && f.getVisibility() == View.VISIBLE)
				now = f;
		}
		now.performClick();
		Intent player = FavouritesTest.player();
		// Playing it streams channel 102, and the tuner moves to 102.
		assertTrue(url(player), url(player).endsWith("/102.mp4"));
		assertEquals("102", post(guide, "url", "tv", "act", "dev_state", "dev_id", 1).getString("channel_id"));

		keepAliveRuns(guide);
		shadowOf(guide).receiveResult(player, Activity.RESULT_OK, null);
		Nas.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
		assertEquals(0, post(guide, "url", "tv", "act", "dev_state", "dev_id", 1).getInt("state"));
		// The keep-alive's own loop ends with the channel it keeps.
		assertEquals("", MediaStationDefine.getchannel_id(guide));
	}
}
