package com.ralrotia.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The saved accounts file, in the app's files directory: one account a line,
 * "name\tpassword\talias".
 */
public class AccountTools {

	public static final String ACCOUNT_FILE = "accounts.txt";

	/**
	 * Rewrites the file without the lines of that account name.
	 */
	public static void delAccountFromFile(Context context, String uname) {
		File file = new File(context.getFilesDir(), ACCOUNT_FILE);
		// No file means no saved accounts, so there is nothing to remove.
		if (!file.exists()) {
			return;
		}
		try {
			StringBuilder kept = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// With -1, split keeps trailing empty fields. The name is field 0; a line without
				// tabs is compared whole.
				if (!line.split("\t", -1)[0].equals(uname)) {
					// Every kept line ends with \n, even if the last line had none.
					kept.append(line).append('\n');
				}
			}
			reader.close();
			// Opening the stream truncates the file before the kept lines are written.
			OutputStream out = new FileOutputStream(file);
			out.write(kept.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.w("AccountTools", "cannot rewrite " + file, e);
		}
	}
}
