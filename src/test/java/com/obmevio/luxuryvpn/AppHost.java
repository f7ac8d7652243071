package com.obmevio.luxuryvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obmevio.luxuryvpn.activities.MainActivity;
import com.obmevio.luxuryvpn.activities.SplashActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The host's part, as a device would do it: the stub backend runs as its own process, the system
 * binds OpenVPNService, and the launcher activity starts the app.
 */
public class AppHost {
    public static final int PORT = 18443;
    /** A port whose certificate is trusted but not the pinned one. */
    public static final int UNPINNED_PORT = 18445;

    public static synchronized void startBackend() throws IOException {
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress("localhost", PORT), 500);
            return;
        } catch (IOException notRunning) {
            // started below
        }
        Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "stubbackend.StubBackend", "stubs/backend",
                String.valueOf(PORT), "backend.p12", String.valueOf(UNPINNED_PORT), "unpinned.p12")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        String line = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        if (line == null || !line.contains("ready")) {
            throw new IOException("stub backend did not start: " + line);
        }
    }

    /**
     * Binds OpenVPNService as the system would, with the user's VPN consent already given, then
     * starts the app at its launcher activity.
     */
    public static ActivityController<SplashActivity> splash() throws IOException {
        startBackend();
        ShadowVpnService.setPrepareResult(null);
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Starts the app and follows it to MainActivity. */
    public static ActivityController<MainActivity> launch() throws IOException {
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash().get())).setup();
    }

    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets time pass on the main looper until the condition holds, while background work goes on. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
