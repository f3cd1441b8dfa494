package com.oblevel.credit.credit.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class JavaHttpUtils {

	/**
	 * GETs url and returns the body read in charset (UTF-8 when null), or null on failure.
	 */
	public static String getString(String url, String charset) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toString(in, charset == null ? "UTF-8" : charset);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
