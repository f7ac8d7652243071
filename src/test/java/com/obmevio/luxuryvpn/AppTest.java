/*
 * Robolectric end-to-end tests. Each test starts the app through AppHost, which runs the backend
 * stub, binds the tunnel service and follows the splash to MainActivity. The tests then click
 * views and wait by advancing the main looper until a label, toast or started activity shows the
 * expected result. They steer the app by writing AppConfig preferences, such as the saved country
 * and the backend URL, before launching or clicking. Timing tests rely on the looper's virtual
 * clock, so a server's nine-second silence limit is stepped in milliseconds rather than waited
 * out.
 */
package com.obmevio.luxuryvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.obmevio.luxuryvpn.activities.MainActivity;
import com.obmevio.luxuryvpn.activities.SettingsActivity;
import com.obmevio.luxuryvpn.activities.SplashActivity;
import com.obmevio.luxuryvpn.dialogs.DisconnectDialog;
import com.obmevio.luxuryvpn.dialogs.RateUs;
import com.obmevio.luxuryvpn.utilities.app.AppConfig;
import com.obmevio.luxuryvpn.utilities.app.MyFirebase;

import de.blinkt.openvpn.core.ConnectionStatus;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * What the app does, each run from its own start against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The host without a port; tests append one. 18444 is a port with no server behind it,
     * AppHost.PORT is the working stub, and UNPINNED_PORT is the stub whose certificate is trusted
     * but not pinned.
     */
    private static final String BACKEND = "https://backend.luxuryvpn.test:";
    private static final String DEAD_URL = BACKEND + "18444/api/random";
    private static final String UNPINNED_URL = BACKEND + AppHost.UNPINNED_PORT + "/api/random";
    /**
     * This must match the app's toast text exactly, including the space before the comma, because
     * the waits compare it with equals.
     */
    private static final String NO_INTERNET = "No Internet , Try again";

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @After
    public void closeApp() {
        // main is null when a test never reached MainActivity or already tore it down itself.
        // Otherwise the activity is taken through pause, stop and destroy before the next test
        // starts.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void startLoadsSettingsAndOpensMain() throws Exception {
        main = AppHost.launch();
        // Start-up is expected to have replaced Typeface.SERIF with the asset font; the shadow
        // reports the family name the font was created from.
        assertEquals("fonts/regular.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        // The stub's settings list three countries.
        assertEquals(3, AppConfig.appModel.getCountries().size());
        assertEquals("Disconnected", status());
        // With no saved country, only the first row is checked.
        assertSelected(0);
    }

    @Test
    public void failedStartShowsRetryThatFetchesAgain() throws Exception {
        // The backend URL comes from preferences, so setting it before the splash points the first
        // fetch at the port with no server.
        AppConfig.setDomainPrefs(app, DEAD_URL);
        SplashActivity splash = AppHost.splash().get();
        View retry = splash.findViewById(R.id.lblTry);
        // A failed fetch shows as the retry label becoming visible while the progress bar is gone.
        AppHost.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());

        // A server whose certificate is trusted but not pinned is refused too.
        AppConfig.setDomainPrefs(app, UNPINNED_URL);
        // Each retry fetches again from whatever URL the preferences hold at the moment of the
        // click.
        retry.performClick();
        AppHost.idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        AppConfig.setDomainPrefs(app, BACKEND + AppHost.PORT + "/api/random");
        retry.performClick();
        // Success shows as SplashActivity starting MainActivity, not as a change in its own views.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void countryListShowsSavedAndSavesTapped() throws Exception {
        // A saved Netherlands shows as row 2 checked. Tapping row 1 then saves Germany and moves
        // the check to it.
        AppConfig.setCountry(app, "Netherlands");
        main = AppHost.launch();
        assertSelected(2);
        row(1).performClick();
        assertEquals("Germany", AppConfig.getCountry(app));
        assertSelected(1);
    }

    @Test
    public void smartLocationConnectsAndShowsIp() throws Exception {
        main = AppHost.launch();
        // AppHost set the prepare result to null, meaning consent is already given, so connect
        // goes straight to the tunnel.
        tap(R.id.relConnect);
        TextView lblIp = main.get().findViewById(R.id.lblIp);
        AppHost.idleUntil(() -> lblIp.getVisibility() == View.VISIBLE);
        assertEquals("Connected", status());
        // Child 1 of the view switcher is the connected view.
        assertEquals(1, ((ViewSwitcher) main.get().findViewById(R.id.viewSwitcher)).getDisplayedChild());
        // The IP label is expected to show the address that the backend host name resolves to.
        assertEquals("IP Address : " + InetAddress.getByName("backend.luxuryvpn.test").getHostAddress(), lblIp.getText().toString());
        // After connecting, MainActivity starts RateUs as its next activity.
        assertEquals(RateUs.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedCountryConnectsThroughItsServersAndSmartLocationRefetches() throws Exception {
        // With a saved country, connecting fetches that country's servers: two of them, the second
        // for Netherlands.
        startConnecting("Netherlands");
        assertEquals(2, AppConfig.appModel.getServers().size());
        assertEquals("Netherlands", AppConfig.appModel.getServers().get(1).getCountry());

        // The first connect tap cancels the attempt in progress and the second connects through
        // Smart Location. That fetches a fresh list of four servers and leaves Germany as the
        // saved country.
        row(0).performClick();
        tap(R.id.relConnect);
        tap(R.id.relConnect);
        awaitStatus("Connected");
        assertEquals(4, AppConfig.appModel.getServers().size());
        assertEquals("Germany", AppConfig.getCountry(app));
    }

    @Test
    public void silentServerIsLeftAfterNineSecondsAndReplyRestartsTheCount() throws Exception {
        // Timeline: the countdown starts at the no-reply report, and the reply at 5000 ms restarts
        // it. At 13500 ms, well past nine seconds from the start, the status is still
        // Connecting..., which proves the reset. After another 1000 ms it is 9500 ms since the
        // reply, so the app gives up on that server.
        startConnecting("France");
        idle(5000);
        main.get().updateState("", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        idle(8500);
        assertEquals("Connecting...", status());
        idle(1000);
        awaitStatus("Try another location");
    }

    @Test
    public void failureLevelsMoveOnAtOnce() throws Exception {
        main = AppHost.launch();
        // Each level should give up at once rather than wait out the nine seconds. Every round
        // selects row 3 again and connects from scratch.
        for (ConnectionStatus level : new ConnectionStatus[]{ConnectionStatus.LEVEL_AUTH_FAILED,
                ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT, ConnectionStatus.UNKNOWN_LEVEL}) {
            row(3).performClick();
            tap(R.id.relConnect);
            awaitStatus("Connecting...");
            // Uptime is read just before the report, so the measured span covers only the app's
            // reaction. idleUntil moves the clock 50 ms per step.
            long reported = SystemClock.uptimeMillis();
            main.get().updateState("", "", 0, level);
            awaitStatus("Try another location");
            assertTrue(level.name(), SystemClock.uptimeMillis() - reported < 9000);
        }
    }

    @Test
    public void tapWhileConnectingCancels() throws Exception {
        startConnecting("France");
        // A tap during Connecting... cancels: the progress bar hides at once. Twelve seconds
        // later, past the nine-second limit, the status is still Disconnected, so no timer fired
        // after the cancel.
        tap(R.id.relConnect);
        assertEquals(View.GONE, main.get().findViewById(R.id.progressBar).getVisibility());
        idle(12000);
        assertEquals("Disconnected", status());
    }

    @Test
    public void disconnectAsksAndStopsOnlyOnConfirm() throws Exception {
        main = AppHost.launch();
        tap(R.id.relConnect);
        awaitStatus("Connected");
        // Cancel comes first, so the second round still finds a live connection to confirm away.
        for (int button : new int[]{R.id.btnCancel, R.id.btnConfirm}) {
            // Clears activities started earlier, such as RateUs, so the next started activity is
            // the dialog.
            shadowOf(main.get()).clearNextStartedActivities();
            tap(R.id.relConnect);
            Intent ask = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(DisconnectDialog.class.getName(), ask.getComponent().getClassName());
            // Pausing and resuming around the dialog matches the system, and the flag is only read
            // when main resumes.
            main.pause();
            Robolectric.buildActivity(DisconnectDialog.class, ask).setup().get().findViewById(button).performClick();
            main.resume();
            assertEquals(button == R.id.btnCancel ? "Connected" : "Disconnected", status());
        }
    }

    @Test
    public void drawerMenuSharesRatesOpensSettingsPrivacyAndExits() throws Exception {
        startConnecting("France");
        MainActivity activity = main.get();
        tap(R.id.imgMenu);
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Robolectric draws no frames, so the drawer's slide is stepped here as drawing would.
        AppHost.idleUntil(() -> {
            // Steps the drawer's slide one frame on each wait step.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // Both the share text and the rate link end in the store path for this package.
        String store = "details?id=com.obmevio.luxuryvpn";

        menu.performIdentifierAction(R.id.btnShare, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent, whose text ends with the store path.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        menu.performIdentifierAction(R.id.btnRate, 0);
        assertEquals("market://" + store, shadowOf(activity).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.btnSetting, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.btnPrivacy, 0);
        assertEquals("https://vpnapp.example/privacy/", shadowOf(activity).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.btnExit, 0);
        assertTrue(activity.isFinishing());
        // The server being tried when the app exits is not left for the next one afterwards.
        main.pause().stop().destroy();
        // Already torn down, so closeApp must not destroy it again.
        main = null;
        // After ten seconds with the activity destroyed, past the nine-second limit, the label
        // still reads Connecting..., so no move to another server happened.
        idle(10000);
        assertEquals("Connecting...", ((TextView) activity.findViewById(R.id.lblStatus)).getText().toString());
    }

    @Test
    public void settingsKeepsOneModeAndShowsItAgain() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // On a fresh start only Auto is checked.
        assertModes(settings, false, false, true);
        settings.findViewById(R.id.rbtnTcp).performClick();
        assertModes(settings, true, false, false);
        // tcp is saved in preferences, and the new SettingsActivity below reads it back.
        assertEquals("tcp", AppConfig.getPortMode(app));

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertModes(again, true, false, false);
        again.findViewById(R.id.imgBack).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void rateUsCountsLaterAndStopsAfterRating() {
        RateUs later = Robolectric.buildActivity(RateUs.class).setup().get();
        later.findViewById(R.id.btnLater).performClick();
        // One "later" click adds one to the stored count, so a fresh start holds "1" and this
        // reads "2".
        assertEquals("2", AppConfig.getShowRate(app));
        assertTrue(later.isFinishing());

        RateUs rate = Robolectric.buildActivity(RateUs.class).setup().get();
        rate.findViewById(R.id.btnRate).performClick();
        // Rating overwrites the count of 2 with "4" and opens the store page.
        assertEquals("4", AppConfig.getShowRate(app));
        assertEquals("market://details?id=com.obmevio.luxuryvpn", shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushChangesApiAndOpensInstagramOncePerKey() {
        String api = BACKEND + "18446/api/random";
        // A change_api push stores its data field as the random-server base URL. The test only
        // checks that the URL is stored; nothing is fetched from port 18446.
        push("{\"type\":\"change_api\",\"data\":\"" + api + "\"}");
        assertEquals(api, AppConfig.getBaseUrl_Random(app));

        // The profile opens from the application context. A second push with the same fcmKey k1
        // starts nothing.
        String instagram = "{\"type\":\"instagram\",\"username\":\"luxuryvpn\",\"fcmKey\":\"k1\"}";
        push(instagram);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/luxuryvpn", profile.getDataString());
        push(instagram);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushOfUnknownTypeOrWithoutJsonChangesNothing() {
        String before = AppConfig.getBaseUrl_Random(app);
        // Neither an unknown type nor an intent with no json extra changes the URL or starts an
        // activity.
        push("{\"type\":\"other\",\"data\":\"" + DEAD_URL + "\"}");
        push(null);
        assertEquals(before, AppConfig.getBaseUrl_Random(app));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void adsFailWithoutStallingTheApp() throws Exception {
        main = AppHost.launch();
        // Ads do not load under test, so neither flag is set, yet connecting still succeeds.
        assertFalse(AppConfig.fullScreenLoaded || AppConfig.nativeLoaded);
        tap(R.id.relConnect);
        awaitStatus("Connected");
        RelativeLayout banner = main.get().findViewById(R.id.relBanner);
        // This second tap is the disconnect tap. After it, the banner holds exactly one AdView and
        // stays hidden.
        tap(R.id.relConnect);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void vpnConsentStartsTunnelOnlyWhenGranted() throws Exception {
        main = AppHost.launch();
        // A non-null prepare intent means consent is still needed, so connect starts that intent
        // for a result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.PREPARE"));
        tap(R.id.relConnect);
        Intent consent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // A cancel yields the error toast and no tunnel. The same request answered OK then
        // connects.
        shadowOf(main.get()).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals("Error when installing vpn profile ! please access to install profile .", ShadowToast.getTextOfLatestToast());
        shadowOf(main.get()).receiveResult(consent, Activity.RESULT_OK, null);
        awaitStatus("Connected");
    }

    @Test
    public void failedServerFetchShowsNoInternet() throws Exception {
        main = AppHost.launch();
        // A country's servers from a server that is down, then the Smart Location list and a
        // country's servers from a server whose certificate is trusted but not pinned.
        String[] urls = {DEAD_URL, UNPINNED_URL, UNPINNED_URL};
        // rows[i] goes with urls[i].
        int[] rows = {1, 0, 1};
        for (int i = 0; i < urls.length; i++) {
            AppConfig.setDomainPrefs(app, urls[i]);
            // Cleared so the wait sees only this round's toast.
            ShadowToast.reset();
            row(rows[i]).performClick();
            tap(R.id.relConnect);
            AppHost.idleUntil(() -> NO_INTERNET.equals(ShadowToast.getTextOfLatestToast()));
            // Every failure also hides the progress bar.
            assertEquals(View.GONE, main.get().findViewById(R.id.progressBar).getVisibility());
        }
    }

    /** Restarts the app with a saved country and taps connect, until a server is being tried. */
    private void startConnecting(String savedCountry) throws Exception {
        AppConfig.setCountry(app, savedCountry);
        main = AppHost.launch();
        tap(R.id.relConnect);
        awaitStatus("Connecting...");
        // The no-reply report that starts the countdown follows the label from another thread.
        Thread.sleep(200);
        // Runs what that thread posted without moving the clock, so the countdown starts from the
        // current virtual time.
        idle(0);
    }

    private void push(String json) {
        // The action FCM delivers messages with. A null json leaves the extra out entirely.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        if (json != null) {
            message.putExtra("json", json);
        }
        // startCommand hands the intent to MyFirebase as a delivered message.
        Robolectric.buildService(MyFirebase.class, message).create().startCommand(0, 1);
    }

    private void tap(int id) {
        main.get().findViewById(id).performClick();
    }

    private String status() {
        return ((TextView) main.get().findViewById(R.id.lblStatus)).getText().toString();
    }

    private void awaitStatus(String text) {
        // Waits up to 20 seconds of wall time, as idleUntil does.
        AppHost.idleUntil(() -> text.equals(status()));
    }

    private static void idle(long millis) {
        // Moves the virtual clock and runs the tasks that fall due. No wall time passes, so
        // background threads make no progress, unlike in idleUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int position) {
        RecyclerView recycle = main.get().findViewById(R.id.recycle);
        // Only rows that are laid out are found.
        return recycle.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertSelected(int position) {
        // Gives the list time to bind its rows first.
        idle(100);
        RecyclerView recycle = main.get().findViewById(R.id.recycle);
        for (int i = 0; i < recycle.getAdapter().getItemCount(); i++) {
            // Each row must be checked if and only if it is the given position.
            assertEquals("row " + i, i == position, ((RadioButton) row(i).findViewById(R.id.rbtnSelected)).isChecked());
        }
    }

    private static void assertModes(Activity settings, boolean tcp, boolean udp, boolean auto) {
        assertEquals(tcp, ((RadioButton) settings.findViewById(R.id.rbtnTcp)).isChecked());
        assertEquals(udp, ((RadioButton) settings.findViewById(R.id.rbtnUdo)).isChecked());
        assertEquals(auto, ((RadioButton) settings.findViewById(R.id.rbtnAuto)).isChecked());
    }
}
