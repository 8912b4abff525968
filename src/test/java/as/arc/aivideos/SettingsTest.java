/*
 * Drives the passcode lock, the Settings screen, the version labels and the release notes through
 * the real screens under Robolectric, against the NAS that Nas.start brings up once per class.
 * Each test signs in and opens Settings through settings(), then taps rows and follows the screens
 * they start. The lock tests pair setPasscode with leave and comeBack to act out going Home and
 * coming back, and asked() scans the started intents for the unlock screen. Before each test the
 * passcode library's static manager is cleared and the application's onCreate runs again, so lock
 * state does not pass from one test to the next.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import as.arc.aivideos.login_phase.UpdateNoteActivity;
import as.arc.aivideos.login_phase.UseNoteActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.wordpress.passcodelock.AbstractAppLock;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodePreferencesActivity;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 59, 60, 62, 63: the passcode lock, the settings page, the version, the release notes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	/**
	 * Each test is a new process: the passcode library's lock manager (a static) starts out empty
	 * when MainApplication.onCreate enables the lock on this application.
	 */
	@Before
	public void newProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The previous lock is still registered as lifecycle callbacks on the shared application,
		// so it is removed first; otherwise it could react to this test's activities alongside the
		// new one.
		AbstractAppLock old = AppLockManager.getInstance().getCurrentAppLock();
		if (old != null)
			app.unregisterActivityLifecycleCallbacks(old);
		// Reflection nulls the manager's private static "instance", so getInstance hands out a
		// fresh manager; this relies on the field keeping that name.
		Field instance = AppLockManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		((MainApplication) app).onCreate();
	}

	/** Signs in and opens Settings from the side menu. */
	private static VersionActivity settings() throws Exception {
		MovieActivity movies = Nas.signIn();
		ListView list = movies.findViewById(R.id.listView_application);
		// Row 14 of the side menu is the one that starts VersionActivity, which Nas.follow then
		// returns.
		list.getAdapter().getView(14, null, list).performClick();
		return Nas.follow(VersionActivity.class);
	}

	/** Types a passcode; the screens take it at the fourth digit. */
	private static void type(Activity screen, String code) {
		((EditText) screen.findViewById(org.wordpress.passcodelock.R.id.passcode_field)).setText(code);
	}

	/** The user leaves the app (Home) for a while: every screen of it stops. */
	private static void leave(long millis) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// The stage lists are copied because pausing moves each activity out of RESUMED while the
		// loop runs. Every activity is paused before any is stopped, which keeps the order of
		// pause then stop.
		for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)))
			in.callActivityOnPause(a);
		for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.PAUSED)))
			in.callActivityOnStop(a);
		// The clock then runs on by millis, the time the app counts as spent away.
		Nas.idleFor(millis);
	}

	/** ... and comes back to the screen on top. */
	private static void comeBack(Activity top) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Restart, start, resume is the order the platform uses when a stopped activity comes back
		// to the front.
		in.callActivityOnRestart(top);
		in.callActivityOnStart(top);
		in.callActivityOnResume(top);
	}

	private static boolean asked() {
		// Reads Nas.nextStarted until it yields null and answers whether any started intent named
		// the unlock screen; the loop stops early on the first match.
		for (Intent i = Nas.nextStarted(); i != null; i = Nas.nextStarted())
			if (i.getComponent().getClassName().equals(PasscodeUnlockActivity.class.getName()))
				return true;
		return false;
	}

	private static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Turns the passcode on from Settings. */
	private static PasscodePreferencesActivity setPasscode(VersionActivity settings, String code) throws Exception {
		// Turning the lock on takes a tap on the toggle and then the code typed twice, once to
		// enter it and once to confirm it; the saved toast shows that the second entry matched.
		settings.findViewById(R.id.scr1_row_passcode).performClick();
		PasscodePreferencesActivity prefs = Nas.follow(PasscodePreferencesActivity.class);
		prefs.findViewById(org.wordpress.passcodelock.R.id.passcode_toggle).performClick();
		type(prefs, code);
		type(prefs, code);
		assertEquals(toast(org.wordpress.passcodelock.R.string.passcode_saved), ShadowToast.getTextOfLatestToast());
		return prefs;
	}

	@Test
	public void passcodeIsAskedWhenTheAppComesBack() throws Exception {
		VersionActivity settings = settings();
		setPasscode(settings, "1234");
		// After 1000 ms away no unlock screen is started, while the 3000 ms absence below does
		// start it.
		leave(1000);
		comeBack(settings);
		assertFalse(asked());

		leave(3000);
		comeBack(settings);
		PasscodeUnlockActivity unlock = Nas.follow(PasscodeUnlockActivity.class);
		// A wrong code shows the wrong-passcode toast and leaves the unlock screen open; only the
		// right code finishes it.
		type(unlock, "4321");
		assertEquals(toast(org.wordpress.passcodelock.R.string.passcode_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(unlock.isFinishing());
		type(unlock, "1234");
		assertTrue(unlock.isFinishing());

		// the launcher's splash is never locked
		leave(3000);
		Robolectric.buildActivity(LaunchPageActivity.class).setup();
		assertFalse(asked());
	}

	@Test
	public void passcodeIsChangedAndTurnedOff() throws Exception {
		VersionActivity settings = settings();
		PasscodePreferencesActivity prefs = setPasscode(settings, "1234");
		// Changing the code asks for the current code and then the new one twice.
		prefs.findViewById(org.wordpress.passcodelock.R.id.passcode_change).performClick();
		type(prefs, "1234");
		type(prefs, "5678");
		type(prefs, "5678");
		leave(3000);
		comeBack(settings);
		PasscodeUnlockActivity unlock = Nas.follow(PasscodeUnlockActivity.class);
		type(unlock, "1234");
		assertFalse(unlock.isFinishing());
		type(unlock, "5678");
		assertTrue(unlock.isFinishing());

		// Turning the lock off asks once for the current code, which is now the changed one.
		prefs.findViewById(org.wordpress.passcodelock.R.id.passcode_toggle).performClick();
		type(prefs, "5678");
		assertEquals(toast(org.wordpress.passcodelock.R.string.passcode_off), ShadowToast.getTextOfLatestToast());
		leave(3000);
		comeBack(settings);
		assertFalse(asked());
	}

	@Test
	public void settingsShowTheVersionAndOpenTheReleaseNotes() throws Exception {
		VersionActivity settings = settings();
		// The long label shows the version and the build number with two spaces between them; the
		// short one shows only the version.
		assertEquals("Version 2.4.2  (201905150)", ((TextView) settings.findViewById(R.id.scr1_txt_version)).getText().toString());
		assertEquals("Version 2.4.2", ((TextView) settings.findViewById(R.id.txtVersion)).getText().toString());

		settings.findViewById(R.id.scr1_row_library_tv_show).performClick();
		// The row opens GroupLibraryActivity with gp_id 2; a result of 0 would mean the extra is
		// missing.
		assertEquals(2, Nas.follow(GroupLibraryActivity.class).getIntent().getIntExtra("gp_id", 0));
		settings.findViewById(R.id.scr1_row_use_note).performClick();
		Nas.follow(UseNoteActivity.class);

		settings.findViewById(R.id.scr1_row_release_note).performClick();
		UpdateNoteActivity notes = Nas.follow(UpdateNoteActivity.class);
		// The release notes are a page loaded into a WebView, and tapping the close area finishes
		// the screen.
		assertTrue(shadowOf((WebView) notes.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/updateNote.html"));
		notes.findViewById(R.id.frameLayout).performClick();
		assertTrue(notes.isFinishing());
	}
}
