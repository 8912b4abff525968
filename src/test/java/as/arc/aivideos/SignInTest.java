package as.arc.aivideos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.login_phase.UseNoteActivity;

import com.asustor.ui.GdprActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1–4: the start, the privacy notice, the first-run guide, choosing a NAS and signing in. */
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
		app.getSharedPreferences("GDPR", 0).edit().putBoolean("ShouldShow", false).commit();
		app.getSharedPreferences(CommonClass.get_onstart_message(app, false), 0).edit()
				.putString(CommonClass.get_onstart_message(app, true), "2.4.2").commit();
	}

	@Test
	public void firstStartShowsTheNoticeThenTheGuide() throws Exception {
		LaunchPageActivity launch = Robolectric.buildActivity(LaunchPageActivity.class).setup().get();
		GdprActivity gdpr = Nas.follow(GdprActivity.class);
		gdpr.findViewById(com.asustor.ui.R.id.asustor_gdpr_accept).performClick();
		assertTrue(gdpr.isFinishing());
		shadowOf(launch).receiveResult(new Intent(launch, GdprActivity.class), Activity.RESULT_OK, null);
		Nas.idleFor(2100);
		Nas.follow(UseNoteActivity.class);
	}

	@Test
	public void signInOpensTheMovieLibrary() throws Exception {
		seenBefore();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.buildActivity(LaunchPageActivity.class).setup();
		Nas.idleFor(2100);
		ServerListExtension list = Nas.follow(ServerListExtension.class);
		Nas.addServer(list, Nas.HOST, "admin", "admin");
		MovieActivity movies = Nas.follow(MovieActivity.class);
		Nas.waitUntil(() -> Nas.gridCount(movies.getWindow().getDecorView()) > 0);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		seenBefore();
		ServerListExtension list = Robolectric.buildActivity(ServerListExtension.class,
				new Intent(app, ServerListExtension.class).putExtra("class", MovieActivity.class.getName()))
				.setup().get();
		Nas.addServer(list, Nas.HOST, "admin", "wrong");
		Nas.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, Nas.nextStarted());
	}
}
