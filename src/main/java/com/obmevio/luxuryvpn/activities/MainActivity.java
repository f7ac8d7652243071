/*
 * Runs a VPN client screen that lists countries, fetches server lists over HTTPS and starts
 * OpenVPN profiles one server at a time, moving on when a server times out or fails. connect() is
 * the hub: it either starts a config fetch, whose onPostExecute calls connect() again, or starts
 * the server at index. updateState, the retry countdown in startWaiting and the click handlers all
 * share the boolean flags, index and connectCountDown, and change them on the main thread.
 * mService is set only while the service binding made in onResume is connected, and cancel() and
 * stopVpn() act on the running tunnel through it. Interstitial and banner ads and the drawer menu
 * are also handled here.
 */
package com.obmevio.luxuryvpn.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.mivozo.progresscircula.ProgressCircula;
import com.obmevio.luxuryvpn.R;
import com.obmevio.luxuryvpn.adapters.CountryAdapter;
import com.obmevio.luxuryvpn.dialogs.DisconnectDialog;
import com.obmevio.luxuryvpn.dialogs.RateUs;
import com.obmevio.luxuryvpn.models.app.AppModel;
import com.obmevio.luxuryvpn.models.app.CountryItem;
import com.obmevio.luxuryvpn.utilities.app.AppConfig;
import com.obmevio.luxuryvpn.utilities.app.AppPinning;
import com.obmevio.luxuryvpn.utilities.ui.DividerItemDecorationTransparent;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class MainActivity extends Activity implements VpnStatus.StateListener {

    /**
     * True after the user taps any row in the list, or when a saved country matches a listed one.
     * While it is true, connect() uses the per-location path and fetches a server list if none has
     * been fetched yet. getConfigs clears it, so after a Smart Location fetch connect() takes the
     * plain server-list path.
     */
    boolean isLocationSelected = false;
    /**
     * Set to true only by getLocationConfigs, after appModel has been replaced with the chosen
     * location's servers. While isLocationSelected is true and this is false, connect() fetches
     * before it tries any server.
     */
    boolean isLocationFilled = false;
    /**
     * True while an attempt is running. connectAction() cancels instead of connecting when it is
     * set, and updateState shows "Connecting..." for most levels only while it is set.
     */
    boolean isConnecting = false;
    /**
     * Set by setConnected() and cleared by stopVpn() and LEVEL_NOTCONNECTED. It makes the next tap
     * open the disconnect dialog instead of connecting.
     */
    boolean isConnected = false;
    boolean isDisconnected = false;
    /**
     * True while the retry countdown chain is scheduled on checkRetry. startWaiting() checks it so
     * that only one chain runs at a time.
     */
    boolean isWaiting = false;
    /**
     * True once index has moved past the last server. connect() then refuses to start another
     * server, and the status label shows "Try another location". A new list selection or a fresh
     * fetch resets it.
     */
    boolean isTry = false;

    /**
     * Milliseconds left on the current server before the retry runnable gives up. It starts at
     * 9000 and drops by 1000 each second, and the server is skipped when a tick finds the value at
     * 1000.
     */
    int connectCountDown = 9000;
    /**
     * Position in appModel.getServers() of the server being tried. Timeouts, auth failures, input
     * waits and unknown levels add one. Selections and fresh fetches reset it to 0.
     */
    int index = 0;

    Runnable runnableConnect;
    Runnable runnableRetry;

    Handler handlerConnect = new Handler();
    Handler checkRetry = new Handler();

    /**
     * OpenVPN configuration text of the server at index, set by initConfig(). onActivityResult
     * reuses it after the user grants VPN permission, so it must be set before startVpn() runs.
     */
    String mConfig = "";

    DrawerLayout drawer;
    ImageView imgMenu;
    TextView lblIp, lblStatus;
    RelativeLayout relBanner, relConnect, relStatus;
    RecyclerView recycle;
    ProgressCircula progressBar;

    CountryAdapter adapter;

    NavigationView navigationView;

    ViewSwitcher viewSwitcher;

    AdView mAdView;

    AdRequest adRequest;
    AdRequest adRequestFull;

    /**
     * Interface to the bound OpenVPN service. It is filled in onServiceConnected and set to null
     * in onServiceDisconnected.
     */
    IOpenVPNServiceInternal mService;
    /**
     * Backing list of the adapter. Position 0 is always the Smart Location entry, followed by one
     * entry per appModel country in the same order.
     */
    List<CountryItem> items;

    /**
     * Name of the chosen country. In connect(), "Smart Location" leads to the random-server fetch
     * and any other value leads to the by-location fetch.
     */
    String location = "";

    /**
     * Looks up the views and wires the connect button, the status label and the status area to
     * connectAction(), so tapping any of them toggles the connection. loadCountry() comes last
     * because it sets the adapter on recycle, which must already be configured.
     */
    private void initView() {
        drawer = findViewById(R.id.drawer);
        lblIp = findViewById(R.id.lblIp);
        relBanner = findViewById(R.id.relBanner);
        viewSwitcher = findViewById(R.id.viewSwitcher);
        progressBar = findViewById(R.id.progressBar);

        // Kept hidden until connect() starts an attempt.
        progressBar.setVisibility(View.GONE);

        imgMenu = findViewById(R.id.imgMenu);

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });


        relConnect = findViewById(R.id.relConnect);
        relConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectAction();
            }
        });

        lblStatus = findViewById(R.id.lblStatus);
        lblStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectAction();
            }
        });

        relStatus = findViewById(R.id.relStatus);
        relStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectAction();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recycle = findViewById(R.id.recycle);
        recycle.setLayoutManager(manager);
        recycle.setItemAnimator(new DefaultItemAnimator());
        recycle.addItemDecoration(new DividerItemDecorationTransparent(getResources()));
        recycle.setNestedScrollingEnabled(false);

        // At startup only the interstitial is tried. The banner is built later, by checkAd(false)
        // on each connect tap.
        checkAd(true);
        makeMenu();
        loadCountry();
    }

    /**
     * Handles the drawer items: share a store link, rate, open settings, open the privacy page, or
     * finish this activity.
     */
    private void makeMenu() {
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        drawer.closeDrawer(Gravity.START, true);

                        switch (menuItem.getItemId()) {
                            case R.id.btnShare:
                                String packageName = getPackageName();
                                // The store link is built from the runtime package name, so it
                                // follows whatever application id the build uses.
                                String text = "FaraVPN Unlimited Free VPN\nhttps://play.google.com/store/apps/details?id=" + packageName;

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share FaraVPN");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                startActivity(Intent.createChooser(sendIntent, "Share FaraVPN"));
                                break;
                            case R.id.btnRate:
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY keeps the store page off the back stack. NEW_DOCUMENT
                                // with MULTIPLE_TASK opens it as a separate task.
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(goToMarket);
                                break;
                            case R.id.btnSetting:
                                startActivity(new Intent(MainActivity.this, SettingsActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                break;
                            case R.id.btnPrivacy:
                                Intent intentPrivacy = new Intent(Intent.ACTION_VIEW);
                                intentPrivacy.setData(Uri.parse("https://vpnapp.example/privacy/"));
                                startActivity(intentPrivacy);
                                break;
                            case R.id.btnExit:
                                finish();
                                break;
                        }

                        drawer.closeDrawer(Gravity.START);

                        // Returning false means the navigation view does not mark the tapped item
                        // as selected.
                        return false;
                    }
                });
    }

    /**
     * With isFull true only the interstitial is tried. With false the banner is also rebuilt, and
     * connectAction() passes false on every tap.
     */
    private void checkAd(boolean isFull) {
        if (!isFull) {
            showFullAd();
            showBanner();
            return;
        }
        showFullAd();
    }

    /**
     * Shows the interstitial only if one has finished loading. One second after showing it,
     * reloadFullBanner() replaces the global instance with a new one that starts loading, so a
     * later call can show a fresh ad. If nothing is loaded, no reload is scheduled from here.
     */
    private void showFullAd() {
        if (AppConfig.mInterstitialAd.isLoaded()) {
            AppConfig.mInterstitialAd.show();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadFullBanner();
                }
            }, 1000);

        }

    }

    /**
     * Removes and destroys any previous AdView before building a new one, so relBanner holds at
     * most one banner. When the ad loads, the list is re-anchored above the banner instead of the
     * parent's bottom, so the banner does not cover it.
     */
    private void showBanner() {
        if (mAdView != null) {
            relBanner.removeView(mAdView);
            mAdView.destroy();
        }
        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // The unit id comes from the server-provided app settings, so AppConfig.appModel must
        // already be loaded.
        mAdView.setAdUnitId(AppConfig.appModel.getAppSettings().getAdmobBannerId());
        relBanner.addView(mAdView);

        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                relBanner.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recycle.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ABOVE, R.id.relBanner);
                recycle.setLayoutParams(params);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Initializes Mobile Ads with the configured app id and creates a new interstitial in
     * AppConfig that starts loading at once; its listeners only log. Any exception, such as
     * missing app settings, is swallowed before the assignment or load completes.
     */
    private void reloadFullBanner() {
        try {
            MobileAds.initialize(getApplicationContext(), AppConfig.appModel.getAppSettings().getAdmobAppId());
            adRequestFull = new AdRequest.Builder().build();
            AppConfig.mInterstitialAd = new InterstitialAd(getApplicationContext());
            AppConfig.mInterstitialAd.setAdUnitId(AppConfig.appModel.getAppSettings().getAdmobFullId());
            AppConfig.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("Admob  -> ", "Loaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("Admob  -> ", "Failed code : " + i);
                }

                @Override
                public void onAdOpened() {
                    Log.e("Admob  -> ", "Opened");
                }

                @Override
                public void onAdClicked() {
                    Log.e("Admob  -> ", "Clicked");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("Admob  -> ", "Left");
                }

                @Override
                public void onAdClosed() {
                    Log.e("Admob  -> ", "Closed");
                }
            });
            AppConfig.mInterstitialAd.loadAd(adRequestFull);
        } catch (Exception e) {
        }

    }

    /**
     * Reads a stored counter as an int and opens the RateUs screen only while it is below 4. For
     * example, "3" opens it and "4" does not. A null or non-numeric value throws
     * NumberFormatException, which is swallowed, so no screen opens. It runs from setConnected(),
     * so on each connection.
     */
    private void showRateUs() {
        try {
            if (Integer.parseInt(AppConfig.getShowRate(getApplicationContext())) < 4) {

                Intent intent = new Intent(MainActivity.this, RateUs.class);
                startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the country list. A saved country of "Smart Location" or "---" selects row 0 and
     * clears isLocationSelected, so the first connect() tries the servers already in appModel. A
     * saved name equal to a listed country selects that row and leaves isLocationFilled false, so
     * its servers are fetched first. A saved name that matches nothing selects no row and leaves
     * the flags at their defaults.
     */
    private void loadCountry() {
        items = new ArrayList<>();

        CountryItem item = new CountryItem();
        item.setCountry("Smart Location");
        item.setFlag("---");
        item.setSelected(false);
        items.add(item);
        if (AppConfig.getCountry(getApplicationContext()).equals("Smart Location") || AppConfig.getCountry(getApplicationContext()).equals("---")) {
            items.get(0).setSelected(true);
            isLocationSelected = false;
        }

        // Rows follow appModel.getCountries() order. If two countries share the saved name, both
        // are marked selected, and location ends up with the later one.
        for (int i = 0; i < AppConfig.appModel.getCountries().size(); i++) {
            CountryItem item2 = new CountryItem();
            item2.setCountry(AppConfig.appModel.getCountries().get(i).getCountry());
            item2.setFlag(AppConfig.appModel.getCountries().get(i).getFlag());
            if (AppConfig.getCountry(getApplicationContext()).equals(AppConfig.appModel.getCountries().get(i).getCountry())) {
                item2.setSelected(true);
                isLocationSelected = true;
                isLocationFilled = false;
                location = item2.getCountry();
            } else {
                item2.setSelected(false);
            }
            items.add(item2);
        }

        adapter = new CountryAdapter(MainActivity.this, items);
        recycle.setAdapter(adapter);
        // Saves the tapped country, clears every other row and toggles the tapped one. Tapping a
        // selected row again unselects it on screen, but the saved country and location keep its
        // name.
        adapter.setOnItemSelected((view, country, position) -> {
            AppConfig.setCountry(getApplicationContext(), country.getCountry());
            location = country.getCountry();
            for (int i = 0; i < items.size(); i++) {
                if (i != position) {
                    items.get(i).setSelected(false);
                }
            }
            if (items.get(position).isSelected()) {
                items.get(position).setSelected(false);
            } else {
                items.get(position).setSelected(true);
            }
            adapter.notifyDataSetChanged();
            // Clearing index and isTry keeps an exhausted earlier list from blocking the new
            // choice.
            index = 0;
            isTry = false;
            // Whichever row is tapped, the flags end up the same: selected but not filled. The
            // next connect() therefore always fetches a fresh server list.
            if (country.getCountry().equals("Smart Location")) {
                isLocationFilled = false;
                isLocationSelected = true;
            } else {
                isLocationFilled = false;
                isLocationSelected = true;
            }
        });
    }

    /**
     * Acts as a three-way toggle. When connected, it opens DisconnectDialog and leaves AppConfig
     * flags that onResume reads when the user returns. When connecting, it cancels the attempt.
     * Otherwise it starts connect(). The countdown is reset first, so any new attempt gets the
     * full 9000 ms.
     */
    private void connectAction() {
        connectCountDown = 9000;
        checkAd(false);

        if (isConnected) {
            AppConfig.userDisconnectAction = true;
            AppConfig.userDisconnect = false;
            startActivity(new Intent(MainActivity.this, DisconnectDialog.class));
        } else {
            if (isConnecting) {
                cancel();
                isConnecting = false;
                progressBar.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isConnecting = true;
                    connect();
                } else {
                    isConnecting = true;
                    connect();
                }
            }
        }
    }

    /**
     * Callers must first check that index < getServers().size(); otherwise get() throws
     * IndexOutOfBoundsException.
     */
    private void initConfig() {
        mConfig = AppConfig.appModel.getServers().get(index).getOpenvpnConfig();
    }

    /**
     * First tears down any running session with cancel() and stopVpn(), so each attempt starts
     * from a stopped tunnel. With 3 servers, index goes 0, 1, 2. When a failure raises it to 3,
     * the range check fails, isTry becomes true and the attempt ends.
     */
    private void connect() {
        cancel();
        stopVpn();
        progressBar.setVisibility(View.VISIBLE);

        if (isLocationSelected) {
            if (isLocationFilled) {
                if (index < AppConfig.appModel.getServers().size() && !isTry) {
                    AppConfig.setIp(getApplicationContext(), AppConfig.appModel.getServers().get(index).getIp());

                    Log.e("vpn", "index : " + index);
                    isConnecting = true;
                    isTry = false;

                    initConfig();
                    startVpn();
                } else {
                    // isTry is set before stopVpn(), whose setDisconnected() call then shows "Try
                    // another location". The pending retry is removed here directly because
                    // cancel() removes it only while isWaiting is set.
                    isTry = true;
                    cancel();
                    stopVpn();
                    checkRetry.removeCallbacks(runnableRetry);
                    Log.e("vpn", "try country");
                    isConnecting = false;
                }
            } else {
                // Both fetches reset the countdown, index and isTry, so the fetched list is tried
                // from its first server. Their onPostExecute calls connect() again.
                if (location.equals("Smart Location")) {
                    connectCountDown = 9000;
                    index = 0;
                    isWaiting = false;
                    isTry = false;
                    new getConfigs().execute();
                } else {
                    connectCountDown = 9000;
                    index = 0;
                    isWaiting = false;
                    isTry = false;
                    new getLocationConfigs().execute();
                }
            }
        } else {
            if (index < AppConfig.appModel.getServers().size() && !isTry) {
                AppConfig.setIp(getApplicationContext(), AppConfig.appModel.getServers().get(index).getIp());
                // On this path the saved country is also overwritten with the server's own
                // country, so it follows the server actually used.
                AppConfig.setCountry(getApplicationContext(), AppConfig.appModel.getServers().get(index).getCountry());
                Log.e("vpn", "index : " + index);
                isTry = false;
                isConnecting = true;

                initConfig();
                startVpn();
            } else {
                Log.e("vpn", "try random");
                isTry = true;
                isConnecting = false;
                cancel();
                stopVpn();
            }
        }
    }

    /**
     * showNext() runs only when child 0 is showing, so a repeated call does not flip the switcher
     * back. Clearing isWaiting stops the countdown from skipping a server that has already
     * connected.
     */
    private void setConnected() {
        isWaiting = false;
        isConnected = true;
        if (viewSwitcher.getDisplayedChild() == 0) {
            viewSwitcher.showNext();
        }
        progressBar.setVisibility(View.GONE);
        lblStatus.setText("Connected");
        lblStatus.setTextColor(getResources().getColor(R.color.darkLight));
        showRateUs();
    }

    /**
     * Mirrors setConnected(). The isTry text replaces "Disconnected", and the IP label is hidden
     * until whatsMyIp runs again.
     */
    private void setDisconnected() {
        if (viewSwitcher.getDisplayedChild() == 1) {
            viewSwitcher.showPrevious();
        }
        lblStatus.setText("Disconnected");
        lblStatus.setTextColor(getResources().getColor(R.color.inactive_tab));
        if (isTry) {
            lblStatus.setText("Try another location");
        }
        lblIp.setVisibility(View.GONE);
    }

    /**
     * VpnService.prepare returns an Intent when the user has not yet allowed this app to create a
     * VPN. In that case the start is deferred to onActivityResult, which uses the same mConfig. A
     * null result means consent is already given, so the profile starts directly.
     */
    private void startVpn() {
        try {
            Intent intent = VpnService.prepare(getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, 0);
            } else {
                OpenVpnApi.startVpn(MainActivity.this, mConfig, null, null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags and views are reset before the service is asked to stop. If no service is bound, only
     * the local state and the views change. Any exception is swallowed.
     */
    private void stopVpn() {
        try {
            lblIp.setVisibility(View.GONE);
            isConnected = false;
            isConnecting = false;

            isDisconnected = true;
            progressBar.setVisibility(View.GONE);
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null) {
                mService.stopVPN(false);
                AppConfig.setVpnState(getApplicationContext(), false);
            }
            setDisconnected();
        } catch (Exception ignored) {
        }
    }

    /**
     * Pauses and stops the tunnel through mService. If mService is null, the first call throws and
     * the catch skips the rest, so isConnecting, the view switcher and the retry stay as they
     * were. The retry is removed only while isWaiting is set.
     */
    private void cancel() {
        try {
            mService.userPause(true);
            mService.stopVPN(false);
            AppConfig.setVpnState(getApplicationContext(), false);
            isConnecting = false;

            if (viewSwitcher.getDisplayedChild() == 1) {
                viewSwitcher.showPrevious();
            }
            if (isWaiting) {
                isWaiting = false;
                checkRetry.removeCallbacks(runnableRetry);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The isWaiting guard lets repeated calls leave a running countdown untouched instead of
     * starting a second chain.
     */
    private void startWaiting() {
        if (!isWaiting) {
            isWaiting = true;
            // checkRetry was created on the main thread with the no-argument Handler constructor,
            // so this runnable and its connect() always run on the main looper.
            runnableRetry = () -> {
                // Trace from 9000: the first tick runs 1000 ms after posting and lowers the value
                // to 8000. The eighth tick lowers 2000 to 1000, and the ninth finds 1000 and moves
                // to the next server. A silent server is therefore skipped about 9 seconds after
                // the countdown starts.
                if (connectCountDown == 1000) {
                    Log.e("vpn", "waiting : " + connectCountDown);
                    checkRetry.removeCallbacks(runnableRetry);
                    isWaiting = false;
                    index = index + 1;
                    connectCountDown = 9000;
                    connect();
                } else {
                    Log.e("vpn", "waiting : " + connectCountDown);
                    connectCountDown = connectCountDown - 1000;
                    checkRetry.postDelayed(runnableRetry, 1000);
                }
            };
            checkRetry.postDelayed(runnableRetry, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers for VPN status and binds the service on every resume, matching the unregister and
     * unbind in onPause. If the user confirmed disconnecting in the dialog opened by
     * connectAction(), the choice is stored with setUserDisc and the tunnel is stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (AppConfig.userDisconnectAction) {
            AppConfig.userDisconnectAction = false;
            if (AppConfig.userDisconnect) {
                AppConfig.setUserDisc(getApplicationContext(), "1");
                stopVpn();
            }
        }
    }

    /**
     * After this, status changes are not delivered to this activity until onResume registers it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
        VpnStatus.removeStateListener(this);
    }

    /**
     * Removes a pending countdown tick, so it cannot call connect() after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkRetry.removeCallbacks(runnableRetry);
        VpnStatus.removeStateListener(this);
    }

    /**
     * Stops status callbacks when the user leaves the screen, for example with the home button;
     * onResume adds the listener back.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        VpnStatus.removeStateListener(this);
    }

    /**
     * Only the first grant result is checked. If it was granted, connection starts again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connect();
        }
    }

    /**
     * Receives the result of the VpnService consent screen opened by startVpn(). On RESULT_OK the
     * profile starts with the mConfig prepared before the request; otherwise a toast explains the
     * failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                OpenVpnApi.startVpnInternal(MainActivity.this, mConfig, "", "");
            } catch (RemoteException ignored) {
            }
        } else {
            handlerConnect.removeCallbacks(runnableConnect);
            AppConfig.showToast(getApplicationContext(), "Error when installing vpn profile ! please access to install profile .");
        }
    }

    /**
     * Called by VpnStatus, which may not be on the main thread, so flag and view changes are
     * posted with runOnUiThread. The retry policy lives here. No reply yet starts the countdown,
     * and a server reply restarts a running one. Auth failure, waiting for input and an unknown
     * level skip to the next server at once. A connected report stops the countdown.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        Log.e("vpn-status", level.name());
        switch (level.name()) {
            case "LEVEL_CONNECTED":
                // An IP lookup starts on each connected report. Its result is shown only if
                // isConnected is still true when the lookup finishes.
                new whatsMyIp().execute();
                // The retry is removed both here and inside the posted runnable, so a tick that
                // reposts itself between the two removals is still cancelled.
                checkRetry.removeCallbacks(runnableRetry);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkRetry.removeCallbacks(runnableRetry);
                        // The guard keeps repeated connected reports from rerunning setConnected()
                        // and the rating prompt.
                        if (!isConnected) {
                            AppConfig.setVpnState(getApplicationContext(), true);
                            setConnected();
                        }
                    }
                });
                break;
            case "LEVEL_NOTCONNECTED":
                // The stored IP is reset right away on the calling thread; only the view and flag
                // updates are posted.
                AppConfig.setIp(getApplicationContext(), "0.0.0.0");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isConnected = false;
                        AppConfig.setVpnState(getApplicationContext(), false);
                        setDisconnected();
                        if (isTry) {
                            lblStatus.setText("Try another location");
                        }
                    }
                });
                break;
            case "LEVEL_START":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblStatus.setText("Connecting...");
                        }
                    });
                }
                break;
            case "LEVEL_VPNPAUSED":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnecting) {
                            lblStatus.setText("Connecting...");
                        } else {
                            lblStatus.setText("Disconnected");
                        }
                        if (isTry) {
                            lblStatus.setText("Try another location");
                        }
                    }
                });
                break;
            // Only a countdown that is already running is restarted. isWaiting is cleared first so
            // that startWaiting() passes its guard. For example, a countdown at 4000 when the
            // server replies goes back to 9000.
            case "LEVEL_CONNECTING_SERVER_REPLIED":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblStatus.setText("Connecting...");
                            if (isWaiting) {
                                isWaiting = false;
                                checkRetry.removeCallbacks(runnableRetry);
                                connectCountDown = 9000;
                                startWaiting();
                            }
                        }
                    });
                }
                break;
            case "LEVEL_CONNECTING_NO_SERVER_REPLY_YET":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblStatus.setText("Connecting...");
                        }
                    });
                }
                // This runs outside the isConnecting check, on the UI thread like every other use
                // of isWaiting. It is safe to repeat because an active countdown is not restarted.
                runOnUiThread(() -> startWaiting());

                break;
            // Advances to the next server at once. When index reaches the server count, connect()
            // stops with isTry set.
            case "LEVEL_AUTH_FAILED":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblStatus.setText("Connecting...");
                            isWaiting = false;
                            checkRetry.removeCallbacks(runnableRetry);
                            index = index + 1;
                            connectCountDown = 9000;
                            connect();
                        }
                    });
                }
                break;
            case "LEVEL_WAITING_FOR_USER_INPUT":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblStatus.setText("Connecting...");
                            isWaiting = false;
                            checkRetry.removeCallbacks(runnableRetry);
                            index = index + 1;
                            connectCountDown = 9000;
                            connect();
                        }
                    });
                }
                break;
            // Unlike the two cases above, this runs even when no attempt is marked as connecting,
            // and it also advances index and calls connect().
            case "UNKNOWN_LEVEL":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblStatus.setText("Connecting...");
                        checkRetry.removeCallbacks(runnableRetry);
                        isWaiting = false;
                        index = index + 1;
                        connectCountDown = 9000;
                        connect();
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
        }
    }

    @Override
    public void setConnectedVPN(String s) {

    }

    /**
     * Converts the service binder into the internal interface that cancel() and stopVpn() call.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    /**
     * Requests the server list for the chosen location with the token header and parses the body
     * as JSON; any failure returns null. onPostExecute replaces AppConfig.appModel, marks the
     * location as filled and calls connect() again, which then takes the start-server branch.
     */
    private class getLocationConfigs extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            // String.replace changes every occurrence, so the base URL must contain "random" only
            // in the segment that is swapped. For example, ".../random" becomes
            // ".../bylocation?location=" followed by the encoded location name.
            String url = AppConfig.getBaseUrl_Random(getApplicationContext()).replace("random", "bylocation?location=") + Uri.encode(location);
            // A thread policy applies only to the calling thread, here the AsyncTask worker.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpsURLConnection urlConnection = null;
            try {
                urlConnection = (HttpsURLConnection) new URL(url)
                        .openConnection();
                // Passing null managers to init makes the context use the default key and trust
                // managers.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sc.getSocketFactory());

                urlConnection.setRequestProperty("token", AppConfig.getToken());
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                // Runs after connect() and before the body is read. Any exception it throws
                // reaches the catch, and the task returns null.
                AppPinning.validatePinning(urlConnection);

                return new JSONObject(AppConfig.convertStreamToString(urlConnection.getInputStream()));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // A null result makes jsonObject.toString() throw, so a failed request or a failed
                // parse ends in the "No Internet" toast with the progress bar hidden. The global
                // appModel that other code reads is replaced, but the country list on screen is
                // not rebuilt.
                AppConfig.appModel = new Gson().fromJson(jsonObject.toString(), AppModel.class);
                index = 0;
                isTry = false;
                isLocationFilled = true;
                connect();
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                AppConfig.showToast(getApplicationContext(), "No Internet , Try again");
            }
        }
    }

    /**
     * Same request as getLocationConfigs against the unmodified base URL. The result replaces
     * appModel, and connect() starts from its first server without storing a location.
     */
    private class getConfigs extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Written on the worker thread. connect() reads it in onPostExecute, after AsyncTask
            // has handed the result to the main thread, so it takes the non-location branch.
            isLocationSelected = false;

            String url = AppConfig.getBaseUrl_Random(getApplicationContext());
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpsURLConnection urlConnection = null;
            try {
                urlConnection = (HttpsURLConnection) new URL(url)
                        .openConnection();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sc.getSocketFactory());

                urlConnection.setRequestProperty("token", AppConfig.getToken());
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                AppPinning.validatePinning(urlConnection);

                return new JSONObject(AppConfig.convertStreamToString(urlConnection.getInputStream()));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                AppConfig.appModel = new Gson().fromJson(jsonObject.toString(), AppModel.class);
                isTry = false;
                index = 0;
                connect();
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                AppConfig.showToast(getApplicationContext(), "No Internet , Try again");
            }
        }
    }

    /**
     * Fetches a plain-text body from the IP endpoint and returns it, or null on any failure.
     */
    private class whatsMyIp extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String url = AppConfig.getBaseUrl_Ip();
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpsURLConnection urlConnection = null;
            try {
                urlConnection = (HttpsURLConnection) new URL(url)
                        .openConnection();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sc.getSocketFactory());
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                return AppConfig.convertStreamToString(urlConnection.getInputStream());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // onPostExecute already runs on the main thread, so runOnUiThread runs this at
                // once and inside the surrounding try.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnected) {
                            // Keeps the text before the first space; for example, a body "a b"
                            // shows "a". A null body throws here, the catch logs it, and the label
                            // stays as it was.
                            String result = s.split(" ")[0];
                            lblIp.setText("IP Address : " + result);
                            lblIp.setTextColor(getResources().getColor(R.color.darkLight));
                            lblIp.setVisibility(View.VISIBLE);
                        } else {
                            lblIp.setVisibility(View.GONE);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
