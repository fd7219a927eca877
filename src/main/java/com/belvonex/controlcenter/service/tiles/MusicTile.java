/*
 * Presents a small media tile with title, artist, and previous, play/pause and next buttons,
 * backed by a MediaController created in the constructor. The controller calls back through
 * MediaListener; each callback updates the tile and is passed on to the large MusicControlView
 * while one is open. Pressing the background scales it up and posts a LongPressRunnable. If the
 * finger stays down for the long-press timeout, the runnable fires the long click that opens the
 * large view through MusicLongPressListener. musicControl must be cleared by dismissMusicDetail
 * before another long press can open a new view.
 */
package com.belvonex.controlcenter.service.tiles;

import com.tenstudio.launcher.R;

import android.annotation.SuppressLint;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonex.controlcenter.mediaController.MediaController;
import com.belvonex.controlcenter.mediaController.MediaListener;
import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.mediaController.PlaybackStateUtils;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.views.ClippedView;
import com.belvonex.controlcenter.views.MusicControlView;

public class MusicTile extends Tile.Adapter implements View.OnClickListener, View.OnTouchListener, MediaListener {
    @SuppressLint("ClickableViewAccessibility")
    public MusicTile(SlideOutContentView host) {
        super(host);

        background.setOnLongClickListener(new MusicLongPressListener(this));

        // TextView needs the selected state for a marquee ellipsize to scroll.
        songNameView.setSelected(true);
        artistView.setSelected(true);

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Title and artist share this listener, so touching them also scales the background and
        // can trigger the long press.
        background.setOnTouchListener(this);
        songNameView.setOnTouchListener(this);
        artistView.setOnTouchListener(this);

        // If creation throws SecurityException, mediaController stays null; onClick, onShown and
        // onDestroy each check for that.
        try {
            mediaController = MediaController.create(getContext(), this, MusicNotificationService.class);
        } catch (SecurityException sex) {

        }
    }

    // Runnable to show the big music controlview
    private Runnable longPressAction = new LongPressRunnable(this);

    ClippedView background = findView(R.id.music_background);
    private ImageView playPauseButton = findView(R.id.control_play_pause);
    private ImageView previousButton = findView(R.id.control_previous_song);
    private ImageView nextButton = findView(R.id.control_next_song);
    private TextView songNameView = findView(R.id.control_song_name);
    private TextView artistView = findView(R.id.control_song_artist);

    /**
     * Non-null while the large view is open; MusicLongPressListener sets it and only
     * dismissMusicDetail clears it.
     */
    MusicControlView musicControl;

    /**
     * Null after a failed creation; package-visible so MusicLongPressListener can pass it to the
     * large view.
     */
    MediaController mediaController;

    /**
     * Must be called when the large view closes, or the next long press throws
     * IllegalStateException in MusicLongPressListener.
     */
    public void dismissMusicDetail() {
        musicControl = null;
    }

    @Override
    public void onClick(View view) {
        if (mediaController == null)
            return;

        if (view == playPauseButton) {
            // A null playback state does nothing; any state other than STATE_PLAYING, such as
            // paused or buffering, leads to play.
            if (mediaController.getPlaybackState() != null) {
                if (mediaController.getPlaybackState().getState() ==
                        PlaybackStateCompat.STATE_PLAYING) {
                    mediaController.pause();
                } else {
                    mediaController.play();
                }
            }
        } else if (view == previousButton) {
            mediaController.skipPrevious();
        } else if (view == nextButton) {
            mediaController.skipNext();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener;
        // ACTION_MOVE and other actions also return true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Posted on the background's handler with the system long-press timeout, so
                // holding that long runs LongPressRunnable and its performLongClick.
                background.getHandler().postDelayed(
                        longPressAction, ViewConfiguration.getLongPressTimeout());

                // Centering the pivot makes the 1.1 scale grow evenly: a 300 px wide background
                // becomes 330 px, 15 px on each side.
                background.setPivotX(background.getWidth() / 2);
                background.setPivotY(background.getHeight() / 2);
                background.animate().
                        scaleX(1.1f).scaleY(1.1f)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a real lift counts as a click; a cancel just undoes the press. Removing the
                // callback means a lift before the timeout never opens the large view.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();

                background.getHandler().removeCallbacks(longPressAction);

                background.animate().
                        scaleX(1f).scaleY(1f)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                // Returning false lets the view's own touch handling see the lift as well.
                return false;
        }
        return true;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata leaves the old title and artist in place but is still passed on to the
        // large view.
        if (metadata != null) {
            songNameView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            artistView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        }

        if (musicControl != null)
            musicControl.onMetadataChanged(metadata);
    }

    @Override
    public void onShown() {
        if (mediaController != null) {
            // Pulls the current state and metadata, so the tile is correct on show without waiting
            // for a callback.
            onPlaybackStateChanged(mediaController.getPlaybackState());
            onMetadataChanged(mediaController.getMetadata());
        }
    }

    private void updatePlayPauseIcon(boolean isPlaying) {
        if (isPlaying)
            playPauseButton.setImageResource(R.drawable.ic_toolbar_pause);
        else
            playPauseButton.setImageResource(R.drawable.ic_toolbar_play);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        updatePlayPauseIcon(PlaybackStateUtils.isPlaying(state));

        if (musicControl != null)
            musicControl.onPlaybackStateChanged(state);
    }

    @Override
    public void onPositionChanged(long position, int duration) {
        if (musicControl != null)
            musicControl.onPositionChanged(position, duration);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (musicControl != null)
            musicControl.onVisibilityChanged(visible);
    }

    /**
     * The controller stays connected while the tile is hidden; release happens only in onDestroy.
     */
    @Override
    public void onHidden() {
    }

    @Override
    public void onDestroy() {
        if (mediaController != null)
            mediaController.release();
    }
}
