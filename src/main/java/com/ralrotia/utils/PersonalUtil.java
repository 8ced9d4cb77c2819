/*
 * Saves the personal centre's code, URL, durl and pay code as strings in Util's user preferences
 * file. Each value has its own key and is committed at once through Util.save.
 */
package com.ralrotia.utils;

import android.content.Context;

/**
 * The stored personal centre values.
 */
public class PersonalUtil {

	public static void setPersonalCode(Context context, String code) {
		Util.save(context, "personal_code", code);
	}

	public static void setPersonalUrl(Context context, String url) {
		Util.save(context, "personal_url", url);
	}

	public static void setPersonalDurl(Context context, String durl) {
		Util.save(context, "personal_durl", durl);
	}

	public static void setPersonalPayCode(Context context, String payCode) {
		Util.save(context, "personal_pay_code", payCode);
	}
}
