package com.caldano.pagersnappyrecyclerview;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tenstudio.launcher.R;

class WallpaperChangeReceiver extends BroadcastReceiver {

    final MainLauncherActivity launcher;

    WallpaperChangeReceiver(MainLauncherActivity runnable) {
        this.launcher = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ImageView menuButton = (ImageView) launcher.findViewById(R.id.background);
        menuButton.setImageDrawable(WallpaperManager.getInstance(context).getDrawable());


        if (launcher.footBlurView != null) {
            launcher.footBlurView.setWallpaperBitmap(((BitmapDrawable) menuButton.getDrawable()).getBitmap());
        }

        if (launcher.searchBlurView != null) {
            launcher.searchBlurView.setWallpaperBitmap(((BitmapDrawable) menuButton.getDrawable()).getBitmap());
        }
    }
}
