/*
 * On a broadcast, reloads the current system wallpaper into the launcher's background image and
 * hands its bitmap to each blur view that exists.
 */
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

    WallpaperChangeReceiver(MainLauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ImageView background = launcher.findViewById(R.id.background);
        background.setImageDrawable(WallpaperManager.getInstance(context).getDrawable());


        // The bitmap is read back from the ImageView, so both blur views get the wallpaper just
        // set; the cast holds only when that drawable is a BitmapDrawable.
        if (launcher.footBlurView != null) {
            launcher.footBlurView.setWallpaperBitmap(((BitmapDrawable) background.getDrawable()).getBitmap());
        }

        if (launcher.searchBlurView != null) {
            launcher.searchBlurView.setWallpaperBitmap(((BitmapDrawable) background.getDrawable()).getBitmap());
        }
    }
}
