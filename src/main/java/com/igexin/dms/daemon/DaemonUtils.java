/*
 * Helper methods for a push daemon: they find the push service class, query the package manager
 * for providers and services, and keep a per-day run counter that limits how often the daemon may
 * run. saveDmState and getDmState share one preference entry that holds "yyyyMMdd,count",
 * encrypted and then Base64-encoded. isDmAvailable reads that count through getDmState and checks
 * it against DmConfig limits and CoreState.lastDmTime, which updateLastDmTime sets from an intent.
 * Each method catches its own errors and logs them, then returns false or null, or leaves state
 * unchanged.
 */
package com.igexin.dms.daemon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.igexin.dms.core.CoreState;
import com.igexin.dms.core.DmConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DaemonUtils {

	private static final String TAG = "GDaemon_" + DaemonUtils.class.getSimpleName();

	public static Class getPushServiceClass(Context context) {
		Class clz = null;
		try {
			// A class name stored under "us" overrides the default. If the class cannot be loaded,
			// the error is logged and null is returned.
			String className= (String) PrefsUtils.get(context, "us", "");
			if (TextUtils.isEmpty(className)) {
				className = "com.igexin.sdk.PushService";
			}
			clz = Class.forName(className);
		} catch (Throwable e) {
			Logger.i(TAG, e.toString());
		}
		return clz;
	}

	public static void updateLastDmTime(Intent intent) {
		try {
			if(intent != null)
			{
				// A missing extra gives 0, so the time since the last run counts from the epoch
				// and the interval check in isDmAvailable passes.
				CoreState.lastDmTime = intent.getLongExtra("last_dm_time",0);
				Logger.i(TAG, "lastDmTime:" + CoreState.lastDmTime);
			}
			
			
		} catch (Throwable e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Checks whether this package declares a provider with the given class name and authority.
	 */
	public static boolean hasProvider(Context context,String providerName,String authority) {
		try {
			if (context == null || TextUtils.isEmpty(providerName) || TextUtils.isEmpty(authority)) {
				return false;
			}
			
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
			if (packageInfo != null && packageInfo.providers != null) {
				for (ProviderInfo provider : packageInfo.providers) {
					// Both the class name and the whole authority string must match exactly. A
					// provider that declares several authorities joined by semicolons matches only
					// if given that full string.
					if (provider.name.equals(providerName) && provider.authority.equals(authority)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
			Logger.i(TAG, e.getMessage());
		}
		return false;
	}
	
	public static boolean canResolveService(Intent intent, Context context) {
		if (intent == null || context == null) {
    		return false;
    	}
		boolean canResolveAction = false;
		try {
			// Flags of 0 apply no filter. The result is true as soon as any matching service is
			// found.
			List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
			if (list != null && list.size() > 0) {
				canResolveAction = true;
			}
		} catch (Throwable e) {
			Logger.i(TAG, e.toString());
		}
		
		return canResolveAction;
	}

	public static boolean isDmAvailable(Context context){
		try {
			boolean isavailable = DmConfig.isAvailable;
		    // Example: with intervalSeconds 60 and a last run 30000 ms ago, 30000 - 60000 is
		    // negative, so withinInterval is true and the method returns false.
		    long elapsedSinceLastDm = System.currentTimeMillis()-CoreState.lastDmTime;
		    // true while the configured interval since the last run has not yet elapsed
		    boolean withinInterval = (elapsedSinceLastDm - (DmConfig.intervalSeconds * 1000)) < 0;
		    
		    String[] dmsState = DaemonUtils.getDmState(context);
		    // If getDmState returned null, this throws and the catch below returns false.
		    int dmTimes = Integer.valueOf(dmsState[1]);
			
			Logger.i(TAG, "isAvailable:" + isavailable + " dmCurrentTime:" + dmTimes + " lastDmTime:" + elapsedSinceLastDm);
			return isavailable && dmTimes < DmConfig.maxTimes && !withinInterval;
		} catch (Exception e) {
			Logger.i(TAG, e.toString());
			return false;
		}
	}

	public static void saveDmState(Context context){
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			String currentDate = simpleDateFormat.format(new Date());
			String[] dmsState = getDmState(context);
			int dmTimes;
			// The count grows only within the same calendar day, taken from the device's default
			// time zone. On a new day it restarts at 0.
			if (currentDate.equals(dmsState[0])) {
				dmTimes = Integer.valueOf(dmsState[1]) + 1;
			} else {
				dmTimes = 0;
			}
			Logger.i(TAG, "dmtimes:" + dmTimes);
			
			// Example: with nothing stored, getDmState yields "<today>,-1", so the first save
			// writes "<today>,0".
			String text = currentDate + "," + dmTimes;
			byte[] encryptedState = CipherUtils.encrypt(text.getBytes("UTF-8"), "STATE_CIPHER_KEY_PLACEHOLDER");
			String encodedState = new String(Base64Utils.encode(encryptedState,Base64.DEFAULT));
			PrefsUtils.put(context, "dms_state", encodedState);
		} catch (Throwable e) {
			Logger.i(TAG, e.toString());
		}
	}

	public static String[] getDmState(Context context){
		try {
			String storedState = (String)PrefsUtils.get(context, "dms_state", "");
			String stateText = null;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			String currentDate = simpleDateFormat.format(new Date());
			if (TextUtils.isEmpty(storedState)) {
				// A count of -1 makes the first saveDmState of the day store 0.
				stateText = currentDate + ",-1";
			}else{
				byte[] encryptedState = Base64Utils.decode(storedState,Base64.DEFAULT);
				stateText = new String(CipherUtils.decrypt(encryptedState,"STATE_CIPHER_KEY_PLACEHOLDER"));
			}
			Logger.i(TAG, "dmsState:" + stateText);
			String[] dmsState = stateText.split(",");
			// A stored date that is not today resets the returned count to "0" but leaves the
			// stored value unchanged.
			if (!currentDate.equals(dmsState[0])) {
				dmsState[1] = "0";
			}
			return dmsState;
		} catch (Throwable e) {
			Logger.i(TAG, e.toString());
			
		}
		return null;
	}

	public static String getAppLabel(Context context) {

		String label = null;
		try {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
			// Any failure, including a label that is not a String, is logged and leaves label
			// null.
			label = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (Throwable e) {
			Logger.i(TAG, e.getMessage());
		}
		return label;
	}
	
	public static String getProcessName(Context context){
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    // Scans the running processes for this process's pid. Returns null when none matches
		    // or when the lookup throws.
		    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
		         if (appProcess.pid == pid) {
		             return appProcess.processName;
		         }
		    }
		} catch (Throwable e) {
			Logger.i(TAG, e.getMessage());
		}
	    return null;	    
	}
}
