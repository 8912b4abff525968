/*
 * Tests the way into the app: the privacy notice and guide on first start, signing in from the
 * server list or through another app's handover, and a session routed through a local port
 * forwarder. It also covers switching NAS, logging out, a session ended elsewhere, and the storage
 * permission. Each test builds or launches screens under Robolectric against the NAS started once
 * per class, follows the screens each step starts, and waits on the library grid or on dialogs.
 * seenBefore and grantStorage let a test skip the first-run screens or the permission prompt,
 * while nasPost and tunnel act on the same NAS from outside the app.
 */
package as.arc.aivideos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.login_phase.UseNoteActivity;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.tools.des3.Des3;

import com.asustor.library.login.User;
import com.asustor.ui.GdprActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1–8 and 61: the start, the privacy notice, the first-run guide, choosing a NAS and signing
 * in, a sign-in handed over by another app, the media session (fixed ports or the P2P tunnel's),
 * switching NAS from the drawer, logging out and the session's end, the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** The launcher has been through the notice and the guide of this version before. */
	private void seenBefore() {
		// Both settings are needed to skip the first-run screens: the notice is skipped once
		// ShouldShow is false, and the guide once the preferences file and key that CommonClass
		// derives hold "2.4.2".
		app.getSharedPreferences("GDPR", 0).edit().putBoolean("ShouldShow", false).commit();
		app.getSharedPreferences(CommonClass.get_onstart_message(app, false), 0).edit()
				.putString(CommonClass.get_onstart_message(app, true), "2.4.2").commit();
	}

	private void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private ServerListExtension serverList() {
		// The "class" extra names MovieActivity as the screen to open after sign-in.
		return Nas.launch(ServerListExtension.class,
				new Intent(app, ServerListExtension.class).putExtra("class", MovieActivity.class.getName()));
	}

	private static void libraryShown(Activity movies) throws Exception {
		Nas.waitUntil(() -> Nas.gridCount(movies.getWindow().getDecorView()) > 0);
	}

	/** The dialog the app shows next (not a progress dialog). */
	static AlertDialog latestDialog() throws Exception {
		// Progress dialogs are passed over, so a wait during a request ends only on a real
		// message. The latest dialog is not cleared afterwards, unlike in TvTest.question.
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A request to the NAS from outside the app (another client of the same session). */
	private static String nasPost(String body) throws Exception {
		// Posts to the auth API on port 9900 over its own connection, so the app's session is
		// acted on from outside. The "\\A" delimiter reads the whole reply as a single token.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + Nas.HOST + ":9900/api/auth").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void firstStartShowsTheNoticeThenTheGuideThenTheServerList() throws Exception {
		LaunchPageActivity launch = Robolectric.buildActivity(LaunchPageActivity.class).setup().get();
		GdprActivity gdpr = Nas.follow(GdprActivity.class);
		gdpr.findViewById(com.asustor.ui.R.id.asustor_gdpr_accept).performClick();
		assertTrue(gdpr.isFinishing());
		// The launch screen learns that the notice was accepted only through this result; idleFor
		// then moves the clock on so it can start the guide.
		shadowOf(launch).receiveResult(new Intent(launch, GdprActivity.class), Activity.RESULT_OK, null);
		Nas.idleFor(2100);
		UseNoteActivity guide = Nas.follow(UseNoteActivity.class);
		guide.findViewById(R.id.radio_7).performClick();
		// radio_7 jumps the pager to page index 6, which is the seventh page.
		assertEquals(6, ((ViewPager) guide.findViewById(R.id.pager)).getCurrentItem());
		guide.findViewById(R.id.frameLayout).performClick();
		assertTrue(guide.isFinishing());
		// Even when the guide closes with RESULT_CANCELED, the launch screen goes on to the server
		// list.
		shadowOf(launch).receiveResult(new Intent(launch, UseNoteActivity.class), Activity.RESULT_CANCELED, null);
		Nas.idleFor(2100);
		Nas.follow(ServerListExtension.class);

		// the next start of this version goes straight on
		Robolectric.buildActivity(LaunchPageActivity.class).setup();
		Nas.idleFor(2100);
		assertEquals(ServerListExtension.class.getName(), Nas.nextStarted().getComponent().getClassName());
	}

	@Test
	public void signInOpensTheMovieLibrary() throws Exception {
		seenBefore();
		grantStorage();
		Robolectric.buildActivity(LaunchPageActivity.class).setup();
		Nas.idleFor(2100);
		ServerListExtension list = Nas.follow(ServerListExtension.class);
		Nas.addServer(list, Nas.HOST, "admin", "admin");
		libraryShown(Nas.follow(MovieActivity.class));
		// Signing in as admin sets the admin flag that the app stores.
		assertTrue(MediaStationDefine.get_is_admin(app));
	}

	@Test
	public void theServerListOpensFromAnIntentWithoutExtras() throws Exception {
		assertFalse(Nas.launch(ServerListExtension.class, new Intent(app, ServerListExtension.class)).isFinishing());
	}

	@Test
	public void wrongPasswordOrEmptyHostIsRefused() throws Exception {
		ServerListExtension list = serverList();
		Nas.addServer(list, Nas.HOST, "admin", "wrong");
		// A wrong password is reported with the ACCOUNT_EMPTY text, and an empty host with two
		// messages joined by a newline; neither one starts a screen.
		assertEquals(app.getString(R.string.ACCOUNT_EMPTY), shadowOf(latestDialog()).getMessage().toString());
		Nas.addServer(list, "", "admin", "admin");
		assertEquals(app.getString(R.string.HOSTIP_EMPTY) + "\n" + app.getString(R.string.MUST_HAVE_LOOKSGOOD),
				shadowOf(latestDialog()).getMessage().toString());
		assertNull(Nas.nextStarted());
	}

	@Test
	public void anotherAppHandsOverTheSignIn() throws Exception {
		seenBefore();
		grantStorage();
		// The host is passed as plain text, while the account, password, port and SSL flag are
		// each Des3-encoded.
		Intent handOver = new Intent(app, LaunchPageActivity.class).putExtra("Apk_Host", Nas.HOST)
				.putExtra("Apk_Account", Des3.encode("admin")).putExtra("Apk_Password", Des3.encode("admin"))
				.putExtra("Apk_Port", Des3.encode("9900")).putExtra("Apk_SSL", Des3.encode("false"));
		Robolectric.buildActivity(LaunchPageActivity.class, handOver).setup();
		Nas.idleFor(2100);
		libraryShown(Nas.follow(MovieActivity.class));
	}

	/** The P2P tunnel (another program): forwards a port of 127.0.0.1 to a port of the NAS. */
	private static int tunnel(final int nasPort) throws Exception {
		// Port 0 lets the system pick a free port, bound only on loopback with a backlog of 50;
		// the returned port is the one the app must use.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				// Each accepted connection gets its own connection to the NAS port and two pipe
				// threads, one for each direction.
				Socket in = server.accept();
				Socket out = new Socket(Nas.HOST, nasPort);
				daemon(() -> pipe(in, out));
				daemon(() -> pipe(out, in));
			}
		});
		return server.getLocalPort();
	}

	private static void pipe(Socket from, Socket to) throws Exception {
		InputStream in = from.getInputStream();
		OutputStream out = to.getOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream, which ends the copy. shutdownOutput then
		// half-closes the far side, so its reader also sees the end while the other direction
		// keeps running.
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		to.shutdownOutput();
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread t = new Thread(() -> {
			// Any exception ends the thread quietly, and as daemons these threads do not keep the
			// JVM running after the tests.
			try {
				job.run();
			} catch (Exception ignored) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void theSessionWaitsForTheP2PTunnelsPorts() throws Exception {
		grantStorage();
		int api = tunnel(9900), media = tunnel(9901);
		Nas.addServer(serverList(), "127.0.0.1:" + api, "admin", "admin");
		MovieActivity movies = Nas.follow(MovieActivity.class);
		// After 500 ms the grid is still empty, because the session is waiting for the forwarded
		// ports.
		Nas.idleFor(500);
		assertEquals(0, Nas.gridCount(movies.getWindow().getDecorView()));
		// the tunnel records its ports and announces each one
		app.getSharedPreferences("pref_mapped_port", 0).edit().putInt("9900", api).putInt("9901", media).commit();
		app.sendBroadcast(new Intent("pref_mapped_port").putExtra("key", 9900).putExtra("value", api));
		app.sendBroadcast(new Intent("pref_mapped_port").putExtra("key", 9901).putExtra("value", media));
		libraryShown(movies);
		// The media port the app keeps is the forwarded local port, not 9901.
		assertEquals(String.valueOf(media), MediaStationDefine.getchromecast_port(app));
	}

	@Test
	public void theDrawerSwitchesToAnotherSavedNasAndBackLogsOut() throws Exception {
		grantStorage();
		Nas.addServer(serverList(), Nas.HOST, "guest", "guest");
		// Adding the guest server saves it, and the wait lets its start go through before
		// Nas.signIn, so the drawer then lists two NAS.
		Nas.waitUntil(() -> Nas.nextStarted() != null);
		MovieActivity movies = Nas.signIn();
		ListView nasList = (ListView) movies.findViewById(R.id.listView_nas);
		assertEquals(2, nasList.getAdapter().getCount());
		// Row 1 is the guest entry; the new MovieActivity is signed in as guest, who is not an
		// admin.
		nasList.getAdapter().getView(1, null, nasList).performClick();
		MovieActivity guests = Nas.follow(MovieActivity.class);
		libraryShown(guests);
		assertEquals("guest", User.account);
		assertFalse(MediaStationDefine.get_is_admin(app));

		// The sid is kept before logging out, so the NAS can be asked afterwards whether it still
		// accepts it.
		String sid = User.sid;
		guests.onBackPressed();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.follow(ServerListExtension.class);
		// The check is repeated until the NAS answers that the old sid is invalid.
		Nas.waitUntil(() -> nasPost("act=login&sid=" + sid).contains("sid is invalid !"));
	}

	@Test
	public void anEndedSessionSendsTheUserBackToTheServerList() throws Exception {
		MovieActivity movies = Nas.signIn();
		// The session is ended from outside, and selecting tab 1 then makes the app send a
		// request, which brings up the logged-out message.
		nasPost("act=logout&sid=" + User.sid);
		((TabLayout) movies.findViewById(R.id.tabs)).getTabAt(1).select();
		AlertDialog ended = latestDialog();
		assertEquals(app.getString(R.string.SERVER_LOGOUT), shadowOf(ended).getMessage().toString());
		ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.follow(ServerListExtension.class);
	}

	@Test
	public void theLibraryWaitsForTheStoragePermission() throws Exception {
		Nas.addServer(serverList(), Nas.HOST, "admin", "admin");
		MovieActivity movies = Nas.follow(MovieActivity.class);
		Nas.waitUntil(() -> shadowOf(movies).getLastRequestedPermission() != null);
		// Until the permission is granted no pager adapter is set, so no library is shown.
		assertNull(((ViewPager) movies.findViewById(R.id.viewpager)).getAdapter());
		grantStorage();
		ShadowActivity.PermissionsRequest asked = shadowOf(movies).getLastRequestedPermission();
		int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
		// The result callback is delivered by hand with every permission granted, after which the
		// library appears.
		movies.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		libraryShown(movies);
	}
}
