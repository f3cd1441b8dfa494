package com.oblevel.credit.credit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Loads pictures through a cache folder under the app's cache directory.
 */
public class Bitmapload {
	private File folder;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface BitmapCallback {
		public void callback(String url, Bitmap bitmap);
	}

	public Bitmapload(Context context, String folder) {
		this.folder = new File(context.getCacheDir(), folder);
	}

	/**
	 * Returns the picture cached for url, or def. The url is fetched on a new thread and cached,
	 * and callback gets the picture on the UI thread, or null when it cannot be had.
	 */
	public Bitmap loadBitmap(final String url, Bitmap def, final BitmapCallback callback) {
		Bitmap cached = url == null ? null : BitmapFactory.decodeFile(file(url).getPath());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(url, bitmap);
					}
				});
			}
		}).start();
		return cached != null ? cached : def;
	}

	private File file(String url) {
		return new File(folder, MD5Util.md5(url));
	}

	private Bitmap fetch(String url) {
		if (url == null) {
			return null;
		}
		try {
			byte[] bytes = IOUtils.toByteArray(new URL(url));
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap != null) {
				FileUtils.writeByteArrayToFile(file(url), bytes);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
