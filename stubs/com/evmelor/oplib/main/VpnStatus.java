/*
 * Stand-in for the embedded OpenVPN library's status hub. It keeps the last state, hands every
 * change to the registered state listeners, and replays the last state to a listener when it
 * registers. The stand-in tunnel moves no bytes, so byte counts are never reported.
 */
package com.evmelor.oplib.main;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    /** Receives byte counts. */
    public interface b_2 {
        void O(long in, long out, long diffIn, long diffOut);
    }

    /** Receives state changes (d0) and the UUID of the profile that connected (o0). */
    public interface d_2 {
        void d0(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void o0(String uuid);
    }

    private static final CopyOnWriteArrayList<d_2> stateListeners = new CopyOnWriteArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void a(b_2 listener) {
    }

    public static void B(b_2 listener) {
    }

    public static synchronized void c(d_2 listener) {
        stateListeners.add(listener);
        listener.d0(lastState, lastMessage, 0, lastLevel, null);
    }

    public static void D(d_2 listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void updateState(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (d_2 listener : stateListeners) {
            listener.d0(state, message, 0, level, null);
        }
    }

    public static void setConnectedVpn(String uuid) {
        for (d_2 listener : stateListeners) {
            listener.o0(uuid);
        }
    }
}
