/*
 * Drives LoginMainActivity, the app's list of saved servers, against a NAS test server that also
 * announces itself on the LAN. Before each test the version preference is preset and both storage
 * permissions are granted. serverList launches the list and waits for its adapter; addBy and fill
 * work the add drawer and the server form. next and follow take started intents from the queue and
 * pass over permission prompts. signedIn counts as success a started MovieActivity together with
 * the expected User.account, and savedServer chains these steps to return a list holding one saved
 * server.
 */
package as.arc.aivideos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.login_phase.AsustorNas;
import as.arc.aivideos.login_phase.LoginAddServerActivity;
import as.arc.aivideos.login_phase.LoginMainActivity;
import as.arc.aivideos.login_phase.LoginScanActivity;

import com.asustor.library.login.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9–12 and 61: the app's own server list (LoginMainActivity, which the host starts): sign in
 * to a saved server, add one by host, find one on the LAN, edit or delete one, and the storage
 * permission it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.startAnnounced();
	}

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Stores "2.4.2" in the preferences file and under the key that
		// CommonClass.get_onstart_message names for this context.
		app.getSharedPreferences(CommonClass.get_onstart_message(app, false), 0).edit()
				.putString(CommonClass.get_onstart_message(app, true), "2.4.2").commit();
		// Storage is granted up front so the list does not stop on it; the permission test below
		// feeds the results in by hand.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The server list, once its saved servers are loaded. */
	private LoginMainActivity serverList() throws Exception {
		LoginMainActivity main = Nas.launch(LoginMainActivity.class, new Intent(app, LoginMainActivity.class));
		Nas.waitUntil(() -> list(main, R.id.nas_list).getAdapter() != null);
		return main;
	}

	/** Waits for the list to show a new adapter (the list reloads its servers into a new one). */
	private static void reloaded(ListView servers, ListAdapter before) throws Exception {
		// Compares by identity, because on reload the list sets a new adapter object.
		Nas.waitUntil(() -> servers.getAdapter() != before);
	}

	private static void tap(ListView list, int position) {
		// Passes the built row view, with its position also used as the id, the way a tap on that
		// row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Opens the add drawer and taps its button: 0 by cloud id, 1 by host, 2 scan the LAN. */
	private static void addBy(LoginMainActivity main, int button) {
		main.findViewById(R.id.frameLayoutAdd).performClick();
		((ViewGroup) main.findViewById(R.id.lay1_drawer_content)).getChildAt(button).performClick();
	}

	/** Fills the server form (host null: as given) and taps its login / OK button. */
	private static void fill(LoginAddServerActivity form, String host, String account, String password) {
		// Null leaves the host field as the form shows it, for forms opened with the host already
		// filled or locked.
		if (host != null)
			((EditText) form.findViewById(R.id.host_ip)).setText(host);
		((EditText) form.findViewById(R.id.user_name)).setText(account);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.frameLayoutEdit).performClick();
	}

	/** The next screen the app started (not the system's permission prompt the list asks for), or null. */
	private static Intent next() {
		Intent next = Nas.nextStarted();
		// Permission requests appear in the queue as started intents with this action; every one
		// is skipped, even several in a row.
		while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()))
			next = Nas.nextStarted();
		return next;
	}

	/** Waits for the app to start the screen (passing over the permission prompt) and shows it. */
	private static <T extends Activity> T follow(Class<T> screen) throws Exception {
		Intent[] started = new Intent[1];
		Nas.waitUntil(() -> {
			started[0] = next();
			// Intents for other screens are thrown away until the wanted class turns up; an empty
			// queue makes the wait poll again.
			while (started[0] != null && !started[0].getComponent().getClassName().equals(screen.getName()))
				started[0] = next();
			return started[0] != null;
		});
		return Nas.launch(screen, started[0]);
	}

	private static void signedIn(String account) throws Exception {
		Nas.waitUntil(() -> {
			Intent next = next();
			return next != null && next.getComponent().getClassName().equals(MovieActivity.class.getName());
		});
		assertEquals(account, User.account);
	}

	/** Adds the NAS by host as admin and signs in; returns a new list showing it saved. */
	private LoginMainActivity savedServer() throws Exception {
		addBy(serverList(), 1);
		fill(follow(LoginAddServerActivity.class), Nas.HOST, "admin", "admin");
		signedIn("admin");
		LoginMainActivity main = serverList();
		// The fresh list must hold exactly the one server that the sign-in saved.
		Nas.waitUntil(() -> list(main, R.id.nas_list).getAdapter().getCount() == 1);
		return main;
	}

	@Test
	public void aServerAddedByHostIsSavedAndSignsInWithATap() throws Exception {
		addBy(serverList(), 1);
		fill(follow(LoginAddServerActivity.class), Nas.HOST, "admin", "admin");
		MovieActivity movies = follow(MovieActivity.class);
		Nas.waitUntil(() -> Nas.gridCount(movies.getWindow().getDecorView()) > 0);

		// A new list loads the saved server, and tapping it signs in without the form.
		LoginMainActivity main = serverList();
		Nas.waitUntil(() -> list(main, R.id.nas_list).getAdapter().getCount() == 1);
		tap(list(main, R.id.nas_list), 0);
		MovieActivity again = follow(MovieActivity.class);
		Nas.waitUntil(() -> Nas.gridCount(again.getWindow().getDecorView()) > 0);
	}

	@Test
	public void theServerFormRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		addBy(serverList(), 1);
		LoginAddServerActivity form = follow(LoginAddServerActivity.class);
		// The form checks the host, then the password, then the NAS: empty fields each give a
		// toast, a wrong password gives a dialog with the ACCOUNT_EMPTY message, and none of them
		// starts a screen.
		fill(form, "", "admin", "admin");
		assertEquals(app.getString(R.string.HOST_EMPTY), ShadowToast.getTextOfLatestToast());
		fill(form, Nas.HOST, "admin", "");
		assertEquals(app.getString(R.string.PWD_EMPTY), ShadowToast.getTextOfLatestToast());
		fill(form, Nas.HOST, "admin", "wrong");
		assertEquals(app.getString(R.string.ACCOUNT_EMPTY), shadowOf(SignInTest.latestDialog()).getMessage().toString());
		assertNull(next());
	}

	@Test
	public void theLanScanFindsTheNasAndSignsIn() throws Exception {
		// the phone's Wi-Fi address is this machine's
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		addBy(serverList(), 2);
		LoginScanActivity scan = follow(LoginScanActivity.class);
		ListView found = list(scan, R.id.scan_list);
		// Scan entries hold IP addresses, so the NAS host is resolved before comparing.
		String host = InetAddress.getByName(Nas.HOST).getHostAddress();
		int[] at = {-1};
		// Results arrive over time, so each poll searches the whole adapter and keeps the last
		// index that matches.
		Nas.waitUntil(() -> {
			for (int i = 0; found.getAdapter() != null && i < found.getAdapter().getCount(); i++)
				if (((AsustorNas) found.getAdapter().getItem(i)).getHost().equals(host))
					at[0] = i;
			return at[0] >= 0;
		});
		tap(found, at[0]);
		Nas.idleFor(4000); // the scan ends, and with it the mDNS client
		// Waits until no thread named "JmDNS(" is left, so the mDNS client does not keep running
		// into later steps.
		Nas.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("JmDNS(")));
		LoginAddServerActivity form = follow(LoginAddServerActivity.class);
		// The host found by the scan is already in the form, which is why fill gets null.
		assertEquals(host, ((EditText) form.findViewById(R.id.host_ip)).getText().toString());
		fill(form, null, "admin", "admin");
		signedIn("admin");
	}

	@Test
	public void aSavedServerIsEditedThenDeleted() throws Exception {
		LoginMainActivity main = savedServer();
		ListView servers = list(main, R.id.nas_list);
		ListAdapter before = servers.getAdapter();
		// The edit toggle rebuilds the adapter, and a tap on a row then opens the edit form
		// instead of signing in.
		main.findViewById(R.id.frameLayoutEdit).performClick();
		reloaded(servers, before);
		tap(servers, 0);
		Intent edit = next();
		LoginAddServerActivity form = Nas.launch(LoginAddServerActivity.class, edit);
		// In edit mode the host field is disabled, so only the account and password can change.
		assertFalse(form.findViewById(R.id.host_ip).isEnabled());
		fill(form, null, "guest", "guest");
		assertTrue(form.isFinishing());
		before = servers.getAdapter();
		// OK finishes the form at once; its result code and intent are handed to the list by hand,
		// and the list then reloads.
		shadowOf(main).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		reloaded(servers, before);
		assertTrue(main.findViewById(R.id.frameLayoutPop).isShown() && main.findViewById(R.id.frameLayoutPop).hasOnClickListeners());
		tap(servers, 0);
		// A tap on the row now signs in with the edited guest account.
		signedIn("guest");

		before = servers.getAdapter();
		main.findViewById(R.id.frameLayoutEdit).performClick();
		reloaded(servers, before);
		// Delete asks for confirmation; the positive button removes the only server, and the list
		// empties.
		servers.getAdapter().getView(0, null, servers).findViewById(R.id.img_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.waitUntil(() -> servers.getAdapter().getCount() == 0);
	}

	@Test
	public void aDeniedStoragePermissionLeadsToTheAppsSettings() throws Exception {
		LoginMainActivity main = serverList();
		// Earlier dialogs are cleared so that the null check below sees only what a grant
		// produces.
		ShadowAlertDialog.reset();
		// The list asked for storage when it launched; the test replays that request's code and
		// permissions with results of its own choosing.
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		// A denial shows a dialog whose positive button opens this app's details page in the
		// system settings.
		AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(manual.isShowing());
		manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Nas.idleFor(0);
		Intent settings = next();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}
}
