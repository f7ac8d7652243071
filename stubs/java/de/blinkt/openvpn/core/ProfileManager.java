/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves. No tunnel
 * can be made here, so it does the part that can be checked: it opens a TCP connection to the
 * config's remote and reports the connection levels to the listeners.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {

    public static void setConntectedVpnProfileDisconnected(Context context) {
    }
}
