/*
 * Panel with three rounded seek bars for the alarm, music and ring volume streams, kept in step
 * with a VolumeTile in both directions. The constructor registers with the tile for volume
 * changes, inflates the layout and hands each bar to the tile through bindSeekbar. User moves
 * reported through onRoundedProgressChanged are written to the matching stream, and
 * onVolumeChanged pushes stream values back onto the bars with animation. Clicking the panel asks
 * for dismissal, and detaching from the window unregisters from the tile.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.tiles.VolumeTile;

@SuppressLint("ViewConstructor")
public class SoundControlView extends WallpaperBackgroundLayout implements RoundedSeekBar.OnRoundedSeekbarChangeListener, View.OnClickListener, VolumeTile.OnVolumeChangeListener {

    private RoundedSeekBar alarmSeekBar;
    private RoundedSeekBar musicSeekBar;
    private RoundedSeekBar ringtoneSeekBar;
    private final VolumeTile volumeListener;

    public SoundControlView(SlideOutContentView contentView) {
        super(contentView.getContext());
        volumeListener = contentView.getVolumeListener();
        volumeListener.addVolumeChangeListener(this);
        inflate(getContext(), LayoutIds.view_sound_control, this);
        setOnClickListener(this);

        alarmSeekBar = findViewById(R.id.control_alarm);
        musicSeekBar = findViewById(R.id.control_music);
        ringtoneSeekBar = findViewById(R.id.control_ringtone);

        // Through RoundedSeekBar's override these calls store this view as each bar's user
        // listener rather than replacing its internal listener.
        alarmSeekBar.setOnSeekBarChangeListener(this);
        musicSeekBar.setOnSeekBarChangeListener(this);
        ringtoneSeekBar.setOnSeekBarChangeListener(this);

        volumeListener.bindSeekbar(AudioManager.STREAM_ALARM, alarmSeekBar);
        volumeListener.bindSeekbar(AudioManager.STREAM_MUSIC, musicSeekBar);
        volumeListener.bindSeekbar(AudioManager.STREAM_RING, ringtoneSeekBar);

    }


    @Override
    public void onRoundedProgressChanged(RoundedSeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are written to a stream; the ring stream
        // additionally passes FLAG_REMOVE_SOUND_AND_VIBRATE.
        if (fromUser) {
            if (seekBar == alarmSeekBar) {
                volumeListener.setVolume(AudioManager.STREAM_ALARM, progress);
            } else if (seekBar == musicSeekBar) {
                volumeListener.setVolume(AudioManager.STREAM_MUSIC, progress);
            } else if (seekBar == ringtoneSeekBar) {
                volumeListener.setVolumeWithFlags(AudioManager.STREAM_RING, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    /**
     * The plain SeekBar callbacks are required by the interface and are empty; volume is handled
     * only in onRoundedProgressChanged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        getControlViewListener().onDismissRequested();
    }

    @Override
    public void onVolumeChanged(int streamType, int value, int maxVolume) {
        // maxVolume is not used; the value is clamped to each bar's rounded max, and any other
        // stream type is ignored.
        switch (streamType) {
            case AudioManager.STREAM_ALARM:
                alarmSeekBar.applyRoundedProgress(value, true);
                break;
            case AudioManager.STREAM_MUSIC:
                musicSeekBar.applyRoundedProgress(value, true);
                break;
            case AudioManager.STREAM_RING:
                ringtoneSeekBar.applyRoundedProgress(value, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in the constructor so the tile stops calling into a detached
        // view.
        volumeListener.removeVolumeChangeListener(this);
    }
}
