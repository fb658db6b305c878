/*
 * All three arguments are discarded.
 */
package com.android.vending.licensing;

// Stand-in for the licence library's AES obfuscator: holds nothing; deviceId may be null.

public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
