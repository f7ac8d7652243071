/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves. No tunnel
 * can be made here, so it does the part that can be checked: it opens a TCP connection to the
 * config's remote and reports the connection levels to the listeners.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    public static void startVpn(Context context, String config, String username, String password) throws RemoteException {
        startVpnInternal(context, config, username, password);
    }

    public static void startVpnInternal(Context context, String config, String username, String password) throws RemoteException {
        OpenVPNService.connect(config);
    }
}
