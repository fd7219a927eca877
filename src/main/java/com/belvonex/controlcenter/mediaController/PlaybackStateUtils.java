/*
 * Static helpers for reading a compat playback state and for putting a track's artwork on an
 * ImageView.
 */
package com.belvonex.controlcenter.mediaController;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;

public final class PlaybackStateUtils {

    public static boolean isPlaying(PlaybackStateCompat state) {
        // Only STATE_PLAYING counts; buffering, paused or a null state all give false.
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Shows the album art of the track, returns false when the track has none
     */
    public static boolean loadAlbumArt(ImageView view, MediaMetadataCompat data) {
        Bitmap art = data.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
        if (art == null) {
            art = data.getBitmap(MediaMetadataCompat.METADATA_KEY_ART);
        }
        // With neither bitmap the view keeps its previous image, so the caller handles the false
        // case.
        if (art == null) {
            return false;
        }
        view.setImageBitmap(art);
        return true;
    }
}
