/*
 * Stand-in for the embedded OpenVPN library: a connection profile, as ConfigParser makes it.
 */
package com.evmelor.oplib.main;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

public class VpnProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    public String mServerName;
    public String mServerPort;
    /** Package names that the tunnel leaves out (or takes only, when not disallowed). */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = false;

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
