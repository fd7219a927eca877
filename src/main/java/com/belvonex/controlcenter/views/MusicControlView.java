/*
 * Media control card that inflates its layout, wires the play, next, previous and extra buttons
 * plus a volume bar and a position bar, and keeps them in step with a PlaybackController and the
 * volume tile. On attach it pulls the controller's current metadata and playing flag, and
 * MediaListener callbacks then push later changes into the views. Dragging the position bar pauses
 * playback, seeks on every user move and plays again on release. isSeeking stops position
 * callbacks from moving the thumb during a drag. Detaching cancels the delayed marquee runnable,
 * tells the music tile to dismiss the detail and unregisters the volume callback.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvonex.controlcenter.ColorResources;
import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.mediaController.MediaListener;
import com.belvonex.controlcenter.mediaController.PlaybackController;
import com.belvonex.controlcenter.mediaController.PlaybackStateUtils;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.tiles.MusicTile;
import com.belvonex.controlcenter.service.tiles.VolumeTile;

import java.util.concurrent.TimeUnit;

/**
 * A media control card that can be used with MusicTile
 */
@SuppressLint("ViewConstructor")
public class MusicControlView extends WallpaperBackgroundLayout implements View.OnClickListener,
    MediaListener, RoundedSeekBar.OnRoundedSeekbarChangeListener,
    VolumeTile.OnVolumeChangeListener {

  private final SlideOutContentView controller;
  private final MusicTile sessionSource;
  /**
   * May be null; every use below is guarded, and with null the card only shows the volume bar and
   * wallpaper.
   */
  private final PlaybackController mediaController;
  private final VolumeTile volumeListener;
  TextView titleText;
  TextView artistText;
  private ImageView playButton;
  private ImageView albumArt;
  private View nextButton;
  private View prevButton;
  private View extraButton;
  private SeekBar volumeSeekBar;
  private SeekBar positionSeekBar;
  private TextView positionText;
  private TextView durationText;
  /**
   * True only between start and stop tracking of the position bar, so controller position updates
   * cannot fight the user's thumb.
   */
  private boolean isSeeking = false;
  private String tag = "MUSIC CONTROL VIEW";
  /**
   * Posts the delayed SelectTextRunnable; all its pending messages are removed in
   * onDetachedFromWindow.
   */
  private Handler handler = new Handler();

  /**
   * Constructor
   *
   * @param controller The content view providing the context and the volume listener
   * @param sessionSource The MusicTile that is notified when this view is detached
   */
  public MusicControlView(SlideOutContentView controller, MusicTile sessionSource,
      PlaybackController mediaController) {
    // The superclass constructor has already inserted the blurred wallpaper image at child index
    // 0, so the layout inflated later sits above it.
    super(controller.getContext());
    this.controller = controller;
    this.sessionSource = sessionSource;
    this.mediaController = mediaController;
    // Must be fetched before initViews, because configureSeekBars and the listener registration
    // there both use it.
    volumeListener = controller.getVolumeListener();
    initViews();
    // The card itself is clickable only with a controller; onClick treats a click on the card as a
    // dismiss request.
    if (mediaController != null) {
      setOnClickListener(this);
    }
  }

  /**
   * Takes a snapshot of what is playing now, so the card is filled even if no metadata or state
   * callback arrives after it is shown.
   */
  private void bindCurrentMetadata() {
    if (mediaController != null) {
      setMetadata(mediaController.getMetadata());
      setIsPlayingIcon(mediaController.isPlaying());
    }
  }

  private void initViews() {
    // Passing this as root attaches the inflated children after the wallpaper image that already
    // occupies index 0.
    inflate(getContext(), LayoutIds.view_music_control, this);
    playButton = findViewById(R.id.playButton);
    prevButton = findViewById(R.id.prevButton);
    nextButton = findViewById(R.id.nextButton);
    titleText = findViewById(R.id.song_name_text);
    artistText = findViewById(R.id.artist_name_text);
    albumArt = findViewById(R.id.art_image);
    volumeSeekBar = findViewById(R.id.control_volume);
    positionSeekBar = findViewById(R.id.positionSeekBar);
    extraButton = findViewById(R.id.imageView2);
    positionText = findViewById(R.id.positionTextView);
    durationText = findViewById(R.id.durationTextView);
    playButton.setOnClickListener(this);
    prevButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    extraButton.setOnClickListener(this);
    // Ranges and initial volume are set before the change listeners are attached, so these setup
    // calls reach no listener.
    configureSeekBars();
    volumeSeekBar.setOnSeekBarChangeListener(this);
    positionSeekBar.setOnSeekBarChangeListener(this);
    // Paired with removeVolumeChangeListener in onDetachedFromWindow.
    volumeListener.addVolumeChangeListener(this);

    // Below Lollipop the thumb is tinted white by hand with a SRC_IN color filter.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      positionSeekBar.getThumb()
          .setColorFilter(getResources().getColor(ColorResources.white), PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Sets the current playing icon
   *
   * @param playing If the icon should represent playing state or non playing state
   */
  private void setIsPlayingIcon(boolean playing) {
    if (playing) {
      playButton.setImageResource(R.drawable.ic_toolbar_pause);
    } else {
      playButton.setImageResource(R.drawable.ic_toolbar_play);
    }
  }

  /**
   * Null metadata changes nothing, so the previous title, art and range stay on screen.
   */
  private void setMetadata(MediaMetadataCompat data) {
    if (data != null) {
      titleText.setText(data.getString(MediaMetadata.METADATA_KEY_TITLE));
      artistText.setText(data.getString(MediaMetadata.METADATA_KEY_ARTIST));

      // Clears the art when loading fails so the previous track's image does not remain.
      if (!PlaybackStateUtils.loadAlbumArt(albumArt, data)) {
        albumArt.setImageDrawable(null);
      }

      // The bar's max is the duration in milliseconds, so progress values are milliseconds too;
      // for example, a 3:25 track gives a max of 205000.
      positionSeekBar.setMax((int) data.getLong(MediaMetadata.METADATA_KEY_DURATION));
      positionSeekBar.setProgress(0);
      durationText.setText(formatTime(data.getLong(MediaMetadata.METADATA_KEY_DURATION)));
      // Title and artist are both selected after 500 ms; the artist is also selected at once
      // below.
      handler.postDelayed(new SelectTextRunnable(this), 500);
      artistText.setSelected(true);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Runs after super so the view is attached before the texts and icon are filled.
    bindCurrentMetadata();
  }

  @Override
  public void onClick(View view) {
    // Reached only if a click listener fires without a controller; it logs to Crashlytics and asks
    // the owner to dismiss the card.
    if (mediaController == null) {
      com.crashlytics.android.Crashlytics.log("OnClicks were set with mediaController being null?");
      getControlViewListener().onDismissRequested();
      return;
    }
    if (view == playButton) {
      if (mediaController.isPlaying()) {
        mediaController.pause();
      } else {
        mediaController.play();
      }
    } else if (view == nextButton) {
      mediaController.skipNext();
    } else if (view == prevButton) {
      mediaController.skipPrevious();
    } else if (view != extraButton) {
      getControlViewListener().onDismissRequested();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops a pending SelectTextRunnable so it does not touch views of a detached card.
    handler.removeCallbacksAndMessages(null);
    sessionSource.dismissMusicDetail();
    volumeListener.removeVolumeChangeListener(this);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    // Only user drags act here; programmatic setProgress from onPositionChanged or onVolumeChanged
    // would otherwise seek or set volume again.
    if (fromUser) {
      if (seekBar == positionSeekBar) {
        if (mediaController != null) {
          // Progress is in milliseconds because setMetadata set the max to the duration in
          // milliseconds.
          mediaController.seekTo(progress);
        }
        positionText.setText(formatTime(progress));
      } else if (seekBar == volumeSeekBar) {
        // Progress is a STREAM_MUSIC volume index in the 0 to max range set by configureSeekBars.
        volumeListener.setVolume(AudioManager.STREAM_MUSIC, progress);
      }
    }
  }

  /**
   * Left empty; these bars report through onProgressChanged.
   */
  @Override
  public void onRoundedProgressChanged(RoundedSeekBar seekBar, int progress, boolean fromUser) {

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Pauses during the drag. onStopTrackingTouch calls play on release whether or not playback
    // was running before the drag.
    if (seekBar == positionSeekBar) {
      isSeeking = true;
      if (mediaController != null) {
        mediaController.pause();
      }
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

    if (seekBar == positionSeekBar) {
      isSeeking = false;
      if (mediaController != null) {
        mediaController.play();
      }
    }
  }

  @SuppressLint("DefaultLocale")
  private String formatTime(long timeInMillis) {
    // Minutes are not wrapped into hours: 205000 ms gives 3 min and 205 - 180 = 25 s, so "3:25";
    // 3725000 ms gives "62:05".
    return String.format("%d:%02d", TimeUnit.MILLISECONDS
            .toMinutes(timeInMillis), TimeUnit.MILLISECONDS
            .toSeconds(timeInMillis) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(timeInMillis))
    );
  }

  private void configureSeekBars() {
    volumeSeekBar.setMax(volumeListener.getMaxVolume(AudioManager.STREAM_MUSIC));
    volumeSeekBar.setProgress(volumeListener.getVolume(AudioManager.STREAM_MUSIC));

    // Below Lollipop the background layer of both bars is filtered to black.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      for (SeekBar sb : new SeekBar[]{positionSeekBar, volumeSeekBar}) {
        if (sb.getProgressDrawable() instanceof LayerDrawable) {
          Drawable background = ((LayerDrawable) sb.getProgressDrawable())
              .findDrawableByLayerId(android.R.id.background);
          if (background != null) {
            background.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
          }
        }
      }
    }
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    // not used for anything atm
  }

  @Override
  public void onPlaybackStateChanged(PlaybackStateCompat state) {
    setIsPlayingIcon(PlaybackStateUtils.isPlaying(state));
  }

  @Override
  public void onMetadataChanged(MediaMetadataCompat metadata) {
    setMetadata(metadata);
  }

  @Override
  public void onPositionChanged(long position, int totalDuration) {
    // Ignored while the user drags, so the thumb stays under the finger.
    if (!isSeeking) {
      positionText.setText(formatTime(position));
      // Position is cast to int, matching the int max taken from the duration.
      positionSeekBar.setProgress((int) position);
    }
  }

  @Override
  public void onVolumeChanged(int stream, int newVol, int maxVolume) {
    // Only the music stream drives this bar; changes on other streams are ignored.
    if (stream == AudioManager.STREAM_MUSIC) {
      volumeSeekBar.setProgress(newVol);
    }
  }
}
