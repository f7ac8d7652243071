/*
 * A two-button confirmation screen. Confirm raises a shared static flag and closes; cancel only
 * closes.
 */
package com.obmevio.luxuryvpn.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obmevio.luxuryvpn.R;
import com.obmevio.luxuryvpn.utilities.app.AppConfig;

/**
 * Asks before the tunnel is stopped. Confirming sets AppConfig.userDisconnect, which
 * MainActivity.onResume acts on once this closes.
 */
public class DisconnectDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_disconnect);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is static state rather than an activity result, so its opener reads it
                // after this screen ends.
                AppConfig.userDisconnect = true;
                finish();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the flag as it was.
                finish();
            }
        });
    }
}
