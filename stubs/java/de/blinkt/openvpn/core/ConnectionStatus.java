/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves. No tunnel
 * can be made here, so it does the part that can be checked: it opens a TCP connection to the
 * config's remote and reports the connection levels to the listeners.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_VPNPAUSED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_AUTH_FAILED,
    LEVEL_WAITING_FOR_USER_INPUT,
    UNKNOWN_LEVEL
}
