package com.obmevio.luxuryvpn;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.luxuryvpn.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app from its launcher activity under Robolectric, against the stub
 * backend, until MainActivity shows, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.launch().get();
        System.out.println("Status: " + ((TextView) main.findViewById(R.id.lblStatus)).getText());
        RecyclerView recycle = main.findViewById(R.id.recycle);
        for (int i = 0; i < recycle.getChildCount(); i++) {
            View row = recycle.getChildAt(i);
            boolean selected = ((RadioButton) row.findViewById(R.id.rbtnSelected)).isChecked();
            System.out.println((selected ? "(*) " : "( ) ") + ((TextView) row.findViewById(R.id.lblCountry)).getText());
        }
    }
}
