package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.ServiceGetEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28–31: playing a title on the phone, the internal player, a catalogue video, a local file. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	private ServiceController<ServiceGetEvent> events;

	@After
	public void tearDown() {
		if (events != null)
			events.destroy();
	}

	/** The system's part of binding: it creates the app's event service and hands over its binder. */
	private void bindEvents() {
		events = Robolectric.buildService(ServiceGetEvent.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ServiceGetEvent.class), events.get().onBind(null));
	}

	/** Waits for the app to start a player (an activity for a result) and returns what it started. */
	static ShadowActivity.IntentForResult player(Activity activity) throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		Nas.waitUntil(() -> {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null
					&& !Intent.ACTION_VIEW.equals(next.intent.getAction())
					&& !LibVLCActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
			}
			started[0] = next;
			return next != null;
		});
		return started[0];
	}

	static int status(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("HEAD");
		return c.getResponseCode();
	}

	/** The last position the NAS keeps for the movie's file. */
	static int savedPosition() throws Exception {
		String sid = DetailTest.api("auth", "act=get_sid&account=admin&password=admin").getJSONObject("msg").getString("sid");
		return DetailTest.api("index", "act=get_m&gp_id=1&m_id=1&sid=" + sid).getJSONObject("msg")
				.getJSONArray("files").getJSONObject(0).getInt("lp_time");
	}

	/** Opens the play settings from the movie's detail, as the user does, once they have loaded. */
	private PlayerPreviewActivity playSettings(VideoIndexDetialActivity detail) throws Exception {
		detail.findViewById(R.id.img_main_poster).performClick();
		PlayerPreviewActivity preview = Nas.follow(PlayerPreviewActivity.class);
		waitLoaded(preview);
		return preview;
	}

	private static void waitLoaded(PlayerPreviewActivity preview) throws Exception {
		ListView subtitles = preview.findViewById(R.id.listViewSubtitle);
		Nas.waitUntil(() -> subtitles.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void playOnThePhoneSavesThePositionAndResumes() throws Exception {
		installMx();
		VideoIndexDetialActivity detail = DetailTest.movieDetail("Big Test Movie");
		bindEvents();
		PlayerPreviewActivity preview = playSettings(detail);
		assertEquals(1, ((ListView) preview.findViewById(R.id.listViewSubtitle)).getAdapter().getCount());
		preview.findViewById(R.id.btn_play).performClick();
		ShadowActivity.IntentForResult play = player(preview);
		assertEquals("com.mxtech.videoplayer.ad", play.intent.getComponent().getPackageName());
		String url = play.intent.getDataString();
		assertTrue(url, url.startsWith("http://" + play.intent.getData().getHost() + ":9901/stream/"));
		assertEquals(200, status(url));
		Parcelable[] subs = play.intent.getParcelableArrayExtra("subs");
		assertEquals(1, subs.length);
		assertEquals(200, status(subs[0].toString()));
		assertFalse(play.intent.hasExtra("position"));

		// Back from the player at 5 s: the stream is stopped and the position kept.
		shadowOf(preview).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("position", 5000));
		Nas.waitUntil(() -> status(url) == 404 && savedPosition() == 5000);

		// The next time it offers to resume there; a 720p stream starts there itself, so the player
		// gets no position, and its position counts from there.
		PlayerPreviewActivity again = playSettings(detail);
		again.findViewById(R.id.linearLayout_resloution).performClick();
		ListView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		for (int i = 0; i < qualities.getAdapter().getCount(); i++)
			if ("720p".equals(qualities.getAdapter().getItem(i)))
				qualities.performItemClick(qualities.getAdapter().getView(i, null, qualities), i, i);
		assertEquals("720p", ((TextView) again.findViewById(R.id.txt_resolution)).getText().toString());
		again.findViewById(R.id.btn_play).performClick();
		Dialog resume = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) resume.findViewById(R.id.textView)).getText().toString().endsWith("00:00:05"));
		resume.findViewById(R.id.button_yes).performClick();
		ShadowActivity.IntentForResult play2 = player(again);
		assertTrue(play2.intent.getDataString().contains(":9900/stream/"));
		assertFalse(play2.intent.hasExtra("position"));
		shadowOf(again).receiveResult(play2.intent, Activity.RESULT_OK, new Intent().putExtra("position", 2000));
		Nas.waitUntil(() -> savedPosition() == 7000);
	}

	@Test
	public void withNoVideoAppTheInternalPlayerPlaysTheStream() throws Exception {
		VideoIndexDetialActivity detail = DetailTest.movieDetail("Quiet Film");
		bindEvents();
		PlayerPreviewActivity preview = playSettings(detail);
		preview.findViewById(R.id.btn_play).performClick();
		ShadowActivity.IntentForResult play = player(preview);
		assertEquals(LibVLCActivity.class.getName(), play.intent.getComponent().getClassName());
		String url = play.intent.getStringExtra("http_file_url");
		assertEquals(200, status(url));
		LibVLCActivity vlc = Nas.launch(LibVLCActivity.class, play.intent);
		Nas.idleFor(2000);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(error.isShowing() && "MEDIAPLAYER_ERROR".equals(shadowOf(error).getMessage().toString()));
		vlc.onBackPressed();
		shadowOf(preview).receiveResult(play.intent, Activity.RESULT_CANCELED, null);
		Nas.waitUntil(() -> status(url) == 404);
	}

	@Test
	public void recordingPlaysAndResumesWhereItWasLeft() throws Exception {
		installMx();
		// As after a title with a subtitle was played from the play settings.
		MediaStationDefine.setSubArray(new int[]{2});
		MovieActivity movies = Nas.signIn();
		bindEvents();
		ListView drawer = movies.findViewById(R.id.listView_application);
		drawer.getAdapter().getView(12, null, drawer).performClick();
		RecordActivity programmes = Nas.follow(RecordActivity.class);
		GridView grid = programmes.findViewById(R.id.gridView);
		Nas.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		RecordListActivity recordings = Nas.follow(RecordListActivity.class);
		Nas.waitUntil(() -> recordings.findViewById(R.id.linearLayout) != null);
		recordings.findViewById(R.id.linearLayout).performClick();
		VideoActivity video = Nas.follow(VideoActivity.class);
		Nas.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Evening News", ((TextView) video.findViewById(R.id.video_name)).getText().toString());

		video.findViewById(R.id.imageViewVideoPlay).performClick();
		ShadowActivity.IntentForResult play = player(video);
		assertTrue(play.intent.getDataString().contains(":9901/stream/"));
		assertEquals(200, status(play.intent.getDataString()));
		shadowOf(video).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("position", 4000));
		Nas.waitUntil(() -> status(play.intent.getDataString()) == 404);

		// Play again: it offers to resume at 4 s ("yes" is the negative button), and the player starts there.
		Nas.waitUntil(() -> savedLocally() == 4000);
		video.findViewById(R.id.imageViewVideoPlay).performClick();
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(resume).getMessage().toString().endsWith("00:00:04"));
		resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(4000, player(video).intent.getIntExtra("position", 0));
	}

	/** The position the app keeps for the recording in its own database. */
	private static int savedLocally() {
		try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("aivideos.db", 0, null);
			 Cursor c = db.rawQuery("select last_second from record_detial", null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private static void installMx() {
		PackageInfo mx = new PackageInfo();
		mx.packageName = "com.mxtech.videoplayer.ad";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
	}
}
