/*
 * Binds the control-center brightness slider and auto-brightness toggle to the system brightness
 * settings in both directions. User clicks and slider drags write Settings.System values. Two
 * content observers are registered in onShown and dropped in onHidden or when the service is
 * destroyed; they push outside changes to those settings back into the views. The isDragging flag,
 * set from touch start to touch end, stops observer callbacks from moving the slider under the
 * user's finger. Writes need the write-settings permission; without it a toast is shown and the
 * slider is restored from the stored value when the drag ends.
 */
package com.belvonex.controlcenter.service.tiles;

import com.tenstudio.launcher.R;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.settings.PermissionUtils;
import com.belvonex.controlcenter.views.RoundedSeekBar;
import com.belvonex.controlcenter.views.ToolbarStateView;

public class BrightnessController extends Tile.Adapter implements View.OnClickListener, RoundedSeekBar.OnRoundedSeekbarChangeListener, SlideOutService.OnDestroyListener {
    public BrightnessController(SlideOutContentView host) {
        super(host);

        autoBrightnessToggle.setOnClickListener(this);
        brightnessSlider.setOnSeekBarChangeListener(this);

        // Each observer gets a Handler made on the constructing thread, so its onChange callbacks
        // run on that thread's looper.
        modeObserver = new BrightnessModeObserver(this, new Handler());
        levelObserver = new BrightnessLevelObserver(this, new Handler());

        getService().addOnDestroyListener(this);
    }

    private boolean isDragging = false;
    private final ToolbarStateView autoBrightnessToggle = findView(R.id.control_round_autobrightness);
    private final RoundedSeekBar brightnessSlider = findView(R.id.control_brightness);

    /**
     * Both observers are created together in the constructor and nulled together in
     * onServiceDestroyed, so testing modeObserver alone in unregisterObservers covers both.
     */
    private ContentObserver modeObserver, levelObserver;

    /**
     * Only called from onStartTrackingTouch after the permission check, so a permitted drag always
     * switches the device to manual brightness first.
     */
    private void disableAutoMode() {
        Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * A missing mode setting reads as manual. The toggle is set before the slider because
     * refreshBrightnessSlider picks its scale from the toggle's checked state.
     */
    final void syncFromSettings() {
        ContentResolver resolver = getContext().getContentResolver();
        boolean autoModeOn = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

        autoBrightnessToggle.setState(autoModeOn);
        refreshBrightnessSlider();
    }

    /**
     * Does nothing while a drag is in progress. In auto mode the slider shows the
     * "auto_brightness_detail" value with max 200 and default 100; in manual mode it shows
     * SCREEN_BRIGHTNESS with max 255 and default 127.
     */
    final void refreshBrightnessSlider() {
        if (!isDragging) {
            if (autoBrightnessToggle.isChecked()) {
                brightnessSlider.setRoundedMax(200);
                brightnessSlider.setRoundedProgress(Settings.System.getInt(getContext().getContentResolver(), "auto_brightness_detail", 100));
            } else {
                brightnessSlider.setRoundedMax(255);
                brightnessSlider.setRoundedProgress(Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0x7f));
            }
        }
    }

    /**
     * A stored manual mode, or a missing one, switches to automatic; any other value switches to
     * manual. The views are not touched here; the mode observer sees the write and calls
     * syncFromSettings. A failed write is only logged.
     */
    private void toggleAutoBrightness() {
        boolean result;
        ContentResolver resolver = getContext().getContentResolver();

        int modeValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        if (modeValue == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            result = Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            if (!result) {
                Log.e("BrightnessListener", "toggleAutoBrightnessState: failed to turn on autobrightness");
            }
        } else {
            result = Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (!result) {
                Log.e("BrightnessListener", "toggleAutoBrightnessState: failed to turn off autobrightness");
            }
        }
    }

    private void unregisterObservers() {
        if (modeObserver != null) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(modeObserver);
            resolver.unregisterContentObserver(levelObserver);
        }
    }

    /**
     * Once the fields are null, a later onHidden skips unregistering.
     */
    @Override
    public void onServiceDestroyed() {
        unregisterObservers();

        modeObserver = null;
        levelObserver = null;
    }

    @Override
    public void onClick(View v) {
        if (PermissionUtils.canWriteSettings(getContext())) {
            toggleAutoBrightness();
        } else {
            Toast.makeText(this.getContext(), StringIds.error_write_settings_missing, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The flag is set before the mode write, so the mode observer's syncFromSettings triggered
        // by that write leaves the slider alone.
        isDragging = true;
        if (PermissionUtils.canWriteSettings(getContext())) {
            disableAutoMode();
        } else {
            Toast.makeText(this.getContext(), StringIds.error_write_settings_missing, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isDragging = false;

        // Without permission nothing was written, so the slider is reset to the stored value; with
        // permission it already shows what was written.
        if (!PermissionUtils.canWriteSettings(getContext())) {
            refreshBrightnessSlider();
        }
    }

    @Override
    public void onHidden() {
        unregisterObservers();
    }

    @Override
    public void onShown() {
        ContentResolver resolver = getContext().getContentResolver();

        // Syncing first makes the views current before any notification can arrive. Both the level
        // key and "auto_brightness_detail" report to levelObserver, since either one feeds the
        // slider depending on the mode.
        syncFromSettings();
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, modeObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, levelObserver);
        resolver.registerContentObserver(Uri.withAppendedPath(Settings.System.CONTENT_URI, "auto_brightness_detail"), false, levelObserver);
    }

    @Override
    public void onRoundedProgressChanged(RoundedSeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are written, and always to
        // SCREEN_BRIGHTNESS. A SecurityException is ignored, leaving the setting unchanged.
        if (fromUser) {
            try {
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
            } catch (SecurityException e) {
            }
        }
    }
}
