package as.arc.aivideos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.widget.TextView;

import as.arc.aivideos.mediaStation.ServiceGetEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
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
			while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null && next.requestCode < 0) {
			}
			started[0] = next;
			return next != null;
		});
		return started[0];
	}

	@Test
	public void playOnThePhone() throws Exception {
		long t0=System.currentTimeMillis();
		PackageInfo mx = new PackageInfo();
		System.out.println("T "+(System.currentTimeMillis()-t0)+" PackageInfo mx = new PackageInfo();");
		mx.packageName = "com.mxtech.videoplayer.ad";
		System.out.println("T "+(System.currentTimeMillis()-t0)+" mx.packageName = 'com.mxtech.videoplayer");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
		System.out.println("T "+(System.currentTimeMillis()-t0)+" shadowOf(RuntimeEnvironment.getApplicati");
		MovieActivity movies = Nas.signIn();
		System.out.println("T "+(System.currentTimeMillis()-t0)+" MovieActivity movies = Nas.signIn();");
		bindEvents();
		System.out.println("T "+(System.currentTimeMillis()-t0)+" bindEvents();");
		DetailTest.tapPoster(movies.getWindow().getDecorView(), "Big Test Movie");
		System.out.println("T "+(System.currentTimeMillis()-t0)+" DetailTest.tapPoster(movies.getWindow().");
		VideoIndexDetialActivity detail = Nas.follow(VideoIndexDetialActivity.class);
		System.out.println("T "+(System.currentTimeMillis()-t0)+" VideoIndexDetialActivity detail = Nas.fo");
		TextView title = detail.findViewById(R.id.txtTitle);
		System.out.println("T "+(System.currentTimeMillis()-t0)+" TextView title = detail.findViewById(R.i");
		Nas.waitUntil(() -> title.getText().length() > 0);
		System.out.println("T "+(System.currentTimeMillis()-t0)+" Nas.waitUntil(() -> title.getText().leng");
		detail.findViewById(R.id.img_main_poster).performClick();
		System.out.println("T "+(System.currentTimeMillis()-t0)+" detail.findViewById(R.id.img_main_poster");
		PlayerPreviewActivity preview = Nas.follow(PlayerPreviewActivity.class);
		System.out.println("T "+(System.currentTimeMillis()-t0)+" PlayerPreviewActivity preview = Nas.foll");
		Nas.idleFor(3000);
		System.out.println("T "+(System.currentTimeMillis()-t0)+" Nas.idleFor(3000);");
		preview.findViewById(R.id.btn_play).performClick();
		System.out.println("T "+(System.currentTimeMillis()-t0)+" preview.findViewById(R.id.btn_play).perf");
		ShadowActivity.IntentForResult play = player(preview);
		System.out.println("T "+(System.currentTimeMillis()-t0)+" ShadowActivity.IntentForResult play = pl");
		System.out.println("PLAY " + play.requestCode + " " + play.intent + " " + play.intent.getExtras());
		System.out.println("T "+(System.currentTimeMillis()-t0)+" System.out.println('PLAY ' + play.reques");
	}
}
