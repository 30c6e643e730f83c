/*
 * Stand-in for the embedded OpenVPN library's PRNG fixes. They concern the random number
 * generator of Android 4.1 to 4.3 (API 16 to 18) only, which is below this app's minSdkVersion
 * (21), so there is nothing to fix.
 */
package com.evmelor.oplib.main;

public final class PRNGFixes {

    public static void apply() {
    }
}
