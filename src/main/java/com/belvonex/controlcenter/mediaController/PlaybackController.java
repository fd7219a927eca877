/*
 * Wraps a framework media controller held in a package-visible field that other classes set; while
 * it is null every command is skipped and every read returns null or false. Reads convert the
 * framework metadata and playback state to their compat forms, and isPlaying judges the converted
 * state.
 */
package com.belvonex.controlcenter.mediaController;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Sends the transport controls to a media session and reads its state
 */
public class PlaybackController {

    android.media.session.MediaController session;

    public MediaMetadataCompat getMetadata() {
        // Null both when no controller is set and when it reports no metadata yet.
        if (session == null || session.getMetadata() == null) {
            return null;
        }
        return MediaMetadataCompat.fromMediaMetadata(session.getMetadata());
    }

    public PlaybackStateCompat getPlaybackState() {
        if (session == null || session.getPlaybackState() == null) {
            return null;
        }
        return PlaybackStateCompat.fromPlaybackState(session.getPlaybackState());
    }

    public boolean isPlaying() {
        return PlaybackStateUtils.isPlaying(getPlaybackState());
    }

    /**
     * Commands go through the controller's transport controls.
     */
    public void play() {
        if (session != null) {
            session.getTransportControls().play();
        }
    }

    public void pause() {
        if (session != null) {
            session.getTransportControls().pause();
        }
    }

    public void skipNext() {
        if (session != null) {
            session.getTransportControls().skipToNext();
        }
    }

    public void skipPrevious() {
        if (session != null) {
            session.getTransportControls().skipToPrevious();
        }
    }

    public void seekTo(long position) {
        if (session != null) {
            session.getTransportControls().seekTo(position);
        }
    }
}
