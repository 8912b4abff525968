/*
 * Tests making share links for a title, for chosen files of a title and for a playlist, and then
 * copying, sharing, deleting and editing links, through the app's screens against the NAS started
 * once per class. The class setup adds media and a playlist straight through the NAS API with its
 * own admin session. The tests instead sign in through the app and read results back with link(),
 * which uses the app's session in User.sid. Screens are reached with row(), waitForRow(), pick()
 * and drawer(), and confirm() submits the link form and waits for the dialog that shows the new
 * link.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.asustor.library.login.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 44–45: the share links, and a new link for a title or a playlist. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
		// a second file of "Quiet Film (1999)", so that its link asks which files to share; three
		// titles for links made beforehand; a playlist
		File movies = new File(Nas.media, "Movies");
		// Each name is a copy of the same mp4: the 720p copy gives "Quiet Film" a second file, and
		// the other three become the titles that the second test links beforehand.
		for (String name : new String[]{"Quiet Film (1999) 720p", "Alpha Link (2001)", "Beta Link (2002)", "Gone Link (2003)"})
			Files.copy(new File(movies, "Quiet Film (1999).mp4").toPath(), new File(movies, name + ".mp4").toPath());
		String sid = sid();
		// A rescan of group 1 makes the NAS index the copied files before any titles are looked up
		// below.
		Nas.api("index", "act=scan_src&gp_id=1&sid=" + sid);
		// The playlist name is URL-encoded in the query, and the id the NAS returns is needed to
		// add Big Test Movie to the playlist.
		int pl = new JSONObject(Nas.api("index", "act=add_pl&name=Road%20Trip&sid=" + sid)).getJSONObject("msg").getInt("pl_id");
		Nas.api("index", "act=add_pl_item&pl_id=" + pl + "&m_id=" + movie("Big Test Movie").getInt("m_id") + "&sid=" + sid);
	}

	private static String sid() throws Exception {
		// Each call signs in as admin again and returns a fresh session id, separate from the
		// app's own session.
		return new JSONObject(Nas.api("auth", "act=get_sid&account=admin&password=admin")).getJSONObject("msg").getString("sid");
	}

	private static JSONObject movie(String title) throws Exception {
		JSONArray media = new JSONObject(Nas.api("index", "act=get_m_list&gp_id=1&sid=" + sid())).getJSONObject("msg").getJSONArray("media");
		for (int i = 0; i < media.length(); i++)
			if (title.equals(media.getJSONObject(i).getString("title")))
				return media.getJSONObject(i);
		// A missing title fails the test with the title as its message rather than returning null.
		throw new AssertionError(title);
	}

	/** The links the replacement holds for the signed-in account, by name. */
	private static JSONObject link(String name) throws Exception {
		// This works only after the app has signed in, since User.sid is the app's session. A name
		// with no link gives null, which the delete check relies on.
		JSONArray links = new JSONObject(Nas.api("index", "act=get_sls&sid=" + User.sid)).getJSONObject("msg").getJSONArray("links");
		for (int i = 0; i < links.length(); i++)
			if (name.equals(links.getJSONObject(i).getString("name")))
				return links.getJSONObject(i);
		return null;
	}

	/**
	 * The shown row of a list or grid of the screen whose text view `id` reads `text`; a row out of
	 * sight is scrolled to first (null until it is laid out).
	 */
	private static View row(View view, int id, String text) {
		// A list with an adapter is searched by its items, not by its child views. Each item view
		// is built anew with getView(i, null, list), so items that are off screen can be read too.
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
				if (t != null && text.equals(t.getText().toString())) {
					// A visible match is mapped to its on-screen child by offset: with first
					// visible position 3 and a match at 5, child 2 is returned.
					if (i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition())
						return list.getChildAt(i - list.getFirstVisiblePosition());
					// An item out of sight is scrolled to and null is returned, so a caller
					// polling through waitForRow finds it laid out on a later try.
					list.setSelection(i);
					return null;
				}
			}
		} else if (view instanceof ViewGroup) {
			// Any other group, including a list that has no adapter yet, is searched child by
			// child, depth first.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static View waitForRow(Activity screen, int id, String text) throws Exception {
		// A one-element array lets the lambda store the row it found, because a lambda cannot
		// assign a local variable.
		final View[] found = new View[1];
		Nas.waitUntil(() -> (found[0] = row(screen.getWindow().getDecorView(), id, text)) != null);
		return found[0];
	}

	/** Picks an item of the popup menu the app has just shown (MenuPopupHelper), as the user taps it. */
	private static void pick(int itemId) {
		// Popup menus show their items in a ListView inside the latest popup window. Items are
		// matched by menu id, and the click passes a null view together with the item's position
		// and id.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = list(popup.getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		throw new AssertionError("no such menu item");
	}

	private static ListView list(View view) {
		// The predicate accepts every ListView, so whichever ListView Nas.find returns is the one
		// used.
		return Nas.find(view, ListView.class, l -> true);
	}

	private static void drawer(Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.listView_application);
		list.getAdapter().getView(row, null, list).performClick();
	}

	/** Taps OK on the share-link form and waits for the dialog that shows the link; returns its text. */
	private static String confirm(ShareLinkAddActivity form) throws Exception {
		// Clearing the dialogs first stops a dialog left over from an earlier confirm from
		// satisfying the wait.
		ShadowDialog.reset();
		form.findViewById(R.id.frameLayoutForPopup).performClick();
		Nas.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textview) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview)).getText().toString();
	}

	@Test
	public void newLinksForATitleItsFilesAndAPlaylistAreMadeAndListed() throws Exception {
		MovieActivity movies = Nas.signIn();

		// a title with one file: its link is made at once
		waitForRow(movies, R.id.txt_title, "Big Test Movie").findViewById(R.id.img_more).performClick();
		pick(R.id.sharelink);
		// A title with one file leads straight to the form, and the link's URL and single file id
		// must match what the NAS records.
		String url = confirm(Nas.follow(ShareLinkAddActivity.class));
		JSONObject big = link("Big Test Movie");
		assertEquals(url, big.getString("url"));
		assertEquals(movie("Big Test Movie").getJSONArray("files").getJSONObject(0).getInt("id"), big.getJSONArray("files").getInt(0));

		// a title with two files: the files ticked go into the link
		waitForRow(movies, R.id.txt_title, "Quiet Film").findViewById(R.id.img_more).performClick();
		pick(R.id.sharelink);
		SearchShareLinkFileActivity files = Nas.follow(SearchShareLinkFileActivity.class);
		ListView fileList = (ListView) files.findViewById(R.id.listView);
		// Ticking row 1 of the file picker and going on produces a link that holds two files.
		fileList.performItemClick(fileList.getChildAt(1), 1, 0);
		files.findViewById(R.id.frameLayoutForPopup).performClick();
		confirm(Nas.follow(ShareLinkAddActivity.class));
		assertEquals(2, link("Quiet Film").getJSONArray("files").length());

		// a playlist
		drawer(movies, 7);
		PlayListActivity playlists = Nas.follow(PlayListActivity.class);
		View road = waitForRow(playlists, R.id.txt_title, "Road Trip");
		// The playlist row's more button is tapped only after selected_path[0] has been set.
		Nas.waitUntil(() -> playlists.selected_path[0] != null);
		road.findViewById(R.id.img_more).performClick();
		pick(R.id.sharelink);
		confirm(Nas.follow(ShareLinkAddActivity.class));
		// A playlist link has sl_type 0, while addLink below makes title links with sl_type 1.
		assertEquals(0, link("Road Trip").getInt("sl_type"));

		// the share links screen lists them under their tabs
		drawer(movies, 8);
		ShareLinkActivity links = Nas.follow(ShareLinkActivity.class);
		waitForRow(links, R.id.txt_name, "Quiet Film");
		((TabLayout) links.findViewById(R.id.tabs)).getTabAt(1).select();
		waitForRow(links, R.id.txt_name, "Road Trip");
	}

	private static void addLink(String title, int shareTo, String expiry) throws Exception {
		// Creates a title link straight through the API in the app's session, expiring at noon on
		// the given date.
		Nas.api("index", "act=add_sl&sl_type=1&gp_id=1&m_id=" + movie(title).getInt("m_id") + "&share_to=" + shareTo
				+ "&expiry_date=" + expiry + "&expiry_time=12:00:00&sid=" + User.sid);
	}

	@Test
	public void linksAreCopiedSharedEditedAndDeleted() throws Exception {
		MovieActivity movies = Nas.signIn();
		addLink("Alpha Link", 0, "2030-01-01");
		addLink("Beta Link", 1, "2030-01-01");
		// The date given for "Gone Link" is in the past, so the link is made already expired.
		addLink("Gone Link", 0, "2001-01-01");
		drawer(movies, 8);
		ShareLinkActivity links = Nas.follow(ShareLinkActivity.class);
		String url = link("Alpha Link").getString("url");

		// a link: copy to the clipboard, share as text
		View alpha = waitForRow(links, R.id.txt_name, "Alpha Link");
		alpha.findViewById(R.id.linearLayoutMainTitle).performClick();
		// Tapping a live link opens a dialog. Copy puts the link's URL on the clipboard, and Share
		// starts a chooser whose inner intent carries the URL as EXTRA_TEXT.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) links.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		alpha.findViewById(R.id.linearLayoutMainTitle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share).performClick();
		Intent chooser = Nas.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// an expired link offers neither
		ShadowDialog.reset();
		waitForRow(links, R.id.txt_name, "Gone Link").findViewById(R.id.linearLayoutMainTitle).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// delete, confirmed
		alpha.findViewById(R.id.img_more).performClick();
		pick(R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		Nas.waitUntil(() -> row(links.getWindow().getDecorView(), R.id.txt_name, "Alpha Link") == null);
		assertNull(link("Alpha Link"));

		// edit: the form shows the link as it is; a new expiry date is saved and listed
		waitForRow(links, R.id.txt_name, "Beta Link").findViewById(R.id.img_more).performClick();
		pick(R.id.edit);
		ShareLinkAddActivity form = Nas.follow(ShareLinkAddActivity.class);
		// Beta Link was made with share_to 1, so the form opens with the matching radio button
		// checked.
		assertEquals(R.id.scr1_radio_share_to_1, ((RadioGroup) form.findViewById(R.id.scr1_radio_share_to)).getCheckedRadioButtonId());
		form.findViewById(R.id.scr1_txt_expiry_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 here, so (2031, 0, 2) is 2 January 2031, shown as 2031-01-02.
		picker.updateDate(2031, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView date = (TextView) form.findViewById(R.id.scr1_txt_expiry_date);
		Nas.waitUntil(() -> "2031-01-02".equals(date.getText().toString()));
		confirm(form);
		// The list screen learns of the saved edit only through the result for the form's intent;
		// it then shows the new expiry with the original noon time.
		shadowOf(links).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
		View beta = waitForRow(links, R.id.txt_exp, "Exp:2031-01-02 12:00:00");
		assertEquals("Beta Link", ((TextView) beta.findViewById(R.id.txt_name)).getText().toString());
		// The edit leaves share_to at 1.
		assertEquals(1, link("Beta Link").getInt("share_to"));
	}
}
