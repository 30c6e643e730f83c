/*
 * Stand-in for the embedded OpenVPN library's launch screen. It takes the profile named by the
 * UUID extra, asks Android for VPN consent, and on consent starts OpenVPNService with that
 * profile; a refusal, or an unknown profile, is reported as not connected. Then it closes.
 */
package com.evmelor.oplib.main;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import sdk.vpn.core.service.ProfileStore;

public class LaunchVPN extends Activity {

    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;

    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = ProfileStore.getInstance(this).get(getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            onActivityResult(START_VPN_PROFILE, RESULT_CANCELED, null);
            return;
        }
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            VpnStatus.updateState("VPN_GENERATE_CONFIG", "Starting " + profile.mName, ConnectionStatus.LEVEL_START);
            ProfileStore.setConnectedVpnProfile(this, profile);
            Intent start = new Intent(this, OpenVPNService.class);
            start.putExtra(EXTRA_KEY, profile.getUUID().toString());
            startService(start);
        } else {
            VpnStatus.updateState("USER_VPN_PERMISSION_CANCELLED", "VPN permission not given", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
