package as.arc.aivideos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import as.arc.aivideos.login_phase.ServerListExtension;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the NAS replacement (stubs/nas/server.py) on this machine, on the ports the app
 * uses, over a fresh copy of its sample media, and drives the main looper while the app's
 * background work talks to it.
 */
public final class Nas {
	/**
	 * The host the tests sign in to: this machine under a loopback name the app takes as a LAN host
	 * (127.0.0.1 itself means the P2P tunnel to the app). -Dnas.host=127.0.0.N gives runs side by
	 * side their own address.
	 */
	public static final String HOST = System.getProperty("nas.host", "localhost");
	public static File media;
	private static Process process;
	private static boolean announce;

	private Nas() {
	}

	/** (Re)starts the replacement with empty state over a fresh copy of the sample media. */
	public static synchronized void start() throws Exception {
		stop();
		Path dir = Files.createTempDirectory("nas");
		media = dir.resolve("media").toFile();
		Path sample = new File("stubs/nas/sample-media").toPath();
		try (Stream<Path> paths = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = media.toPath().resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		process = new ProcessBuilder("python3", "stubs/nas/server.py", "--media", media.getPath(),
				"--data", dir.resolve("data").toString(), "--host", HOST.equals("localhost") ? "127.0.0.1" : HOST, announce ? "-v" : "--no-mdns")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("NAS replacement ready"))
			System.out.println("nas: " + line);
		if (line == null)
			throw new IllegalStateException("the NAS replacement did not start");
		final BufferedReader rest = out;
		Thread drain = new Thread(() -> {
			try {
				while (rest.readLine() != null) {
				}
			} catch (Exception ignored) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		final Process started = process;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		// For CI, which ends this replacement if the test JVM dies before its shutdown hook runs.
		Files.write(new File("target/nas.pid").toPath(), String.valueOf(process.pid()).getBytes());
	}

	/** As start(), with the replacement announcing itself over mDNS (through this machine's loopback). */
	public static synchronized void startAnnounced() throws Exception {
		announce = true;
		try {
			start();
		} finally {
			announce = false;
		}
	}

	public static synchronized void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	/** Holds (SIGSTOP) or lets go (SIGCONT) the replacement: requests made meanwhile wait for it. */
	public static synchronized void hold(boolean held) throws Exception {
		new ProcessBuilder("kill", held ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
	}

	/** Runs the main looper until the condition holds (the app's requests run on real threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
		}
	}

	/**
	 * Forgets the process-wide cast manager and support MediaRouter and ends the Chromecast stand-in's
	 * session, for a test that casts after another one in this JVM (Robolectric gives each test a new
	 * framework MediaRouter, which the old ones still use).
	 */
	public static void resetCast() throws Exception {
		String[][] statics = {{"android.support.v7.media.MediaRouter", "sGlobal"},
				{"bravivex.cast.VideoCastManager", "sInstance"}, {"as.arc.aivideos.refplayer.CastApplication", "mCastMgr"}};
		for (String[] s : statics) {
			java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		standin.chromecast.ChromecastStandIn.find(standin.chromecast.ChromecastStandIn.DEVICE_ID).disconnect();
	}

	/**
	 * Empties the support FileProvider's process-wide cache of roots, which keeps the external
	 * folder of the test that first shared a file (each test has its own), for a test that shares one.
	 */
	public static void forgetFileRoots() throws Exception {
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/** Lets the main looper's clock run, for the app's delayed steps. */
	public static void idleFor(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Sends one API request to the replacement as the app's requests go (POST /api/&lt;url&gt; with
	 * form fields, e.g. "act=get_sls&amp;sid=..."), for setting up or checking its state; returns the
	 * reply's text.
	 */
	public static String api(String url, String params) throws Exception {
		return api(9900, url, params);
	}

	/** The same on another of the replacement's ports (8010: the renderers it drives). */
	public static String api(int port, String url, String params) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://" + HOST + ":" + port + "/api/" + url).openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(params.getBytes("UTF-8"));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Creates and shows the activity the intent names, as the system would for the app. */
	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Signs in to the replacement as the user does (server list, add a NAS, sign in) with
	 * admin/admin, the storage permission granted, and returns the library screen it opens once its
	 * first page has loaded.
	 */
	public static MovieActivity signIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ServerListExtension list = launch(ServerListExtension.class,
				new Intent(app, ServerListExtension.class).putExtra("class", MovieActivity.class.getName()));
		addServer(list, HOST, "admin", "admin");
		MovieActivity movies = follow(MovieActivity.class);
		waitUntil(() -> gridCount(movies.getWindow().getDecorView()) > 0);
		return movies;
	}

	/** Adds a NAS on the stand-in server list and signs in to it. */
	public static void addServer(Activity list, String host, String account, String password) {
		list.findViewById(com.asustor.ui.R.id.asustor_add_server).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(com.asustor.ui.R.id.asustor_host)).setText(host);
		((EditText) dialog.findViewById(com.asustor.ui.R.id.asustor_account)).setText(account);
		((EditText) dialog.findViewById(com.asustor.ui.R.id.asustor_password)).setText(password);
		ShadowAlertDialog.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The number of items in the grids a screen shows. */
	public static int gridCount(View view) {
		if (view instanceof GridView && ((GridView) view).getAdapter() != null)
			return ((GridView) view).getAdapter().getCount();
		int n = 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += gridCount(((ViewGroup) view).getChildAt(i));
		return n;
	}

	/** The first view of this type under (or at) view, depth first, that matches; or null. */
	public static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
		if (type.isInstance(view) && match.test(type.cast(view)))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits for the app to start the given screen and shows it. */
	public static <T extends Activity> T follow(Class<T> screen) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> {
			Intent next = nextStarted();
			while (next != null && !next.getComponent().getClassName().equals(screen.getName()))
				next = nextStarted();
			started[0] = next;
			return next != null;
		});
		return launch(screen, started[0]);
	}
}
