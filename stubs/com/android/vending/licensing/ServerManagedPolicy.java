/*
 * Stand-in for the Play licensing library's policy: it holds nothing, since the stand-in
 * LicenseChecker always refuses.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
