/*
 * Handles the long click on the music tile's background with a 25 ms vibration, when a vibrator
 * exists, and then opens the large MusicControlView.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.belvonex.controlcenter.views.MusicControlView;

class MusicLongPressListener implements View.OnLongClickListener {
    final MusicTile tile;

    MusicLongPressListener(MusicTile tile) {
        this.tile = tile;
    }

    @Override
    public boolean onLongClick(View view) {
        Vibrator vibrator = (Vibrator) tile.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(25);

        // A non-null musicControl means dismissMusicDetail was not called for the previous view,
        // and that is treated as an error. Returning false reports the long click as not consumed.
        if (tile.musicControl != null)
            throw new IllegalStateException("Old music controlview was not disconnected?");
        tile.musicControl = new MusicControlView(tile.host, tile, tile.mediaController);
        tile.host.setControlView(tile.musicControl);
        return false;
    }

}
