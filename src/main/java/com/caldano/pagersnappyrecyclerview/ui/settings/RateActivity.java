/*
 * Rating prompt shown as its own activity; both buttons share one click handler, which finishes
 * the activity either way.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

public class RateActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_rate_dialog);
        findViewById(R.id.rate_dialog_button_rate).setOnClickListener(this);
        findViewById(R.id.rate_dialog_button_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rate_dialog_button_rate) {
            SettingsActivity.openStorePage(this, getPackageName());
            // Only the rate button stores the rated flag; the later button closes without changing
            // the preference.
            AppPreferences.setAppRated(getApplicationContext(), true);
        }
        finish();
    }
}
