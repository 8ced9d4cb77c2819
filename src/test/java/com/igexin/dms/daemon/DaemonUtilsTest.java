/*
 * Exercises DaemonUtils under Robolectric: the service class read from the "us" preference, the
 * per-day counter kept encrypted in the dms_state preference, the availability check, and
 * package-manager and activity-manager lookups. The availability check combines three inputs: the
 * DmConfig switch, the daily limit DmConfig.maxTimes, and the interval since CoreState.lastDmTime.
 * Those static fields outlive a single test, so they are restored after each one. Tests plant or
 * read raw state through storeState and CipherUtils with KEY, so they can check the stored form
 * and not just what getDmState reports.
 */
package com.igexin.dms.daemon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.igexin.dms.core.CoreState;
import com.igexin.dms.core.DmConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DaemonUtilsTest {

	/**
	 * Must be the key DaemonUtils encrypts with, since the tests write state with it and decrypt
	 * DaemonUtils' stored state with it.
	 */
	private static final String KEY = "STATE_CIPHER_KEY_PLACEHOLDER";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same yyyyMMdd form as the day field of the state, so it can be compared with getDmState
	 * output.
	 */
	private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/**
	 * Static fields are shared by every test in the run; putting back the switch and the limit of
	 * 5 keeps one test's settings out of the next.
	 */
	@After
	public void resetStatics() {
		CoreState.lastDmTime = 0;
		DmConfig.isAvailable = true;
		DmConfig.maxTimes = 5;
	}

	private void storeState(String text) throws Exception {
		// Builds the stored form: UTF-8 bytes, encrypted with KEY, then Base64 with flags 0, so a
		// test can plant any day and count.
		PrefsUtils.put(app, "dms_state", new String(Base64Utils.encode(CipherUtils.encrypt(text.getBytes("UTF-8"), KEY), 0)));
	}

	@Test
	public void pushServiceClassComesFromTheUsPreference() {
		PrefsUtils.put(app, "us", DaemonUtils.class.getName());
		assertEquals(DaemonUtils.class, DaemonUtils.getPushServiceClass(app));

		// the default com.igexin.sdk.PushService is not on this class path
		PrefsUtils.put(app, "us", "");
		// A class name that cannot be loaded yields null rather than a thrown exception.
		assertNull(DaemonUtils.getPushServiceClass(app));
	}

	@Test
	public void saveDmStateStoresTheDaysCountEncrypted() throws Exception {
		// With nothing stored, the state reads as today with count -1, so the first save brings it
		// to 0.
		assertArrayEquals(new String[] {today, "-1"}, DaemonUtils.getDmState(app));

		DaemonUtils.saveDmState(app);
		assertArrayEquals(new String[] {today, "0"}, DaemonUtils.getDmState(app));
		// A second save on the same day raises the count from 0 to 1.
		DaemonUtils.saveDmState(app);

		String stored = (String) PrefsUtils.get(app, "dms_state", "");
		// The stored value is ciphertext, so the plain date must not appear in it.
		assertFalse(stored.contains(today));
		assertEquals(today + ",1", new String(CipherUtils.decrypt(Base64Utils.decode(stored, 0), KEY), "UTF-8"));
	}

	@Test
	public void anEarlierDayCountsZeroAndAnUnreadableStateIsNull() throws Exception {
		storeState("20000101,4");
		// A stored day other than today reads back with count 0 instead of the stored 4.
		assertArrayEquals(new String[] {"20000101", "0"}, DaemonUtils.getDmState(app));
		DaemonUtils.saveDmState(app);
		// Saving on a new day restarts at today with 0; the stale count is not carried on.
		assertArrayEquals(new String[] {today, "0"}, DaemonUtils.getDmState(app));

		// Valid Base64 that does not decrypt under KEY makes getDmState return null, and
		// availability is then refused.
		PrefsUtils.put(app, "dms_state", "bm90IGVuY3J5cHRlZA==");
		assertNull(DaemonUtils.getDmState(app));
		assertFalse(DaemonUtils.isDmAvailable(app));
	}

	@Test
	public void dmIsAvailableOnlyWhenSwitchedOnUnderMaxTimesAndPastTheInterval() throws Exception {
		// updateLastDmTime copies the intent's last_dm_time extra into CoreState.lastDmTime; 1234
		// ms after the epoch is long past, so the interval check passes.
		DaemonUtils.updateLastDmTime(new Intent().putExtra("last_dm_time", 1234L));
		assertEquals(1234L, CoreState.lastDmTime);
		assertTrue(DaemonUtils.isDmAvailable(app));

		DmConfig.isAvailable = false;
		assertFalse(DaemonUtils.isDmAvailable(app));
		DmConfig.isAvailable = true;

		// A count equal to maxTimes (5 today) blocks; one below it (4) still allows.
		storeState(today + "," + DmConfig.maxTimes);
		assertFalse(DaemonUtils.isDmAvailable(app));
		storeState(today + "," + (DmConfig.maxTimes - 1));
		assertTrue(DaemonUtils.isDmAvailable(app));

		// A last time of now falls inside the interval, so availability is refused even though the
		// count is under the limit.
		DaemonUtils.updateLastDmTime(new Intent().putExtra("last_dm_time", System.currentTimeMillis()));
		assertFalse(DaemonUtils.isDmAvailable(app));
	}

	@Test
	public void packageAndProcessQueriesFindWhatIsThereAndNothingElse() {
		ProviderInfo provider = new ProviderInfo();
		provider.packageName = app.getPackageName();
		provider.name = "com.igexin.sdk.PushProvider";
		provider.authority = "downloads." + app.getPackageName();
		// The provider is registered under this package, so hasProvider must match both name and
		// authority; the same name with another authority must not match.
		shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
		assertTrue(DaemonUtils.hasProvider(app, provider.name, provider.authority));
		assertFalse(DaemonUtils.hasProvider(app, provider.name, "other." + app.getPackageName()));

		ComponentName service = new ComponentName(app, "com.igexin.sdk.PushService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		// True for an explicit component known to the package manager, false for an action nothing
		// handles.
		assertTrue(DaemonUtils.canResolveService(new Intent().setComponent(service), app));
		assertFalse(DaemonUtils.canResolveService(new Intent("no.such.ACTION"), app));

		// getAppLabel reads the label from the package's application info; an unknown package name
		// gives null instead of throwing.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.nonLocalizedLabel = "Belvazo";
		assertEquals("Belvazo", DaemonUtils.getAppLabel(app));
		Context otherPackage = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "no.such.pkg";
			}
		};
		assertNull(DaemonUtils.getAppLabel(otherPackage));

		// With Robolectric's default process list, the current process is named after the package;
		// an empty list gives null.
		assertEquals(app.getPackageName(), DaemonUtils.getProcessName(app));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		assertNull(DaemonUtils.getProcessName(app));
	}
}
