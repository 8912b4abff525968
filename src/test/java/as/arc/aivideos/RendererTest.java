/*
 * Drives the app's casting screens end to end under Robolectric against a running NAS test server,
 * and checks every action from the renderer's side through the NAS cast API on port 8010. The
 * class setup starts the NAS once and gives the Connect SDK the NAS host through a system
 * property. CastTest.reset runs around every test, so renderer state does not carry from one test
 * to the next. The renderer helper builds the dev_type and dev_id pair that every cast request
 * needs. The state and disconnects helpers turn those answers and the shown dialogs into values
 * the tests can poll with Nas.waitUntil.
 */
package as.arc.aivideos;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.connectsdk.discovery.DiscoveryManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static as.arc.aivideos.CastTest.click;
import static as.arc.aivideos.CastTest.drag;
import static as.arc.aivideos.CastTest.image;
import static as.arc.aivideos.CastTest.list;
import static as.arc.aivideos.CastTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 32, 34–36: playing through the NAS to the renderers it drives, remote-controlling them, and
 * casting to them from the phone over the Connect SDK (its stand-in reaches them through the NAS).
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	/**
	 * Renderer ids as the NAS reports them, each always sent with its own dev_type below: 0 with
	 * TV, 1 with AIRPLAY, 2 with KITCHEN.
	 */
	static final String TV = "uuid:dlna-living-room", AIRPLAY = "airplay-bedroom", KITCHEN = "chromecast-kitchen";

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		// Set once for the class, before any test reaches DiscoveryManager, so the SDK looks for
		// its devices at the NAS host.
		System.setProperty("connectsdk.standin.host", Nas.HOST);
	}

	/**
	 * Runs both before and after each test, so a test starts from the state CastTest.reset
	 * restores even if the one before it failed partway.
	 */
	@Before
	@After
	public void cast() throws Exception {
		CastTest.reset();
	}

	/** A renderer's state as the NAS's cast API reports it. */
	static JSONObject renderer(String act, int type, String id, String... keyValues) throws Exception {
		// Puts dev_type and dev_id in front of the caller's alternating key/value pairs; for
		// example renderer("set_vol", 2, KITCHEN, "vol", "70") posts dev_type=2,
		// dev_id=chromecast-kitchen, vol=70 with act set_vol.
		String[] all = new String[keyValues.length + 4];
		all[0] = "dev_type";
		all[1] = "" + type;
		all[2] = "dev_id";
		all[3] = id;
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return CastTest.post(8010, "cast", act, all);
	}

	/** The shown dialogs that tell of a lost renderer. */
	static long disconnects() {
		// Counts only dialogs still showing that hold an R.id.button view, so a lost-renderer
		// dialog that was cancelled or dismissed drops out of the count.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.button) != null).count();
	}

	static int state(int type, String id) throws Exception {
		// In the assertions below, state 1 follows play, 2 follows pause, and 0 follows stop or a
		// switch to another renderer.
		return renderer("get_dev_info", type, id).getInt("state");
	}

	@Test
	public void playThroughTheNasSwitchRendererAndStop() throws Exception {
		MovieActivity movies = Nas.signIn();
		CastTest.eventService();
		PlayerPreviewActivity preview = CastTest.playSettings(movies, "Big Test Movie");
		// 720p gives way to Original once a renderer is chosen.
		preview.findViewById(R.id.linearLayout_resloution).performClick();
		PlaybackTest.pick(6, "720p");
		preview.findViewById(R.id.linearLayout_device).performClick();
		SearchMediaPlayActivity first = Nas.follow(SearchMediaPlayActivity.class);
		// Switched to the NAS's players and the loading cancelled, the phone's row still shown plays on the phone.
		ListView rows = (ListView) first.findViewById(R.id.listView);
		first.findViewById(R.id.linearLayout_mediacast).performClick();
		ShadowDialog.getLatestDialog().cancel();
		click(rows, first.getString(R.string.LOCAL_PLAY));
		// Choosing the phone's own row hands type 6 back to the preview as the result.
		assertEquals(6, shadowOf(first).getResultIntent().getIntExtra("type", 0));
		preview.findViewById(R.id.linearLayout_device).performClick();
		SearchMediaPlayActivity chooser = Nas.follow(SearchMediaPlayActivity.class);
		chooser.findViewById(R.id.linearLayout_mediacast).performClick();
		click(list(chooser, R.id.listView, 3), "Living Room TV");
		// The chooser was only launched by Nas.follow, so its result intent is passed to the
		// preview by hand, with the same request code 14 used for the control screen below.
		shadowOf(preview).receiveResult(new Intent(preview, SearchMediaPlayActivity.class), 14,
				shadowOf(chooser).getResultIntent());
		assertEquals("Living Room TV", text(preview, R.id.txt_device));
		assertEquals("Original", text(preview, R.id.txt_resolution));

		preview.findViewById(R.id.btn_play).performClick();
		MediaControlActivity control = Nas.follow(MediaControlActivity.class);
		assertEquals("Big Test Movie", text(control, R.id.txt_title));
		assertEquals(1, state(0, TV));
		// The renderer gets a stream URL from the NAS on port 9901, not an address on the phone.
		assertTrue(renderer("get_dev_info", 0, TV).getString("uri").contains(":9901/stream/"));
		Nas.waitUntil(() -> text(control, R.id.txtTotal).equals("01:30:00"));
		// Another uri on the TV is told once, however many polls see it.
		String uri = renderer("get_dev_info", 0, TV).getString("uri");
		renderer("play", 0, TV, "uri", "http://" + Nas.HOST + ":9901/stream/other.mp4", "title", "Other");
		// Idle, wait for the first dialog, then idle again and sleep for real so that several more
		// polls see the foreign uri; a second dialog would raise the count to 2.
		Nas.idleFor(5000);
		Nas.waitUntil(() -> disconnects() == 1);
		Nas.idleFor(5000);
		Thread.sleep(1000);
		Nas.idleFor(0);
		assertEquals(1, disconnects());
		// Puts the film back on the TV so that the pause below acts on it and not on the other
		// uri.
		renderer("play", 0, TV, "uri", uri, "title", "Big Test Movie");
		control.findViewById(R.id.img_play).performClick();
		// After a pause the renderer reports 2 and the button shows its play image again.
		Nas.waitUntil(() -> state(0, TV) == 2 && image(control, R.id.img_play) == R.drawable.cast_play_selector);

		control.findViewById(R.id.frameLayoutForPopup).performClick();
		SearchMediaControlActivity others = Nas.follow(SearchMediaControlActivity.class);
		click(list(others, R.id.remote_list, 3), "Bedroom AirPlay");
		shadowOf(control).receiveResult(new Intent(control, SearchMediaControlActivity.class), 14,
				shadowOf(others).getResultIntent());
		// Switching renderer starts the film on AirPlay and stops it on the TV.
		Nas.waitUntil(() -> state(1, AIRPLAY) == 1 && state(0, TV) == 0);

		// 50 is half the bar, and half of the 01:30:00 film is 00:45:00, which both the renderer
		// and the now-playing text must reach.
		drag(control, R.id.seekBarPosition, 50);
		Nas.waitUntil(() -> renderer("get_dev_info", 1, AIRPLAY).getString("curr_pos").startsWith("00:45:")
				&& text(control, R.id.txtNowPlaying).startsWith("00:45:"));
		control.findViewById(R.id.img_stop).performClick();
		Nas.waitUntil(control::isFinishing);
		assertEquals(0, state(1, AIRPLAY));
		// lp_time is the stored last-play position in milliseconds: 45 minutes is 2,700,000, and
		// the upper bound of 2,760,000 allows up to a minute of play after the seek.
		int saved = CastTest.api("index", "get_m", "gp_id", "" + control.getIntent().getIntExtra("gp_id", 0), "m_id",
				"" + control.getIntent().getIntExtra("m_id", 0)).getJSONArray("files").getJSONObject(0).getInt("lp_time");
		assertTrue(saved >= 2700000 && saved < 2760000);
	}

	@Test
	public void remoteControlARendererInUse() throws Exception {
		MovieActivity movies = Nas.signIn();
		// Starts a NAS stream directly on the Kitchen renderer, so the app finds that renderer
		// already playing something it did not start.
		JSONObject stream = CastTest.api("stream", "create", "src_path", "/volume1/Media/Movies/Quiet Film (1999).mp4");
		renderer("play", 2, KITCHEN, "uri", "http://" + Nas.HOST + ":9901" + stream.getString("path"), "title", "Quiet Film");
		ListView drawer = (ListView) movies.findViewById(R.id.listView_application);
		// Row 9 of the drawer opens the list of renderers to control.
		drawer.getAdapter().getView(9, null, drawer).performClick();
		SearchMediaControlActivity players = Nas.follow(SearchMediaControlActivity.class);
		ListView listed = list(players, R.id.remote_list, 1);
		// Refreshed and the loading cancelled, the player still listed opens.
		shadowOf(players).clickMenuItem(R.id.menu_refresh);
		ShadowDialog.getLatestDialog().cancel();
		click(listed, "Kitchen Chromecast");
		MediaControlActivity control = Nas.follow(MediaControlActivity.class);
		assertEquals("Kitchen Chromecast", text(control, R.id.txt_device_name));
		Nas.waitUntil(() -> text(control, R.id.txtTotal).equals("00:50:00"));

		// Volume 30, mute and pause are each made in the app; the wait then checks that all three
		// reached the renderer and that the mute icon changed.
		drag(control, R.id.seekBarVoice, 30);
		control.findViewById(R.id.imgMute).performClick();
		control.findViewById(R.id.img_play).performClick();
		Nas.waitUntil(() -> renderer("get_vol", 2, KITCHEN).getInt("vol") == 30
				&& renderer("get_mute", 2, KITCHEN).getBoolean("mute") && state(2, KITCHEN) == 2
				&& image(control, R.id.imgMute) == R.drawable.dlna_playpanel_volline);
		// Changes made on the renderer must show in the app: resume turns the button to pause, and
		// volume 70 moves the volume bar.
		renderer("resume", 2, KITCHEN);
		renderer("set_vol", 2, KITCHEN, "vol", "70");
		Nas.waitUntil(() -> image(control, R.id.img_play) == R.drawable.cast_pause_selector
				&& ((SeekBar) control.findViewById(R.id.seekBarVoice)).getProgress() == 70);
		control.findViewById(R.id.img_stop).performClick();
		Nas.waitUntil(control::isFinishing);
		assertEquals(0, state(2, KITCHEN));
	}

	@Test
	public void castOverConnectSdkAndDisconnect() throws Exception {
		PlayerPreviewActivity preview = CastTest.playSettings(Nas.signIn(), "Big Test Movie");
		CastTest.eventService();
		preview.findViewById(R.id.frameLayoutForPopup).performClick();
		// The latest dialog is the device picker, whose DLNA section lists the TV first.
		Dialog devices = ShadowDialog.getLatestDialog();
		LinearLayout dlna = (LinearLayout) devices.findViewById(R.id.linearLayoutDlna);
		assertEquals("Living Room TV", text(dlna.getChildAt(0), R.id.item_name));
		dlna.getChildAt(0).findViewById(R.id.linearLayout).performClick();
		// The toolbar icon turns on once the Connect SDK reports the device connected.
		Nas.waitUntil(() -> image(preview, R.id.imageView2) == R.drawable.tool_bar_dlna_airplay_on);

		preview.findViewById(R.id.btn_play).performClick();
		// While connected over the SDK, play opens the cast remote instead of
		// MediaControlActivity.
		Nas.follow(CastRemoteActivity.class);
		JSONObject playing = renderer("get_dev_info", 0, TV);
		assertEquals(1, playing.getInt("state"));
		assertEquals("Big Test Movie", playing.getString("title"));

		// Tapping the cast icon again while connected shows the status dialog with the device name
		// and a disconnect action.
		preview.findViewById(R.id.frameLayoutForPopup).performClick();
		Dialog status = ShadowDialog.getLatestDialog();
		assertEquals("Living Room TV", text(status.findViewById(R.id.textViewCastName), R.id.textViewCastName));
		status.findViewById(R.id.textViewDisconnect).performClick();
		Nas.waitUntil(() -> state(0, TV) == 0);
		assertEquals(R.drawable.tool_bar_dlna_default, image(preview, R.id.imageView2));
		// The SDK keys compatible devices as type:id, which here is 0:uuid:dlna-living-room.
		assertFalse(DiscoveryManager.getInstance().getCompatibleDevices().get("0:" + TV).isConnected());
	}
}
