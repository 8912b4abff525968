package as.arc.aivideos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.ServiceGetEvent;
import as.arc.aivideos.refplayer.CastApplication;
import as.arc.aivideos.refplayer.ChromeCastDefine;

import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import standin.chromecast.ChromecastStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 32–33 and 37: choosing the Chromecast route in Play settings, casting to the Chromecast
 * stand-in and controlling it from the cast remote; the cast-route screen. The cast manager and the
 * support MediaRouter are process-wide, so each test starts them afresh (Nas.resetCast).
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
	private static ServiceController<ServiceGetEvent> events;

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		// The movie gets a shorter file listed before its own (00:40:00: the duration in ms after
		// the timescale in its "mvhd" header), and the NAS's library is rescanned to find it.
		File movies = new File(Nas.media, "Movies");
		byte[] film = Files.readAllBytes(new File(movies, "Big Test Movie (2010).mp4").toPath());
		ByteBuffer.wrap(film).putInt(new String(film, "ISO-8859-1").indexOf("mvhd") + 20, 2400000);
		Files.write(new File(movies, "Big Test Movie (2010).cd2.mp4").toPath(), film);
		assertEquals(200, DetailTest.asAdmin("index", "act=scan_src&gp_id=1").getInt("ret"));
	}

	@Before
	@After
	public void cast() throws Exception {
		reset();
	}

	/** Leaves no cast session, media router or event service of one test to the next. */
	static void reset() throws Exception {
		Nas.resetCast();
		if (events != null)
			events.destroy();
		events = null;
	}

	/** Opens Play settings of the movie with this title the way the user does: poster, then the detail's poster. */
	static PlayerPreviewActivity playSettings(MovieActivity movies, String title) throws Exception {
		GridView grid = grid(movies.getWindow().getDecorView());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (title.equals(text(cell, R.id.txt_title)))
				cell.findViewById(R.id.img_poster).performClick();
		}
		VideoIndexDetialActivity detail = Nas.follow(VideoIndexDetialActivity.class);
		Nas.waitUntil(() -> text(detail, R.id.txtGenre).length() > 0);
		detail.findViewById(R.id.img_main_poster).performClick();
		PlayerPreviewActivity preview = Nas.follow(PlayerPreviewActivity.class);
		// The screen takes input once the file's info (qualities, subtitles) has arrived.
		java.lang.reflect.Field subtitles = PlayerPreviewActivity.class.getDeclaredField("arrSub");
		subtitles.setAccessible(true);
		Nas.waitUntil(() -> subtitles.get(preview) != null);
		return preview;
	}

	private static GridView grid(View view) {
		return Nas.find(view, GridView.class, g -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
	}

	/** The list once it shows this many rows. */
	static ListView list(Activity screen, int id, int rows) throws Exception {
		ListView list = (ListView) screen.findViewById(id);
		Nas.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** Taps the device row with this name (MediaDevAdapter rows). */
	static void click(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.textView)))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Lets the app bind its event service, as the system would. */
	static void eventService() {
		events = Robolectric.buildService(ServiceGetEvent.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ServiceGetEvent.class), events.get().onBind(null));
	}

	/** A request to the NAS replacement's API (port 9900) with the app's session; returns msg. */
	static JSONObject api(String url, String act, String... keyValues) throws Exception {
		return post(9900, url, act + "&sid=" + MediaStationDefine.getsid(RuntimeEnvironment.getApplication()), keyValues);
	}

	/** A form POST to the NAS replacement; returns msg. */
	static JSONObject post(int port, String url, String act, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder("act=" + act);
		for (int i = 0; i < keyValues.length; i += 2)
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		return new JSONObject(Nas.api(port, url, body.toString())).getJSONObject("msg");
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Drags the seek bar to the value, as the user does. */
	static void drag(Activity screen, int id, int progress) {
		SeekBar bar = (SeekBar) screen.findViewById(id);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** The cast remote's polling threads alive. */
	static long pollers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CastRemoteActivity.castThread).count();
	}

	@Test
	public void castToTheChromecastAndControlIt() throws Exception {
		ChromecastStandIn tv = ChromecastStandIn.find(ChromecastStandIn.DEVICE_ID);
		MovieActivity movies = Nas.signIn();
		eventService();
		PlayerPreviewActivity preview = playSettings(movies, "Big Test Movie");
		// The second file, the movie's own.
		preview.findViewById(R.id.linearLayout_filename).performClick();
		PlaybackTest.pick(2, "Big Test Movie (2010).mp4");
		PlaybackTest.waitLoaded(preview);
		preview.findViewById(R.id.linearLayout_device).performClick();
		SearchMediaPlayActivity chooser = Nas.follow(SearchMediaPlayActivity.class);
		Nas.idleFor(1600);
		click(list(chooser, R.id.listView, 2), ChromecastStandIn.NAME);
		shadowOf(preview).receiveResult(new Intent(preview, SearchMediaPlayActivity.class), 14,
				shadowOf(chooser).getResultIntent());
		assertEquals(ChromecastStandIn.NAME, text(preview, R.id.txt_device));
		Nas.waitUntil(tv::isConnected);

		preview.findViewById(R.id.btn_play).performClick();
		CastRemoteActivity remote = Nas.follow(CastRemoteActivity.class);
		assertEquals(ChromecastStandIn.NAME, text(remote, R.id.mainTitle));
		assertEquals("Big Test Movie (2010).mp4", text(remote, R.id.textViewFileName));
		Nas.waitUntil(() -> tv.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING && text(remote, R.id.txtTotal).equals("01:30:00"));
		assertTrue(tv.getMediaInfo().getMediaTracks().get(0).getContentId().endsWith(".vtt"));
		// Stopped on the TV, play loads the file again; stopped and shown again within a second, the
		// screen goes on: one poller runs on.
		tv.stop();
		remote.findViewById(R.id.ImageViewPlay).performClick();
		Nas.waitUntil(() -> tv.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(remote);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(remote);
		Thread.sleep(1500);
		assertEquals(1, pollers());

		remote.findViewById(R.id.ImageViewPlay).performClick();
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, tv.getPlayerState());
		assertEquals(R.drawable.cast_play_selector, image(remote, R.id.ImageViewPlay));
		remote.findViewById(R.id.ImageViewPlay).performClick();
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, tv.getPlayerState());

		drag(remote, R.id.seekBarVideoPosition, 50);
		assertEquals(2700000, tv.getPosition(), 5000);
		Nas.waitUntil(() -> text(remote, R.id.txtNowPlaying).startsWith("00:45:"));
		drag(remote, R.id.seekBarVoice, 40);
		assertEquals(0.4, tv.getVolume(), 0.001);
		remote.findViewById(R.id.imgMute).performClick();
		assertTrue(tv.isMute());
		assertEquals(R.drawable.dlna_playpanel_volline, image(remote, R.id.imgMute));

		remote.findViewById(R.id.btnSubTitle).performClick();
		SearchChromeCastSubtitleActivity subtitles = Nas.follow(SearchChromeCastSubtitleActivity.class);
		ListView list = (ListView) subtitles.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(remote).receiveResult(new Intent(remote, SearchChromeCastSubtitleActivity.class), 12,
				shadowOf(subtitles).getResultIntent());
		assertArrayEquals(new long[] {1}, tv.getActiveTrackIds());

		remote.findViewById(R.id.ImageViewStop).performClick();
		Nas.waitUntil(() -> remote.isFinishing() && pollers() == 0);
		assertEquals(MediaStatus.PLAYER_STATE_IDLE, tv.getPlayerState());
		JSONObject movie = api("index", "get_m", "gp_id", "" + ChromeCastDefine.gp_id, "m_id", "" + ChromeCastDefine.m_id);
		assertEquals(2700000, movie.getJSONArray("files").getJSONObject(1).getInt("lp_time"));
	}

	@Test
	public void castRouteScreenConnectsTheRoute() throws Exception {
		ChromecastStandIn tv = ChromecastStandIn.find(ChromecastStandIn.DEVICE_ID);
		SearchDlnaActivity screen = Robolectric.buildActivity(SearchDlnaActivity.class).setup().get();
		View bar = screen.getSupportActionBar().getCustomView();
		bar.findViewById(R.id.linearLayoutLeft).performClick();
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		Nas.waitUntil(tv::isConnected);
		bar.findViewById(R.id.frameLayoutForSearch).performClick();
		Nas.waitUntil(() -> ChromecastStandIn.NAME.equals(
				CastApplication.getCastManager(screen).mMediaRouter.getSelectedRoute().getName()));
	}
}
