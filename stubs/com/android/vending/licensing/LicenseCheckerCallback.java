/*
 * Stand-in for the Play licensing library's callback interface: no licence server can be reached
 * here, so LicenseChecker in this folder always answers dontAllow.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    public void allow();

    public void dontAllow();

    public void applicationError(ApplicationErrorCode errorCode);

    public enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY, MISSING_PERMISSION
    }
}
