package com.obmevio.luxuryvpn.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obmevio.luxuryvpn.R;
import com.obmevio.luxuryvpn.utilities.app.AppConfig;

/**
 * Asks for a rating. MainActivity opens it while AppConfig.getShowRate is below 4: rating stores 4,
 * so it is not asked again, and "later" counts the stored value up by one.
 */
public class RateUs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_us);

        findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setShowRate(getApplicationContext(), "4");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                finish();
            }
        });
        findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int shown = Integer.parseInt(AppConfig.getShowRate(getApplicationContext()));
                AppConfig.setShowRate(getApplicationContext(), String.valueOf(shown + 1));
                finish();
            }
        });
    }
}
