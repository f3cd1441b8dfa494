package com.oblevel.credit.credit.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryptUtil {

	/**
	 * Base64 of the UTF-8 text. DEFAULT breaks lines, which callers strip.
	 */
	public static String encryptBASE64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
	}
}
