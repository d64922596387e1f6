/*
 * Decrypts the Base64 text in slot 3 with the Cipher in slot 2 into slot 0; on any exception slot
 * 0 stays unchanged.
 */
package com.elravo.sec;

import javax.crypto.Cipher;

import org.apache.commons.codec.android.binary.Base64;

public class DecryptTask extends CryptoTask {

	@Override
	public void decrypt() {
		try {
			CryptoSlots.slots[0] = ((Cipher)CryptoSlots.slots[2]).doFinal(Base64.decodeBase64(((String)CryptoSlots.slots[3]).getBytes()));
		} catch (Exception e) {
		}
	}

	@Override
	protected Integer getTaskId() {
		return 49;
	}

}
