/*
 * getIdByName resolves a resource id from its name. The other methods store strings in the private
 * user preferences file through save, which commits synchronously, and PersonalUtil writes to the
 * same file.
 */
package com.ralrotia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Resource ids looked up by name, and the stored account and OAuth values.
 */
public class Util {

	private static final String PREFS = "user";

	public static int getIdByName(String name, String type, String packageName, Context context) {
		// getIdentifier returns 0 when no resource matches the name, type and package, so callers
		// must check for 0.
		return context.getResources().getIdentifier(name, type, packageName);
	}

	/**
	 * Package-private so that PersonalUtil can write to the same file.
	 */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void save(Context context, String key, String value) {
		// commit blocks until the write is on disk. A null value removes the key, because
		// putString treats null as a removal.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getUsername(Context context) {
		// An empty string means no username has been saved.
		return prefs(context).getString("username", "");
	}

	public static void setUsername(Context context, String username) {
		save(context, "username", username);
	}

	public static void setAccountAlias(Context context, String alias) {
		save(context, "alias", alias);
	}

	public static void setPassword(Context context, String password) {
		// The password is stored as the given text in the preferences file.
		save(context, "password", password);
	}

	public static void setToken(Context context, String token) {
		save(context, "token", token);
	}

	/**
	 * The four OAuth values are kept under separate keys, each written independently, so a partial
	 * update leaves the older values in place.
	 */
	public static void setOauthAccessToken(Context context, String token) {
		save(context, "oauth_access_token", token);
	}

	public static void setOauthRefreshToken(Context context, String token) {
		save(context, "oauth_refresh_token", token);
	}

	public static void setOauthOpenID(Context context, String openId) {
		save(context, "oauth_openid", openId);
	}

	public static void setOauthNickName(Context context, String nickName) {
		save(context, "oauth_nickname", nickName);
	}
}
