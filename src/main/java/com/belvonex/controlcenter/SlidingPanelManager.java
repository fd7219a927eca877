/*
 * Backs the actions of a slide-out control panel: the constructor registers this object as the
 * panel's action and apps listener, then reads the rotation lock and do-not-disturb state from the
 * system and pushes it to the view. Toggle callbacks change system state (torch, ringer mode or
 * interruption filter, the accelerometer rotation setting) and then report the new state back to
 * the panel. Open callbacks build an Intent and hand it to the PanelManagerListener, which must be
 * set before any open action runs because it is dereferenced without a check. On API 23 and later
 * the camera2 torch and the notification interruption filter are used; below that, the legacy
 * Camera and the ringer mode.
 */
package com.belvonex.controlcenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.belvonex.controlcenter.otherapps.AppEntry;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.settings.PermissionUtils;
import com.belvonex.controlcenter.settings.SystemIntents;

import dev.tools.log.Logger;

import java.util.List;

public class SlidingPanelManager
    implements SlideOutContentView.SlidingPanelActionListener, SlideOutContentView.SlidingPanelAppsListener {

  private Context context;
  private SlideOutContentView panelService;
  private PanelManagerListener listener;
  private AudioManager audioManager;
  private String tag = "SlidingPanelManager";
  /**
   * Local record of the torch state that toggleFlashlight flips; it is never read back from the
   * camera.
   */
  private boolean flashlightOn = false;
  /**
   * Legacy Camera kept open by enableFlashlight below API 23, so that disableFlashlight can stop
   * and release the same instance.
   */
  private Camera camera;

  /**
   * Listeners are registered before initState so the panel is wired up before it receives its
   * first rotation and DND state.
   */
  public SlidingPanelManager(Context context, SlideOutContentView panelService) {
    this.context = context;
    this.panelService = panelService;
    this.panelService.setSlidingPanelActionListener(this);
    this.panelService.setSlidingPanelAppsListener(this);
    this.initState();
  }

  /**
   * Looks up position in the selected-apps list freshly read from AppPreferences, so it must index
   * the same list the panel shows. Returns null when the package has no launch activity. NEW_TASK
   * lets the intent start from a context that is not an Activity.
   */
  private Intent launchApp(int position) {
    List<AppEntry> premiumApps = AppPreferences.getSelectedApps(context);
    PackageManager packageManager = context.getPackageManager();
    Intent launchIntent =
        packageManager.getLaunchIntentForPackage(premiumApps.get(position).getPackageName());
    if (launchIntent == null) return null;
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Logger.log(launchIntent.getPackage());
    return launchIntent;
  }

  private void disableFlashlight() {
    Log.d(tag, "disableFlashlight");
    // On API 23 and later only the first listed camera id is switched off, matching the id
    // enableFlashlight turned on; access errors are ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      CameraManager mCameraManager =
          (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
      String[] ids;
      try {
        ids = mCameraManager.getCameraIdList();
        if (ids != null && ids.length > 0) {
          mCameraManager.setTorchMode(ids[0], false);
        }
      } catch (CameraAccessException | IllegalArgumentException e) {
      }
    } else {
      try {
        // Reuse the camera opened for the torch, it cannot be opened a second time
        Camera camera = this.camera != null ? this.camera : Camera.open();
        // Clearing the field means a later disable opens a fresh Camera instead of touching one
        // that has already been released.
        this.camera = null;
        if (camera != null) {
          camera.stopPreview();
          camera.release();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void initState() {
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    syncRotationState();
    syncDndStatus();
  }

  private void syncDndStatus() {
    panelService.setDndStatus(isDndOn());
  }

  /**
   * DND counts as on when the interruption filter is NONE (API 23 and later) or the ringer is
   * silent (below). The toggles set exactly these states, so what is read here agrees with what
   * they write.
   */
  private boolean isDndOn() {
    boolean dndOn;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      dndOn = isNotificationDndOn();
    } else {
      dndOn = isRingerSilent();
    }
    return dndOn;
  }

  private boolean isRingerSilent() {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
  }

  private boolean isNotificationDndOn() {
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    return notificationManager.getCurrentInterruptionFilter()
        == NotificationManager.INTERRUPTION_FILTER_NONE;
  }

  private void syncRotationState() {
    // Update UI states
    panelService.setScreenRotationState(isRotationLocked());
  }

  private void toggleRingerMode() {
    AudioManager audioManager =
        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      // Normal and vibrate both go to silent, and silent always returns to normal. For example, a
      // device on vibrate toggled twice ends up on normal, not vibrate.
      if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        panelService.setDndStatus(true);
      } else {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        panelService.setDndStatus(false);
      }
    }
  }

  @RequiresApi(Build.VERSION_CODES.M)
  private void toggleNotificationDnd() {
    // Both permission checks stop with a toast before any change, so the panel state is left
    // untouched on failure.
    if (!PermissionUtils.canWriteSettings(context)) {
      Toast.makeText(context, "WRITE_SETTINGS permission required.", Toast.LENGTH_SHORT)
          .show();
      return;
    }

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (!notificationManager.isNotificationPolicyAccessGranted()) {
      Toast.makeText(context, "ACCESS_NOTIFICATION_POLICY permission required.",
          Toast.LENGTH_SHORT).show();
      return;
    }

    // Any filter other than NONE, such as PRIORITY or ALARMS, switches to NONE; NONE switches back
    // to ALL.
    if (notificationManager.getCurrentInterruptionFilter()
        != NotificationManager.INTERRUPTION_FILTER_NONE) {

      notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);

      panelService.setDndStatus(true);
    } else {
      notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
      panelService.setDndStatus(false);
    }
  }

  public void setPanelManagerListener(PanelManagerListener listener) {
    this.listener = listener;
  }

  @Override
  public void toggleDnd() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      toggleNotificationDnd();
    } else {
      toggleRingerMode();
    }
  }

  @Override
  public void openDeviceSettings() {

    listener.onIntentSelected(SystemIntents.settingsIntent());
  }

  @Override
  public void openNavigation() {
    Intent mapsIntent = SystemIntents.mapsIntent();
    listener.onIntentSelected(mapsIntent);
  }

  @Override
  public void openCalendar() {
    listener.onIntentSelected(SystemIntents.calendarTimeIntent());
  }

  @Override
  public void toggleFlashlight() {
    // Without camera permission the tap does nothing and shows no message. The flag and the panel
    // are updated even if the enable or disable call caught an exception.
    if (PermissionUtils.hasCameraPermission(context)) {
      if (!flashlightOn) {
        enableFlashlight();
        flashlightOn = true;
        panelService.setFlashLightStatus(true);
      } else {
        disableFlashlight();
        flashlightOn = false;
        panelService.setFlashLightStatus(false);
      }
    }
  }

  @Override public void openPremiumApp(int position) {
    // launchApp's result is passed on unchanged, so the listener can receive null when the app has
    // no launch intent.
    Intent launchIntent = launchApp(position);
    listener.onIntentSelected(launchIntent);

  }

  @Override public void openCalculator() {
    listener.onIntentSelected(SystemIntents.calculatorIntent(context));
  }

  @Override
  public void openStopwatch() {
    Intent intent = SystemIntents.timerIntent();
    listener.onIntentSelected(intent);
  }

  @Override
  public void openAppSettings() {
    Intent intent = SystemIntents.launcherSettingsIntent(context);
    listener.onIntentSelected(intent);
  }

  @Override
  public void openAlarm() {
    Intent intent = SystemIntents.alarmIntent();
    listener.onIntentSelected(intent);
  }

  @Override
  public void openCamera() {
    Intent intent = SystemIntents.stillImageCameraIntent();
    listener.onIntentSelected(intent);
  }

  @Override
  public void toggleRotation() {
    if (!PermissionUtils.canWriteSettings(context)) {
      Toast.makeText(context, "WRITE_SETTINGS permission required.", Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // A locked state (value 0 or setting absent) writes 1, and an unlocked state writes 0.
    if (isRotationLocked()) {
      Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
          1);
    } else {
      Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
          0);
    }
    // The setting is read again rather than assumed, so the panel shows what the system actually
    // stored.
    panelService.setScreenRotationState(isRotationLocked());
  }

  public void enableFlashlight() {
    Log.d(tag, "Enable flash light");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      CameraManager mCameraManager =
          (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
      String cameraId;
      String[] cameraIds;
      try {
        // Only the first camera id is used, on the assumption that it carries the flash.
        cameraIds = mCameraManager.getCameraIdList();
        if (cameraIds != null && cameraIds.length > 0) {
          cameraId = cameraIds[0];
          mCameraManager.setTorchMode(cameraId, true);
        }
      } catch (CameraAccessException | IllegalArgumentException e) {
        Log.e(tag, "camera: " + e.getMessage());
      }
    } else {
      try {
        // The opened camera is stored before configuring it so disableFlashlight can release it.
        // If open throws, the exception is only printed and the field keeps its previous value.
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  // True while the accelerometer rotation setting is not enabled
  public boolean isRotationLocked() {
    // A missing setting defaults to 0 and so counts as locked. For example, a value of 1 gives
    // false, while 0 or an absent value gives true.
    return android.provider.Settings.System.getInt(context.getContentResolver(),
        Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
  }

  /**
   * Receives every intent built by the open actions, including a possible null from
   * openPremiumApp; starting the intent is left to the implementer.
   */
  public interface PanelManagerListener {

    void onIntentSelected(Intent intent);
  }
}
