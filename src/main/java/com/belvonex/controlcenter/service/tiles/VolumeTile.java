/*
 * A tile that shows and sets the ring volume on a vertical seek bar, and tracks ring, alarm and
 * music volumes for registered listeners. When shown, it caches the current and maximum volume of
 * each tracked stream, observes system settings and binds the bar to the ring stream. On a
 * settings change it re-reads the streams. The first stream whose cached value differs updates the
 * cache, notifies the listeners and, for ring while the user is not dragging, moves the bar. User
 * drags on the bar write the ring volume. A long click vibrates and swaps in a SoundControlView.
 */
package com.belvonex.controlcenter.service.tiles;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;

import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.views.RoundedSeekBar;
import com.belvonex.controlcenter.views.SoundControlView;
import com.belvonex.controlcenter.views.VerticalSeekbar;

import dev.tools.log.Logger;

import java.util.ArrayList;

public class VolumeTile extends Tile.Adapter implements SlideOutService.OnDestroyListener, RoundedSeekBar.OnRoundedSeekbarChangeListener, View.OnLongClickListener {
    // Ring, alarm and music streams
    private static final int[] volumeStreams = new int[]{AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC};
    private AudioManager audioManager;
    /**
     * Cache keyed by stream and filled in onShown; updateVolume compares fresh readings against it
     * to detect changes.
     */
    private final SparseIntArray currentVolumes = new SparseIntArray();
    /**
     * Filled only in onShown, so updateVolume and bindSeekbar read maxima without querying the
     * AudioManager again.
     */
    private final SparseIntArray maxVolumes = new SparseIntArray();
    /**
     * Emptied in onHidden, so callers must register again after each show.
     */
    private final ArrayList<OnVolumeChangeListener> listeners = new ArrayList<>();
    private final VerticalSeekbar seekbar;
    /**
     * True while a finger is on the bar, so external changes do not move the bar under the drag.
     */
    private boolean tracking;
    private VolumeChangeObserver volumeObserver;

    private final class VolumeChangeObserver extends ContentObserver {
        public VolumeChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (VolumeTile.this.host.isAttachedToWindow() && VolumeTile.this.audioManager != null) {
                for (int stream : VolumeTile.volumeStreams) {
                    // Stops at the first stream whose value changed. If ring and music both
                    // changed, music is not checked in this callback.
                    if (VolumeTile.this.updateVolume(VolumeTile.this.audioManager.getStreamVolume(stream), stream)) {
                        return;
                    }
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Delegating makes every notification rescan the streams, whatever its URI.
            onChange(selfChange);
        }
    }

    public interface OnVolumeChangeListener {
        void onVolumeChanged(int stream, int volume, int maxVolume);
    }

    public VolumeTile(SlideOutContentView host) {
        super(host);
        getService().addOnDestroyListener(this);
        this.seekbar = findView(R.id.control_volume);
        this.seekbar.setOnSeekBarChangeListener(this);
        this.seekbar.setOnLongClickListener(this);
    }

    @Override
    public void onShown() {
        // Fetched lazily here. getVolume, getMaxVolume and setVolumeWithFlags use it directly, so
        // they need onShown to have run first.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        for (int stream : volumeStreams) {
            this.currentVolumes.put(stream, this.audioManager.getStreamVolume(stream));
            this.maxVolumes.put(stream, this.audioManager.getStreamMaxVolume(stream));
        }
        // Registered at most once until removed. Observing descendants covers every
        // Settings.System entry, where volume changes surface.
        if (this.volumeObserver == null) {
            this.volumeObserver = new VolumeChangeObserver(new Handler());
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this.volumeObserver);
        }
        // Reads the values cached just above.
        bindSeekbar(AudioManager.STREAM_RING, this.seekbar);
    }

    @Override
    public void onServiceDestroyed() {
        if (this.volumeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(this.volumeObserver);
            this.volumeObserver = null;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Vibrator vibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibe != null) {
            vibe.vibrate(25);
        }
        this.host.setControlView(new SoundControlView(this.host));
        // Returning true consumes the long click.
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.tracking = false;
    }

    @Override
    public void onHidden() {
        if (this.volumeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(this.volumeObserver);
            this.volumeObserver = null;
        }
        this.listeners.clear();
    }

    public int getMaxVolume(int stream) {
        return this.audioManager.getStreamMaxVolume(stream);
    }

    @Override
    public void onRoundedProgressChanged(RoundedSeekBar seekBar, int roundedProgress, boolean fromUser) {
        if (fromUser && seekBar == this.seekbar) {
            // Only user changes on this tile's own bar are written, and only to the ring stream.
            setVolumeWithFlags(AudioManager.STREAM_RING, roundedProgress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public void addVolumeChangeListener(OnVolumeChangeListener l) {
        this.listeners.add(l);
    }

    // Returns true when the cached volume of the stream changed
    private boolean updateVolume(int volume, int stream) {
        // A stream missing from the cache defaults to the new value, so it counts as unchanged.
        // For example, with ring cached at 5 and a reading of 7, 7 is stored and listeners get
        // ring, 7 and the cached maximum.
        if (volume == this.currentVolumes.get(stream, volume)) {
            return false;
        }
        this.currentVolumes.put(stream, volume);
        int max = this.maxVolumes.get(stream);
        Logger.log("VolListener", stream, volume, max);
        for (OnVolumeChangeListener listener : this.listeners) {
            listener.onVolumeChanged(stream, volume, max);
        }
        // The cache and listeners are updated even when detached; only the bar update is skipped.
        if (!this.host.isAttachedToWindow()) {
            return true;
        }
        if (stream != AudioManager.STREAM_RING || this.tracking) {
            return true;
        }
        this.seekbar.applyRoundedProgress(volume, true);
        return true;
    }

    public int getVolume(int stream) {
        return this.audioManager.getStreamVolume(stream);
    }

    public void setVolume(int stream, int volume) {
        // Flags of 0 change the volume without showing system UI.
        setVolumeWithFlags(stream, volume, 0);
    }

    public void setVolumeWithFlags(int stream, int value, int flags) {
        try {
            // setStreamVolume can throw SecurityException, for example when the change would
            // toggle Do Not Disturb without notification-policy access. It is logged instead of
            // propagated.
            this.audioManager.setStreamVolume(stream, value, flags);
        } catch (SecurityException e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    public void bindSeekbar(int stream, RoundedSeekBar seekBar) {
        // Uses the caches, so only ring, alarm and music give real values; any other stream reads
        // 0 for both max and progress.
        seekBar.setRoundedMax(this.maxVolumes.get(stream));
        seekBar.setRoundedProgress(this.currentVolumes.get(stream));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void removeVolumeChangeListener(OnVolumeChangeListener l) {
        this.listeners.remove(l);
    }
}
