package as.arc.aivideos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import as.arc.aivideos.item.MovieItem;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25–27: a title's detail, a TV show's page, a file's technical info. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		// The movie gets a backdrop picture, and the NAS's library is rescanned to find it.
		File movies = new File(Nas.media, "Movies");
		Files.copy(new File(movies, "Big Test Movie (2010).png").toPath(),
				new File(movies, "Big Test Movie (2010)-backdrop.png").toPath());
		assertEquals(200, asAdmin("index", "act=scan_src&gp_id=1").getInt("ret"));
	}

	/**
	 * Waits for the app to start the screen and shows it with its first frame laid out before the
	 * NAS's first reply is handled, as on a phone (screens with pages fill them from that reply).
	 */
	static <T extends Activity> T followDrawn(Class<T> screen) throws Exception {
		Intent[] started = new Intent[1];
		Nas.waitUntil(() -> {
			Intent next = Nas.nextStarted();
			while (next != null && !next.getComponent().getClassName().equals(screen.getName()))
				next = Nas.nextStarted();
			return (started[0] = next) != null;
		});
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T shown = Nas.launch(screen, started[0]);
		View decor = shown.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : held)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		return shown;
	}

	/** A request straight to the NAS replacement (setup and checks, not the app's). */
	static JSONObject api(String url, String form) throws Exception {
		return new JSONObject(Nas.api(url, form));
	}

	/** The same, in a session of its own of the account the tests sign in with. */
	static JSONObject asAdmin(String url, String form) throws Exception {
		String sid = api("auth", "act=get_sid&account=admin&password=admin").getJSONObject("msg").getString("sid");
		return api(url, form + "&sid=" + sid);
	}

	/** Taps the poster of the title in a library screen's grids, as the user does. */
	static void tapPoster(View screen, String title) throws Exception {
		Nas.waitUntil(() -> findGrid(screen, title) != null);
		GridView grid = findGrid(screen, title);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (title.equals(((MovieItem) grid.getAdapter().getItem(i)).title)) {
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.img_poster).performClick();
				return;
			}
	}

	static GridView findGrid(View view, String title) {
		if (view instanceof GridView && ((GridView) view).getAdapter() != null)
			for (int i = 0; i < ((GridView) view).getAdapter().getCount(); i++)
				if (title.equals(((MovieItem) ((GridView) view).getAdapter().getItem(i)).title))
					return (GridView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView g = findGrid(((ViewGroup) view).getChildAt(i), title);
				if (g != null)
					return g;
			}
		return null;
	}

	/** Signs in and opens the title's detail from the movie library. */
	static VideoIndexDetialActivity movieDetail(String title) throws Exception {
		MovieActivity movies = Nas.signIn();
		tapPoster(movies.getWindow().getDecorView(), title);
		VideoIndexDetialActivity detail = Nas.follow(VideoIndexDetialActivity.class);
		TextView shown = detail.findViewById(R.id.txtTitle);
		Nas.waitUntil(() -> shown.getText().length() > 0);
		return detail;
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void movieDetailShowsTheTitleAndKeepsTheFavourite() throws Exception {
		VideoIndexDetialActivity detail = movieDetail("Big Test Movie");
		View v = detail.getWindow().getDecorView();
		assertEquals("2010-05-14", text(v, R.id.txtYear));
		assertEquals("8", text(v, R.id.txtRating));
		assertEquals("01:30:00", text(v, R.id.txtVideoLength));
		assertEquals("A tiny movie made for testing the app.", text(v, R.id.txtDescription));
		assertEquals("Director:Cleo Director,", text(v, R.id.txtDirector));
		assertEquals("Writer:Dan Writer,", text(v, R.id.txtWriter));
		assertEquals("Genre:Drama,Adventure,", text(v, R.id.txtGenre));
		View backdrop = detail.findViewById(R.id.linearLayout_backdrop);
		Nas.waitUntil(() -> backdrop.getBackground() instanceof BitmapDrawable);
		assertEquals(50, backdrop.getBackground().getAlpha());

		ImageView heart = detail.findViewById(R.id.img_favorite);
		assertEquals(R.drawable.action_bar_favorite_non, icon(heart));
		heart.performClick();
		Nas.waitUntil(() -> icon(heart) == R.drawable.action_bar_favorite_add);
		// The NAS keeps it: the detail opened again shows the heart on, and a tap takes it off.
		VideoIndexDetialActivity again = Nas.launch(VideoIndexDetialActivity.class, detail.getIntent());
		ImageView heart2 = again.findViewById(R.id.img_favorite);
		Nas.waitUntil(() -> text(again.getWindow().getDecorView(), R.id.txtTitle).length() > 0);
		assertEquals(R.drawable.action_bar_favorite_add, icon(heart2));
		heart2.performClick();
		Nas.waitUntil(() -> icon(heart2) == R.drawable.action_bar_favorite_non);
		assertEquals(0, asAdmin("index", "act=get_favor&m_type=0").getJSONObject("msg").getInt("total"));

		// Job 27: the file's technical info from the detail's button.
		detail.findViewById(R.id.frame_VideoDetial).performClick();
		VideoDetailActivity info = followDrawn(VideoDetailActivity.class);
		ViewPager pager = info.findViewById(R.id.viewpager);
		Nas.waitUntil(() -> pager.getChildCount() == 3
				&& text(pager.getChildAt(0), R.id.textView).startsWith("Files"));
		assertTrue(text(pager.getChildAt(0), R.id.textView).contains("Size: 496 B"));
		assertTrue(text(pager.getChildAt(0), R.id.textView).contains("Length: 01:30:00"));
		assertTrue(text(pager.getChildAt(0), R.id.textView).endsWith("Subtitle: Big Test Movie (2010).en.srt"));
		assertTrue(text(pager.getChildAt(1), R.id.textView).contains("Resolution:1920x1080"));
		assertTrue(text(pager.getChildAt(1), R.id.textView).endsWith("720p,480p,360p,240p"));
		assertTrue(text(pager.getChildAt(2), R.id.textView).contains("Sample rate: 48000"));
	}

	@Test
	public void tvShowPageListsTheSeasonsAndOpensAnEpisode() throws Exception {
		MovieActivity movies = Nas.signIn();
		ListView drawer = movies.findViewById(R.id.listView_application);
		drawer.getAdapter().getView(3, null, drawer).performClick();
		TVSeriesActivity shows = Nas.follow(TVSeriesActivity.class);
		tapPoster(shows.getWindow().getDecorView(), "Sample Show");
		TVSeriesListActivity show = followDrawn(TVSeriesListActivity.class);
		View v = show.getWindow().getDecorView();
		Nas.waitUntil(() -> "Sample Show".equals(text(v, R.id.txtTitle)));
		assertEquals("2015-01-01", text(v, R.id.txtYear));

		((TabLayout) show.findViewById(R.id.tabs)).getTabAt(1).select();
		ListView episodes = show.findViewById(R.id.listview_episodes);
		Nas.waitUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 5);
		String rows = "";
		for (int i = 0; i < episodes.getAdapter().getCount(); i++)
			rows += text(episodes.getAdapter().getView(i, null, episodes), R.id.textView) + "|";
		assertEquals("Season : 1|Pilot|Episode 2|Season : 2|Episode 1|", rows);

		// An episode opens its own detail; its menu's play opens the play settings for its file.
		episodes.getAdapter().getView(1, null, episodes).findViewById(R.id.textView).performClick();
		VideoIndexDetialActivity episode = Nas.follow(VideoIndexDetialActivity.class);
		Nas.waitUntil(() -> "Pilot".equals(text(episode.getWindow().getDecorView(), R.id.txtTitle)));
		episodes.getAdapter().getView(4, null, episodes).findViewById(R.id.imageView).performClick();
		tapMenu(R.id.play);
		Intent play = Nas.nextStarted();
		assertEquals(PlayerPreviewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("/volume1/Media/TV Shows/Sample Show (2015)/Season 2/Sample Show S02E01.mp4",
				play.getStringArrayExtra("physical_path")[0]);

		// The show's heart marks the show itself as a favourite.
		ImageView heart = show.findViewById(R.id.img_favorite);
		heart.performClick();
		Nas.waitUntil(() -> icon(heart) == R.drawable.action_bar_favorite_add);
		assertEquals("Sample Show", asAdmin("index", "act=get_favor&m_type=1").getJSONObject("msg")
				.getJSONArray("favor").getJSONObject(0).getString("title"));
	}

	/** Taps the item of the popup menu the app has just shown. */
	static void tapMenu(int id) {
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id)
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
	}
}
