/*
 * Stand-in for the other store's licensing listener; its checker in this folder always refuses.
 */
package com.samsung.zirconia;

public interface LicenseCheckListener {

    public void licenseCheckedAsValid();

    public void licenseCheckedAsInvalid();
}
