/*
 * Finds the channel string built into the installed APK. It scans the package's zip entries for
 * the first META-INF name that begins with the given key, splits that name on dashes and joins
 * parts three to five. Any failure yields an empty string.
 */
package com.belvazo.bugless.channel;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
	
	/**
	 * 获取渠道号：取APK中 META-INF/ 下以 channelkey 开头的文件名，按 "-" 拆分后拼接第3~5段
	 */
	public static String getChannel(Context context,String channelkey){
			Log.i("ChannelUtil", "getChannelFromApk channelKey = "+channelkey);
			String sourceDir = context.getApplicationInfo().sourceDir;
			String key = "META-INF/"+channelkey;
			String ret = "";
			ZipFile zipfile = null;
			try {
			    zipfile = new ZipFile(sourceDir);
			    Enumeration<?> entries = zipfile.entries();
			    while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// The first matching entry wins, in the order the zip lists its entries.
				if (entryName.startsWith(key)) {
				    ret = entryName;
				    break;
				}
			    }
			} catch (IOException e) {
				Log.i("ChannelUtil", "getChannelFromApk IOException = "+e.toString());
			    e.printStackTrace();
			} finally {
			    if (zipfile != null) {
				try {
				    zipfile.close();
				} catch (IOException e) {
				    e.printStackTrace();
				}
			    }
			}
			String[] table = ret.split("-");
			if (table.length > 0) {
                for (int i = 0; i < table.length; i++) {
                	Log.i("ChannelUtil", "table = " + table[i]);
                }
            }
			String channel = "";
			try {
				// Example: entry META-INF/ch-a-b-c-d splits into five parts and gives b-c-d. Fewer
				// than five parts, or no match at all, throws here and leaves the empty string.
				channel =table[2]+"-"+table[3]+"-"+table[4];
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("ChannelUtil", "getChannelFromApk channel = "+channel);
			return channel;
		
	}

	
	

}
