/*
 * Tests AccountAdapter, the list of saved accounts shown in a popup. Rows list users from the last
 * to the first, labelled by alias when it is non-empty and by name otherwise. Clicking a name
 * passes the account to the listener in a Bundle and dismisses the popup. Clicking delete drops
 * the account from the list and from the tab-separated account file. Deleting the account that is
 * currently logged in also blanks the stored user preferences and reports a failure code.
 */
package com.ralrotia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotia.bean.UserInfo;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountAdapterTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final PopupWindow popup = new PopupWindow(activity);
	private final FrameLayout parent = new FrameLayout(activity);
	private final List<Object> results = new ArrayList<>();
	/**
	 * Aliases cover three cases, empty, set and null; only a set alias replaces the name.
	 */
	private final List<UserInfo> users = new ArrayList<>(Arrays.asList(new UserInfo("ann", "pa", ""),
			new UserInfo("bob", "pb", "Bobby"), new UserInfo("cy", "pc", null)));
	/**
	 * The listener records each Bundle or "code msg" string, so tests can check what was reported
	 * and in what order.
	 */
	private final AccountAdapter adapter = new AccountAdapter(activity, popup, activity.getLayoutInflater(), users,
			new SQResultListener() {
				public void onSuccess(Bundle bundle) {
					results.add(bundle);
				}

				public void onFailture(int code, String msg) {
					results.add(code + " " + msg);
				}
			});

	private View find(View row, String id) {
		// Views are looked up by resource name, since ids are resolved at run time through
		// Util.getIdByName.
		return row.findViewById(Util.getIdByName(id, "id", activity.getPackageName(), activity));
	}

	private String name(View row) {
		return ((TextView) find(row, "fg_name")).getText().toString();
	}

	@Test
	public void showsTheAccountsNewestFirstByAliasElseName() {
		// Position 0 is the last user; its alias is null, so the name shows.
		View first = adapter.getView(0, null, parent);
		assertEquals("cy", name(first));
		assertEquals("Bobby", name(adapter.getView(1, null, parent)));
		// Reusing the first row as convertView still rebinds it to position 2.
		assertEquals("ann", name(adapter.getView(2, first, parent)));
		// getItem uses the same reversed index: position 2 is element 0 of the list.
		assertSame(users.get(0), adapter.getItem(2));
	}

	@Test
	public void choosingAnAccountHandsItOnAndClosesThePopup() {
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		find(adapter.getView(1, null, parent), "fg_name").performClick();

		Bundle bundle = (Bundle) results.get(0);
		assertEquals("Bobby", bundle.getString("ualias"));
		assertEquals("bob", bundle.getString("uname"));
		assertEquals("pb", bundle.getString("upwd"));
		assertFalse(popup.isShowing());
	}

	@Test
	public void deletingDropsTheAccountAndClearsTheCurrentUser() throws Exception {
		File file = new File(activity.getFilesDir(), AccountTools.ACCOUNT_FILE);
		// One account per line: name, password and alias separated by tabs.
		Files.write(file.toPath(), "ann\tpa\t\nbob\tpb\tBobby\ncy\tpc\t\n".getBytes(StandardCharsets.UTF_8));
		Util.setUsername(activity, "bob");
		Util.setAccountAlias(activity, "Bobby");
		Util.setPassword(activity, "pb");
		Util.setToken(activity, "token");

		// Position 2 is the first account, not the current user: it leaves the file, with no
		// callback, and the current user is kept.
		find(adapter.getView(2, null, parent), "fg_delete").performClick();
		assertTrue(results.isEmpty());
		assertEquals("bob", Util.getUsername(activity));
		assertEquals("bob\tpb\tBobby\ncy\tpc\t\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Deleting the current user reports -1 with its name and sets all four user preferences to
		// empty strings instead of removing them.
		find(adapter.getView(1, null, parent), "fg_delete").performClick();
		assertEquals(Arrays.asList("-1 bob"), results);
		Map<String, String> cleared = new HashMap<>();
		for (String key : new String[] {"username", "alias", "password", "token"}) {
			cleared.put(key, "");
		}
		assertEquals(cleared, activity.getSharedPreferences("user", 0).getAll());
		assertEquals(1, adapter.getCount());
		assertEquals("cy\tpc\t\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
