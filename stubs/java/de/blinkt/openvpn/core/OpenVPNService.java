/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry here serves. No tunnel
 * can be made here, so it does the part that can be checked: it opens a TCP connection to the
 * config's remote and reports the connection levels to the listeners.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static final int CONNECT_TIMEOUT = 5000;

    /** Every report goes out from this one thread, in order. */
    private static final ExecutorService reporter = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "openvpn-status");
        thread.setDaemon(true);
        return thread;
    });
    private static int attempt;
    private static Socket tunnel;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void userPause(boolean shouldBePaused) {
            if (shouldBePaused) {
                reporter.execute(() -> VpnStatus.updateState(ConnectionStatus.LEVEL_VPNPAUSED));
            }
        }

        @Override
        public boolean stopVPN(boolean replaceConnection) {
            disconnect();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    /** Starts an attempt on the config's remote; it replaces any attempt or tunnel before it. */
    public static synchronized void connect(String config) {
        closeTunnel();
        int id = ++attempt;
        String host = null;
        int port = 1194;
        for (String line : config.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1) {
                host = words[1];
                port = words.length > 2 ? Integer.parseInt(words[2]) : port;
                break;
            }
        }
        String remoteHost = host;
        int remotePort = port;
        reporter.execute(() -> {
            VpnStatus.updateState(ConnectionStatus.LEVEL_START);
            VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(remoteHost, remotePort), CONNECT_TIMEOUT);
            } catch (IOException | IllegalArgumentException e) {
                // Nothing answers: the attempt stays without a reply until it is stopped.
                close(socket);
                return;
            }
            synchronized (OpenVPNService.class) {
                if (id != attempt) {
                    close(socket);
                    return;
                }
                tunnel = socket;
            }
            VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTED);
        });
    }

    private static synchronized void disconnect() {
        attempt++;
        closeTunnel();
        reporter.execute(() -> VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED));
    }

    private static void closeTunnel() {
        close(tunnel);
        tunnel = null;
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
