/*
 * Stand-in for the embedded OpenVPN library: the connection levels it reports.
 */
package com.evmelor.oplib.main;

public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
