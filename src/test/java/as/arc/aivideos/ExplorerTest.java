package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20–21: the media explorer (NAS shares, folders and files) and the dock. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

	@BeforeClass
	public static void nas() throws Exception {
		Nas.start();
	}

	static ViewGroup rowsOf(Activity folder) {
		return folder.findViewById(R.id.linearLayoutContent);
	}

	static List<String> rows(Activity folder) {
		List<String> out = new ArrayList<>();
		ViewGroup rows = rowsOf(folder);
		for (int i = 0; i < rows.getChildCount(); i++)
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
		return out;
	}

	static View row(Activity folder, String name) {
		return rowsOf(folder).getChildAt(rows(folder).indexOf(name));
	}

	static void open(Activity folder, String name, String first) throws Exception {
		row(folder, name).findViewById(R.id.linearLayoutLeft).performClick();
		Nas.waitUntil(() -> rows(folder).size() > 0 && rows(folder).get(0).equals(first));
	}

	static PopupMenu menu(Activity folder, String name) {
		row(folder, name).findViewById(R.id.frameLayoutRight).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	static void pick(PopupMenu popup, int item) {
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	@Test
	public void explorerBrowsesSharesSearchesAndActsOnFiles() throws Exception {
		ListView drawer = Nas.signIn().findViewById(R.id.listView_application);
		drawer.getAdapter().getView(11, null, drawer).performClick();
		FolderActivity folder = Nas.follow(FolderActivity.class);
		Nas.waitUntil(() -> rows(folder).size() == 1);
		assertEquals(Arrays.asList("Media"), rows(folder));
		open(folder, "Media", "Home Videos");
		assertEquals(Arrays.asList("Home Videos", "Movies", "Recordings", "TV Shows"), rows(folder));
		open(folder, "Movies", "Big Test Movie (2010).mp4");
		System.out.println("DBG " + rows(folder));
	}
}
