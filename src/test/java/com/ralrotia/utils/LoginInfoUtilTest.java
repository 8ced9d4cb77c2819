/*
 * Tests how LoginInfoUtil copies server JSON into preferences. checkUrlToPopwindow turns each
 * float-view entry on or off from its URL and sets the float switch. checkTimeToPopwindow compares
 * each entry's time with the stored one to decide whether its tip shows. The other methods store
 * personal and OAuth values in the "user" preferences. Flags are read back from float_view as one
 * character per entry, so a whole set is checked as one string.
 */
package com.ralrotia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrotia.floatView.FloatViewUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoUtilTest {

	/**
	 * Order of the five float-view entries; stored() builds its strings in this order.
	 */
	private static final String[] ENTRIES = {"uurl", "curl", "burl", "gurl", "surl"};
	/**
	 * The time keys map to entries ru to uurl, rc to curl, rb to burl, rg to gurl and rs to surl,
	 * so the stored times read 12534 in ENTRIES order.
	 */
	private static final String TIMES = "{'ru':'1','rc':'2','rg':'3','rs':'4','rb':'5'}";

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences floatView = context.getSharedPreferences("float_view", 0);

	/** One character per entry, in ENTRIES order: the stored flag, or the stored time. */
	private String stored(String suffix) {
		StringBuilder s = new StringBuilder();
		for (String entry : ENTRIES) {
			// Times are stored as strings and flags as booleans, hence the two kinds of read.
			s.append(suffix.equals("_time") ? floatView.getString(entry + suffix, "")
					: floatView.getBoolean(entry + suffix, false) ? "1" : "0");
		}
		return s.toString();
	}

	private void setAll(String suffix, boolean value) {
		for (String entry : ENTRIES) {
			floatView.edit().putBoolean(entry + suffix, value).commit();
		}
	}

	@Test
	public void urlsTurnTheirEntriesOnOrOffAndLeaveMissingOnes() throws Exception {
		setAll("_tip", true);
		FloatViewUtil.setCurlEnabled(context, true);

		// uurl and surl are non-empty and turn on; curl is empty and turns off, and being on
		// before, loses its tip. burl was already off and gurl is absent, so their tips stay.
		// Switch "0" turns the float switch off.
		LoginInfoUtil.checkUrlToPopwindow("{'uurl':'http://u.example','curl':'','burl':null,"
				+ "'surl':'http://s.example','switch':'0'}", context);
		assertEquals("10001", stored("_enabled"));
		assertEquals("10111", stored("_tip"));
		assertFalse(floatView.getBoolean("float_switch", true));
		assertEquals("http://s.example", context.getSharedPreferences("config", 0).getString("surl", null));

		// An empty switch value turns the float switch on; with no URLs given, the enabled flags
		// stay as they were.
		LoginInfoUtil.checkUrlToPopwindow("{'switch':''}", context);
		assertTrue(floatView.getBoolean("float_switch", false));
		assertEquals("10001", stored("_enabled"));
	}

	@Test
	public void aTimeShowsItsTipWhenNewOrUnreadAndZeroHidesIt() throws Exception {
		// Every tip starts marked read, so only a new time can show one.
		setAll("_tip_read", true);

		// Each time differs from the empty stored one, so every tip shows, its read mark is
		// cleared and the time is stored.
		LoginInfoUtil.checkTimeToPopwindow(TIMES, context);
		assertEquals("11111", stored("_tip"));
		assertEquals("00000", stored("_tip_read"));
		assertEquals("12534", stored("_time"));

		// A time of zero hides each tip and is not stored as a time.
		LoginInfoUtil.checkTimeToPopwindow("{'ru':'0','rc':'0','rg':'0','rs':'0','rb':'0'}", context);
		assertEquals("00000", stored("_tip"));
		assertEquals("12534", stored("_time"));

		// Times equal to the stored ones still show their tips while they are unread.
		LoginInfoUtil.checkTimeToPopwindow(TIMES, context);
		assertEquals("11111", stored("_tip"));

		// The same times, now marked read, leave the tips hidden.
		setAll("_tip_read", true);
		LoginInfoUtil.checkTimeToPopwindow(TIMES, context);
		assertEquals("00000", stored("_tip"));

		try {
			// The missing rb key makes the call throw, and no tip or time has changed, so nothing
			// is written before every key is read.
			LoginInfoUtil.checkTimeToPopwindow("{'ru':'7','rc':'7','rg':'7','rs':'7'}", context);
			fail();
		} catch (JSONException expected) {
			assertEquals("00000", stored("_tip"));
			assertEquals("12534", stored("_time"));
		}
	}

	@Test
	public void personalAndOauthValuesAreStored() throws Exception {
		// After checkPersonalName this pay code reads as an empty string, as the expected map
		// shows.
		PersonalUtil.setPersonalPayCode(context, "old");

		LoginInfoUtil.checkPersonalName("{'code':'c1','url':'http://p.example','durl':'http://d.example'}", context);
		String ext = new JSONObject().put("access_token", "a").put("refresh_token", "r").put("openid", "o").toString();
		// ext holds a JSON string that is parsed for the three tokens; a later "{}" without ext
		// leaves them in place.
		LoginInfoUtil.setWeChatToken(new JSONObject().put("ext", ext).toString(), context);
		LoginInfoUtil.setWeChatToken("{}", context);
		LoginInfoUtil.setOauthNickName("{'pnick':'nick'}", context);

		Map<String, String> expected = new HashMap<>();
		String[] pairs = {"personal_code", "c1", "personal_url", "http://p.example", "personal_durl",
				"http://d.example", "personal_pay_code", "", "oauth_access_token", "a", "oauth_refresh_token", "r",
				"oauth_openid", "o", "oauth_nickname", "nick"};
		for (int i = 0; i < pairs.length; i += 2) {
			expected.put(pairs[i], pairs[i + 1]);
		}
		// The whole "user" preference file must equal these eight keys, so nothing else is written
		// there.
		assertEquals(expected, context.getSharedPreferences("user", 0).getAll());
	}
}
