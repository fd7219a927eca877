/*
 * Four independent callbacks for visibility, playback state, metadata and progress; progress
 * arrives with the position as a long but the duration as an int.
 */
package com.belvonex.controlcenter.mediaController;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Receives the changes of the active media session
 */
public interface MediaListener {

    void onVisibilityChanged(boolean visible);

    void onPlaybackStateChanged(PlaybackStateCompat state);

    void onMetadataChanged(MediaMetadataCompat metadata);

    void onPositionChanged(long position, int duration);
}
