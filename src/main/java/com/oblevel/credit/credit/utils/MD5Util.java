package com.oblevel.credit.credit.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of passwords, and the scrambled form a password is stored in for auto login.
 */
public class MD5Util {
	private static final int KEY_LENGTH = 32;

	/** 32 lower-case hex digits */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Scrambles the password with md5 as key: the key, then each UTF-8 byte xor-ed with a key
	 * character, in hex. decodingMD5ToF undoes it.
	 */
	public static String cryptography(String md5, String password) {
		byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder(md5);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02x", (bytes[i] ^ md5.charAt(i % KEY_LENGTH)) & 0xff));
		}
		return sb.toString();
	}

	/** The password back from what cryptography gave. */
	public static String decodingMD5ToF(String text) {
		if (text == null) {
			return null;
		}
		byte[] bytes = new byte[(text.length() - KEY_LENGTH) / 2];
		for (int i = 0; i < bytes.length; i++) {
			int start = KEY_LENGTH + 2 * i;
			bytes[i] = (byte) (Integer.parseInt(text.substring(start, start + 2), 16) ^ text.charAt(i % KEY_LENGTH));
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
