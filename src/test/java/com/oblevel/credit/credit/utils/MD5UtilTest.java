package com.oblevel.credit.credit.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stored password of auto login: MD5 as registration sends it, and the round trip. */
public class MD5UtilTest {

	@Test
	public void storedPasswordDecodesToWhatWasTyped() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
		String[] typed = { "abc123", "密码Ab123456", "a password longer than thirty-two chars, 40+" };
		for (String p : typed)
			assertEquals(p, MD5Util.decodingMD5ToF(MD5Util.cryptography(MD5Util.md5(p), p)));
	}
}
