package com.ralrotia.core;

import android.os.Bundle;

/**
 * The result of an account or sign-in action: a Bundle on success, a code and a message otherwise.
 */
public interface SQResultListener {

	/**
	 * For Weibo sign-in the bundle holds access_token and uid.
	 */
	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}
