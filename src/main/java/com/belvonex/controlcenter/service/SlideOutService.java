package com.belvonex.controlcenter.service;

import com.tenstudio.launcher.R;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.record.MediaPermissionHolder;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.settings.PermissionUtils;
import com.belvonex.controlcenter.overlay.OverlayManager;

import java.util.List;

/**
 * Background service which keeps the slide-out overlays attached
 * to the window manager and controls their visibility.
 *
 * Service is controlled via local broadcasts.
 */
public class SlideOutService extends Service {

    /**
     * ArraySet ignores duplicates, so registering the same listener twice makes add return false.
     */
    private final android.support.v4.util.ArraySet<OnDestroyListener> destroyListeners = new android.support.v4.util.ArraySet<>();
    private ScreenRecordingNotifier screenRecordingNotifier;
    private BroadcastReceiver actionReceiver;
    OverlayController dragOverlay;
    private SlideOutController notifOverlay;
    private MediaPermissionHolder mediaPermissionHolder;
    Handler hideOverlaysHandler;

    /**
     * Interface allowing to attach listeners to this service events.
     * Just for now it only handles destroy.
     */
    public interface OnDestroyListener {
        void onServiceDestroyed();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates service and loads default state
     */
    public SlideOutService() {
        // Handler() binds to the looper of the thread that constructs the service, which is the
        // main thread for services.
        this.hideOverlaysHandler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtain shared media permission holder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.mediaPermissionHolder = MediaPermissionHolder.getInstance();

        this.actionReceiver = new ServiceActionReceiver(this);

        // Actions handled by the receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SlideOutService.BROADCAST_ACTION_TOGGLE_NOTIFICATION_BAR");

        // Permission request broadcasts are only handled on API 23 to 25
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M && sdkVersion < Build.VERSION_CODES.O) {
            intentFilter
                    .addAction("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION");
            intentFilter
                    .addAction("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_TIMED");
            intentFilter
                    .addAction("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_END");
        }

        // Register receiver to handle intent filter
        android.support.v4.content.LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.actionReceiver, intentFilter);
    }

    /**
     * Called when service is destroyed
     */
    @Override
    public void onDestroy() {
        // Listeners run before super.onDestroy and before the overlays are released. Clearing the
        // set afterwards drops the references to them.
        for (OnDestroyListener listener : destroyListeners)
            listener.onServiceDestroyed();
        this.destroyListeners.clear();
        super.onDestroy();

        // Remember to clean after ourselves!
        OverlayManager overlay = this.notifOverlay;
        if (overlay != null)
            overlay.releaseLazy();
        overlay = this.dragOverlay;
        if (overlay != null)
            overlay.releaseLazy();

        // Unhook listener
        if (this.actionReceiver != null) {
            android.support.v4.content.LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(this.actionReceiver);
            this.actionReceiver = null;
        }
    }

    /**
     * Called when service was asked to start its' work
     * @param intent started service intent
     * @param flags additional flags such as re-delivery
     * @param startId id of this command, used to stop this service
     * @return restart mode of this service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // We need DRAW_OVERLAY permission to do anything, check if we have it
        if (!PermissionUtils.canDrawOverlays(this)) {
            // Without overlay permission the service stops itself and returns START_NOT_STICKY, so
            // the system does not restart it into the same failure.
            Log.e("SlideOutService", "onStartCommand: missing overlay permission");
            Toast.makeText(
                    this,
                    getString(StringIds.app_name) + ": No DRAW OVERLAY permission.",
                    Toast.LENGTH_SHORT
            ).show();
            stopSelf();
            return START_NOT_STICKY;
        }

        // Initialise drag handle overlay menu if we have none
        if (this.dragOverlay == null) {
            // Show handle if AppPreferences allow it
            if (AppPreferences.isNotificationPanel(this)) {
                // Preferences are read on every start command. Each overlay is created, released
                // or reattached to match the current settings. State 1 is the value
                // setOverlaysVisible uses for visible, and 0 for hidden.
                this.dragOverlay = new OverlayController(this);
                this.dragOverlay.setState(1, false);
            }
        } else if (!AppPreferences.isNotificationPanel(this)) {
            this.dragOverlay.release();
            this.dragOverlay = null;
        } else {
            this.dragOverlay.reattachOverlays();
        }

        // Initialise notification shade overlay menu if we have none
        if (this.notifOverlay == null) {
            if (AppPreferences.isControlPanel(this)) {
                this.notifOverlay = new SlideOutController(this);
                this.notifOverlay.setState(1, false);
            }
        } else if (!AppPreferences.isControlPanel(this)) {
            this.notifOverlay.release();
            this.notifOverlay = null;
        } else {
            // Only the control panel branch makes the overlays visible again before reattaching.
            // The drag handle branch only reattaches.
            setOverlaysVisible(true);
            this.notifOverlay.reattachOverlays();
        }

        // Result mode is sticky, this service will restart if killed by system
        return START_STICKY;
    }

    public void startRecording() {
        // Create intent to stop recording
        Intent intent = new Intent("SlideOutService.BROADCAST_STOP_RECORDING");
        // FLAG_ONE_SHOT lets this pending intent be sent only once. A later stop needs the new one
        // that the next startRecording builds.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 1, intent, PendingIntent.FLAG_ONE_SHOT
        );

        // If this is version 26 or newer app has to explicitly set notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.screenRecordingNotifier == null)
            this.screenRecordingNotifier = new ScreenRecordingNotifier(this);

        // We need to create separate notification to push this service to the foreground
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.belvonex.controlcenter.ScreenRecording");
        // On API 26 and up, this channel exists only once ScreenRecordingNotifier has been
        // constructed above.
        builder.setSmallIcon(R.drawable.ic_recording_icon);
        builder.setContentTitle("Control Panel is recording");
        builder.setContentText("Click to stop.");
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntent); // Pending intent is used to send stop recording

        // Push this service to foreground so Android won't kill it while recording
        this.startForeground(1, builder.build());
    }

    void setOverlaysVisible(boolean visible) {
        try {
            if (visible) {
                // Ensure we still have permissions
                if (!PermissionUtils.canDrawOverlays(this))
                    throw new SecurityException("No overlay permission");

                Log.e("SlideOutService", "setOverlaysVisible: showing overlays");

                // Re-attach and set the state to show overlay
                if (this.dragOverlay != null) {
                    this.dragOverlay.setState(1, true);
                    this.dragOverlay.setRawOverlaysVisible(true);
                }
                if (this.notifOverlay != null) {
                    this.notifOverlay.setState(1, true);
                    this.notifOverlay.setRawOverlaysVisible(true);
                }
            } else {
                Log.e("SlideOutService", "setOverlaysVisible: hiding overlays");

                // Hide overlays
                if (this.dragOverlay != null) {
                    this.dragOverlay.setState(0, true);
                    this.dragOverlay.setRawOverlaysVisible(false);
                }
                if (this.notifOverlay != null) {
                    this.notifOverlay.setState(0, true);
                    this.notifOverlay.setRawOverlaysVisible(false);
                }
            }
        } catch (SecurityException securityException) {
            // A missing permission shows a toast instead of propagating. The pending hide task is
            // still cancelled below.
            Toast.makeText(
                    this,
                    "Missing DRAW_OVERLAY permission.",
                    Toast.LENGTH_LONG
            ).show();
        }

        // Cancel any pending hide task
        this.hideOverlaysHandler.removeCallbacks(this.hideOverlaysTask);
    }

    public void stopRecording() {
        // Passing true also removes the recording notification posted by startForeground.
        this.stopForeground(true);
    }

    /**
     * setOverlaysVisible removes this task, so any call to it cancels a pending delayed hide.
     */
    Runnable hideOverlaysTask = new DelayedHideTask(this);

    /**
     * Registers new listener to the service events
     * @param listener listener
     * @return true when registered
     */
    public boolean addOnDestroyListener(OnDestroyListener listener) {
        return this.destroyListeners.add(listener);
    }

    /**
     * Unregisters listener from service events
     * @param listener listener
     * @return true when unregistered
     */
    public boolean removeOnDestroyListener(OnDestroyListener listener) {
        return this.destroyListeners.remove(listener);
    }

    /**
     * Can be used to check if this service is running
     * @param context target context
     * @return true if service is running
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager svcManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // On API 26 and up, getRunningServices returns only the caller's own services, which still
        // includes this service.
        List<ActivityManager.RunningServiceInfo> runningServices = svcManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo service : runningServices)
                if (SlideOutService.class.getName().equals(service.service.getClassName()))
                    return true;
        }
        return false;
    }
}
