package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.caldano.pagersnappyrecyclerview.util.AppPreferences;

class RateClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    RateClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.rateDialog.dismiss();
        String appPackage =   activity.getPackageName();

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + appPackage)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Play store missing!", Toast.LENGTH_SHORT).show();
        }

        AppPreferences.setAppRated(activity.getApplicationContext(), true);

    }
}
