package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.dataBase.SQLHelper;
import as.arc.aivideos.login_phase.ServerListExtension;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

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
		// The movie gets a second file, and the NAS's library is rescanned to find it.
		File movies = new File(Nas.media, "Movies");
		Files.copy(new File(movies, "Big Test Movie (2010).mp4").toPath(),
				new File(movies, "Big Test Movie (2010).part2.mp4").toPath());
		assertEquals(200, DetailTest.asAdmin("index", "act=scan_src&gp_id=1").getInt("ret"));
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

	/** The last position the NAS keeps for a file of the movie. */
	static int savedPosition(int file) throws Exception {
		return DetailTest.asAdmin("index", "act=get_m&gp_id=1&m_id=1").getJSONObject("msg")
				.getJSONArray("files").getJSONObject(file).getInt("lp_time");
	}

	/** Opens the play settings from the movie's detail, as the user does, once they have loaded. */
	private PlayerPreviewActivity playSettings(VideoIndexDetialActivity detail) throws Exception {
		detail.findViewById(R.id.img_main_poster).performClick();
		PlayerPreviewActivity preview = Nas.follow(PlayerPreviewActivity.class);
		waitLoaded(preview);
		return preview;
	}

	static void waitLoaded(PlayerPreviewActivity preview) throws Exception {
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
		assertTrue(url, url.contains(":9901/stream/"));
		assertEquals("Big Test Movie (2010).mp4", play.intent.getData().getLastPathSegment());
		assertEquals(200, status(url));
		Parcelable[] subs = play.intent.getParcelableArrayExtra("subs");
		assertEquals(1, subs.length);
		assertEquals(200, status(subs[0].toString()));
		assertFalse(play.intent.hasExtra("position"));
		// Back from the player at 5 s: the stream is stopped and the position kept.
		shadowOf(preview).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("position", 5000));
		Nas.waitUntil(() -> status(url) == 404 && savedPosition(0) == 5000);

		// The second file, never played, in 720p: a transcoded stream on the other port, and the
		// position it reports counts from where that stream started.
		PlayerPreviewActivity second = playSettings(detail);
		second.findViewById(R.id.linearLayout_filename).performClick();
		pick(2, "Big Test Movie (2010).part2.mp4");
		waitLoaded(second);
		second.findViewById(R.id.linearLayout_resloution).performClick();
		pick(6, "720p");
		second.findViewById(R.id.btn_play).performClick();
		ShadowActivity.IntentForResult play2 = player(second);
		assertTrue(play2.intent.getDataString().contains(":9900/stream/"));
		assertEquals("Big Test Movie (2010).part2.mp4", play2.intent.getData().getLastPathSegment());
		shadowOf(second).receiveResult(play2.intent, Activity.RESULT_OK, new Intent().putExtra("position", 2000));
		Nas.waitUntil(() -> savedPosition(1) == 2000);

		// The first file again: it offers to resume at 5 s, and the player starts there.
		PlayerPreviewActivity again = playSettings(detail);
		again.findViewById(R.id.btn_play).performClick();
		Dialog resume = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) resume.findViewById(R.id.textView)).getText().toString().endsWith("00:00:05"));
		resume.findViewById(R.id.button_yes).performClick();
		ShadowActivity.IntentForResult play3 = player(again);
		assertEquals(5000, play3.intent.getIntExtra("position", 0));
		shadowOf(again).receiveResult(play3.intent, Activity.RESULT_OK, new Intent().putExtra("position", 6000));
		Nas.waitUntil(() -> savedPosition(0) == 6000);
	}

	/** Picks the entry of the list in the chooser the app has just shown. */
	static void pick(int count, String entry) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		assertEquals(count, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().endsWith(entry))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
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
		// The player reads the stream to its end; one it cannot open shows its error.
		LibVLCActivity vlc = Nas.launch(LibVLCActivity.class, play.intent);
		Nas.idleFor(2000);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(error != null && error.isShowing() && "MEDIAPLAYER_ERROR".equals(shadowOf(error).getMessage().toString()));
		// Back from it: the stream is stopped.
		vlc.onBackPressed();
		shadowOf(preview).receiveResult(play.intent, Activity.RESULT_CANCELED, null);
		Nas.waitUntil(() -> status(url) == 404);
	}

	@Test
	public void theInternalPlayerEndsWithItsScreen() throws Exception {
		// Closed while the NAS is slow to answer, its player no longer plays nor reports to the gone screen.
		Nas.hold(true);
		try {
			Robolectric.buildActivity(LibVLCActivity.class, new Intent().putExtra("subtitle", "")
					.putExtra("http_file_url", "http://" + Nas.HOST + ":9900/stream/none/a.mp4")).setup().destroy();
		} finally {
			Nas.hold(false);
		}
		Thread.sleep(1000);
		Nas.idleFor(100);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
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
		// (filled from its database's reply, then unlocked by the server's info reply)
		Nas.waitUntil(() -> video.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER);
		assertEquals("Evening News", ((TextView) video.findViewById(R.id.video_name)).getText().toString());

		video.findViewById(R.id.imageViewVideoPlay).performClick();
		ShadowActivity.IntentForResult play = player(video);
		String url = play.intent.getDataString();
		assertTrue(url, url.contains(":9901/stream/"));
		assertEquals(200, status(url));
		shadowOf(video).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("position", 4000));
		Nas.waitUntil(() -> status(url) == 404 && savedLocally() == 4000);
		// (the screen takes the stored position back from its database's reply)
		Thread.sleep(500);
		Nas.idleFor(10);

		// Play again: it offers to resume at 4 s ("yes" is the negative button), and the player starts there.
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

	@Test
	public void catalogueMovieAsksForItsOwnFilesInfo() throws Exception {
		Nas.signIn();
		Context app = RuntimeEnvironment.getApplication();
		String path = "/volume1/Media/Movies/Quiet Film (1999).mp4";
		new SQLHelper(app).getWritableDatabase().execSQL(
				"insert into movie (manual_id, movie_name, movie_file_url) values (7, 'Quiet Film', '" + path + "')");
		VideoActivity video = Nas.launch(VideoActivity.class, new Intent(app, VideoActivity.class)
				.putExtra("title", "Search").putExtra("video_type", "movie").putExtra("manual_id", 7));
		Nas.waitUntil(() -> video.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER);
		assertFalse(app.getString(R.string.VIDEO_INFORMATION_FAIL).equals(ShadowToast.getTextOfLatestToast()));
		// the file info button beside play
		((ViewGroup) video.findViewById(R.id.imageViewVideoPlay).getParent()).getChildAt(1).performClick();
		assertEquals(path, PlayListTest.started(VideoDetailActivity.class).getStringExtra("file_path"));
	}

	private static void installMx() {
		PackageInfo mx = new PackageInfo();
		mx.packageName = "com.mxtech.videoplayer.ad";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
	}

	@Test
	public void localFilePlaysInAVideoApp() throws Exception {
		Nas.forgetFileRoots();
		Context app = RuntimeEnvironment.getApplication();
		File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
		File clip = new File(downloads, "Clip.mp4");
		downloads.mkdirs();
		Files.write(clip.toPath(), "clip".getBytes());
		assertEquals("clip", playLocal(app, "Clip.mp4"));

		// After the download folder was changed (settings), the files listed and played are that folder's.
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		movies.mkdirs();
		Files.write(new File(movies, "Other.mp4").toPath(), "other".getBytes());
		MediaStationDefine.set_http_download_path(app, movies.getPath() + "/");
		assertEquals("other", playLocal(app, "Other.mp4"));
	}

	/** Taps the file in the phone's files (from the server list) and reads what the video app is given. */
	private static String playLocal(Context app, String name) throws Exception {
		ServerListExtension list = Nas.launch(ServerListExtension.class,
				new Intent(app, ServerListExtension.class).putExtra("class", MovieActivity.class.getName()));
		list.findViewById(R.id.mobile_file_layout).performClick();
		LocalFileActivity files = Nas.follow(LocalFileActivity.class);
		ListView rows = files.findViewById(R.id.listViewFile);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(name, ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
		row.findViewById(R.id.linearLayoutLeft).performClick();
		Intent play = Nas.nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = app.getContentResolver().openInputStream(play.getData())) {
			return new String(in.readAllBytes());
		}
	}
}
