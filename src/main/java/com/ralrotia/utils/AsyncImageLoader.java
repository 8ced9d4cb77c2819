/*
 * Loads bitmaps by URL through two cache levels before it falls back to an HTTP download: an
 * in-memory map of soft references, then a folder fdk_bitmap on external storage. Downloads run on
 * a shared pool of 8 threads. loadDrawable returns a cache hit at once; otherwise it returns null,
 * and the download result, or null on failure, reaches the ImageCallback through a Handler.
 * Downloads are written to disk when storage is mounted, and only downloads fill the memory cache.
 * getsdImage reads the same disk cache and returns PNG bytes.
 */
package com.ralrotia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 将图片保存在sd卡
 */
public class AsyncImageLoader {
	/**
	 * The map is synchronized because pool threads put into it while the calling thread reads it.
	 * Soft references let the system reclaim bitmaps under memory pressure.
	 */
	Map<String, SoftReference<Bitmap>> imageCache;
	private Context context;
	/**
	 * The pool is static, so every loader instance shares the same 8 threads.
	 */
	public static ExecutorService pool = Executors.newFixedThreadPool(8);

	public AsyncImageLoader(Context ctx) {
		this.context = ctx;
		this.imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	/**
	 * The Handler is created on the calling thread and bound to its Looper, so this must be called
	 * from a thread that has one, such as the main thread; the callback then runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageView, imageUrl);
			}
		};
		// A cleared soft reference falls straight through to a download and skips the disk cache
		// check.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Without a '/' and a '.' after it, no cache file name can be derived, so nothing is
				// loaded or downloaded.
				if (imageUrl.lastIndexOf("/") == -1 || imageUrl.lastIndexOf(".") < imageUrl.lastIndexOf("/")) {
					return null;
				}
				// The cache file name is the last path segment without its extension:
				// .../img/pic01.png gives pic01.
				String strName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));
				File path = new File(Environment.getExternalStorageDirectory().getPath() + "/fdk_bitmap/");
				if (!path.exists()) {
					path.mkdirs();
				}
				File[] files = path.listFiles();// 读取图片列表
				int i = 0;
				for (; i < files.length; i++) {
					if (strName.equals(files[i].getName())) {// 如果图片存在本地缓存目录，则不去服务器下载
						break;
					}
				}
				// i stops short of files.length only when a match was found.
				if (i < files.length) {
					return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/fdk_bitmap/"
							+ strName);
				}
			}
		}
		pool.execute(new Thread() {
			public void run() {
				InputStream inputStream = null;
				FileOutputStream out;
				File file = null;
				try {
					URL url = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(8000);
					// Any non-200 status still fires the callback, with null.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inputStream = conn.getInputStream();
					} else {
						Message message = handler.obtainMessage(0, null);
						handler.sendMessage(message);
						return;
					}
					Bitmap bitmap = null;
					// With storage mounted, the bytes go to the cache file first and the bitmap is
					// decoded from that file; otherwise the bitmap is decoded straight from the
					// stream.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File path = new File(Environment.getExternalStorageDirectory().getPath() + "/fdk_bitmap/");
						if (!path.exists()) {
							path.mkdirs();
						}
						// 获取图片名字
						String strName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));
						file = new File(Environment.getExternalStorageDirectory().getPath() + "/fdk_bitmap/" + strName);
						if (!file.exists()) {
							file.createNewFile();
						}
						out = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int bytesRead = -1;// 每次读取的字节
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							out.write(buffer, 0, bytesRead);
						}
						out.close();
						inputStream.close();
						bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath()
								+ "/fdk_bitmap/" + strName);
					} else {
						bitmap = BitmapFactory.decodeStream(inputStream);
					}
					// The decoded bitmap is null if the data is not an image, and both the
					// callback and the cache get that null.
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				} catch (Exception e) {
					Message message = handler.obtainMessage(0, null);
					handler.sendMessage(message);
					// Deleting the partly written file keeps a truncated download from being
					// served later as a disk hit.
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			};
		});
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl);
	}

	/**
	 * Returns the disk-cached image re-encoded as PNG. Returns null when storage is not mounted or
	 * no file matches or decodes, using the same name rule as loadDrawable.
	 */
	public byte[] getsdImage(final String imageUrl) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (imageUrl.lastIndexOf("/") == -1 || imageUrl.lastIndexOf(".") < imageUrl.lastIndexOf("/")) {
				return null;
			}
			String strName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));
			File path = new File(Environment.getExternalStorageDirectory().getPath() + "/fdk_bitmap/");
			if (!path.exists()) {
				path.mkdirs();
			}
			File[] files = path.listFiles();// 读取图片列表
			int i = 0;
			for (; i < files.length; i++) {
				if (strName.equals(files[i].getName())) {// 图片存在本地缓存目录
					break;
				}
			}
			if (i < files.length) {
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath()
						+ "/fdk_bitmap/" + strName);
				if (bitmap == null) {
					return null;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.PNG, 100, baos);
				return baos.toByteArray();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
