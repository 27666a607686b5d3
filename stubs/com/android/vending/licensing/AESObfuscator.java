/*
 * Stand-in for the Play licensing library's obfuscator: only the constructor the app calls.
 */
package com.android.vending.licensing;

public class AESObfuscator {

    /**
     * Ignores all three arguments, where the library's constructor derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
