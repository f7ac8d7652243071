/*
 * Shows the settings screen where three radio buttons choose the connection port mode, which
 * AppConfig stores as "tcp", "udp" or "auto". initView sets up the back arrow and one
 * checked-change listener per button, then reads the stored mode and checks the matching button.
 * Each listener saves its own mode and unchecks the other two, so the code itself keeps the three
 * buttons mutually exclusive.
 */
package com.obmevio.luxuryvpn.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.obmevio.luxuryvpn.R;
import com.obmevio.luxuryvpn.utilities.app.AppConfig;

public class SettingsActivity extends Activity {
    ImageView imgBack;
    RadioButton rbtnTcp, rbtnUdo, rbtnAuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initView();

    }

    /**
     * The listeners must be attached before the restore switch at the end, because it relies on
     * them to clear the other buttons.
     */
    private void initView() {
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rbtnTcp = findViewById(R.id.rbtnTcp);
        rbtnTcp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition saves a mode. A button cleared by another listener's
                // setChecked(false) arrives here with isChecked false and does nothing, so one tap
                // produces one save and the calls do not loop.
                if(isChecked){
                    AppConfig.setPortMode(getApplicationContext(),"tcp");
                    rbtnUdo.setChecked(false);
                    rbtnAuto.setChecked(false);
                }
            }
        });

        rbtnUdo = findViewById(R.id.rbtnUdo);
        rbtnUdo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AppConfig.setPortMode(getApplicationContext(),"udp");
                    rbtnTcp.setChecked(false);
                    rbtnAuto.setChecked(false);
                }
            }
        });

        rbtnAuto = findViewById(R.id.rbtnAuto);
        rbtnAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AppConfig.setPortMode(getApplicationContext(),"auto");
                    rbtnTcp.setChecked(false);
                    rbtnUdo.setChecked(false);
                }
            }
        });

        // The listeners are already attached, so checking a button here calls setPortMode again
        // with the value just read. A stored value other than the three cases matches nothing and
        // leaves every button as the layout set it.
        String mode=AppConfig.getPortMode(getApplicationContext());
        switch (mode){
            case "tcp":
                rbtnTcp.setChecked(true);
                rbtnUdo.setChecked(false);
                rbtnAuto.setChecked(false);
                break;
            case "udp":
                rbtnTcp.setChecked(false);
                rbtnUdo.setChecked(true);
                rbtnAuto.setChecked(false);
                break;
            case "auto":
                rbtnTcp.setChecked(false);
                rbtnUdo.setChecked(false);
                rbtnAuto.setChecked(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
