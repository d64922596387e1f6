package com.garsanex.offerwall;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Hash {
	public static String MD5(String md5) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] array;
		// ISO-8859-1 gives one byte per char, so md5.length() covers exactly the encoded bytes.
		md.update(md5.getBytes("iso-8859-1"), 0, md5.length());
		array = md.digest();
		return toHex(array);
	}

	private static String toHex(byte[] array) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			int highByte = (array[i] >>> 4) & 0x0f;
			// The first pass writes the high nibble and the second the low, so 0xA3 becomes "a3".
			for (int j = 0; j < 2; j++) {
				if (highByte >= 0 && highByte <= 9) {
					sb.append((char)(highByte + 48));
				} else {
					sb.append((char)(highByte - 10 + 97)); }
				highByte = array[i] & 0x0f;
			}
		}

		return sb.toString();
	}
}
