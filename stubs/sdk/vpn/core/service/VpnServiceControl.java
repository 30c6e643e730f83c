/*
 * Stand-in for the embedded OpenVPN library's service control interface (an AIDL interface there).
 * OpenVPNService runs in the app's own process, so the binder is always local.
 */
package sdk.vpn.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface VpnServiceControl extends IInterface {

    void stopVpn(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements VpnServiceControl {

        private static final String DESCRIPTOR = "sdk.vpn.core.service.VpnServiceControl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VpnServiceControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process gives null here, while AIDL-generated asInterface
            // wraps one in a proxy.
            return (VpnServiceControl) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
