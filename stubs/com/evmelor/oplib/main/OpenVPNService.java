/*
 * Stand-in for the embedded OpenVPN library's tunnel service. The tunnel, its device and its server
 * are not rebuilt: starting it with a profile's UUID reports the connecting and connected levels
 * for that profile's server and opens no socket. Bound with the action START_SERVICE it hands out
 * a VpnServiceControl whose stopVpn reports not connected and stops the service.
 */
package com.evmelor.oplib.main;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import sdk.vpn.core.service.ProfileStore;
import sdk.vpn.core.service.VpnServiceControl;

public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final VpnServiceControl.Stub control = new VpnServiceControl.Stub() {
        @Override
        public void stopVpn(boolean replaceConnection) {
            VpnStatus.updateState("NOPROCESS", "Disconnected", ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileStore.getInstance(this).get(intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile == null) {
            VpnStatus.updateState("NOPROCESS", "No profile to connect", ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String server = profile.mServerName + ":" + profile.mServerPort;
        VpnStatus.updateState("WAIT", "Connecting to " + server, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.setConnectedVpn(profile.getUUID().toString());
        VpnStatus.updateState("CONNECTED", "Connected to " + server, ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (START_SERVICE.equals(intent.getAction())) {
            return control;
        }
        return super.onBind(intent);
    }
}
