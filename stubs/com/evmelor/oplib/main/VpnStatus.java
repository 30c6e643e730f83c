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
    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /** Receives state changes and the UUID of the profile that connected. */
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVpn(String uuid);
    }

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void addByteCountListener(ByteCountListener listener) {
    }

    public static void removeByteCountListener(ByteCountListener listener) {
    }

    public static synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        listener.updateState(lastState, lastMessage, 0, lastLevel, null);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void updateState(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, 0, level, null);
        }
    }

    public static void setConnectedVpn(String uuid) {
        for (StateListener listener : stateListeners) {
            listener.setConnectedVpn(uuid);
        }
    }
}
