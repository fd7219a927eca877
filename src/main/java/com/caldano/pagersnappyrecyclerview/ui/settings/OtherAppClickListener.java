package com.caldano.pagersnappyrecyclerview.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class OtherAppClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    private final String packageName;

    OtherAppClickListener(SettingsActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Play store missing!", Toast.LENGTH_SHORT).show();
        }
    }
}
