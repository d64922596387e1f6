/*
 * Computes the MD5 digest of a string and returns it as lowercase hexadecimal text, two characters
 * per byte.
 */
package com.garsanex.offerwall;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Hash {
	public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// ISO-8859-1 gives one byte per char, so text.length() covers exactly the encoded bytes.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		return toHex(md.digest());
	}

	private static String toHex(byte[] array) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// Bytes are signed, so the mask keeps just the high nibble; byte 0xAB yields 10, then
			// 11 on the second pass, appended as "ab".
			int nibble = (array[i] >>> 4) & 0x0f;
			for (int j = 0; j < 2; j++) {
				if (nibble >= 0 && nibble <= 9) {
					// 48 is the ASCII code of '0' and 97 below is 'a'.
					sb.append((char)(nibble + 48));
				} else {
					sb.append((char)(nibble - 10 + 97)); }
				nibble = array[i] & 0x0f;
			}
		}

		return sb.toString();
	}
}
