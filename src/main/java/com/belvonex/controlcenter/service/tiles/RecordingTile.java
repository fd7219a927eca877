/*
 * A tile that toggles screen recording from a toolbar icon. A click starts recording when the
 * recorder is ready, and stops it when the recorder is in the video-recording state. Otherwise it
 * closes the panel and requests a screen-capture projection; a granted projection goes to the
 * recorder and recording starts right away. The recorder reports finished videos back here, which
 * resets the icon, tells the service to stop and shows a toast. A stop-recording broadcast
 * receiver is registered on the service and removed when the service is destroyed.
 */
package com.belvonex.controlcenter.service.tiles;

import com.tenstudio.launcher.R;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.belvonex.controlcenter.record.MediaPermissionHolder;
import com.belvonex.controlcenter.record.ScreenRecorder;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.views.ControlCenterAppIcon;

public class RecordingTile extends Tile.Adapter implements View.OnClickListener, ScreenRecorder.VideoRecordingListener, MediaPermissionHolder.ScreenRecordingPermissionGrantedListener, SlideOutService.OnDestroyListener {
    private final ControlCenterAppIcon recordIcon;
    final ScreenRecorder recorder;
    /**
     * Kept so the same instance can be unregistered in onServiceDestroyed.
     */
    private BroadcastReceiver stopReceiver;

    public RecordingTile(SlideOutContentView host, ScreenRecorder screenRecorder) {
        super(host);
        this.recordIcon = findView(R.id.control_settings);
        this.recordIcon.setOnClickListener(this);
        this.recordIcon.setIcons(R.drawable.ic_toolbar_recording, R.drawable.ic_toolbar_recording_active);
        this.recorder = screenRecorder;
        // The video listener is attached only with a recorder and API 21 or later, the same guard
        // onClick applies; MediaProjection exists only from Lollipop.
        if (!(screenRecorder == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            screenRecorder.setVideoListener(this);
        }
        getService().addOnDestroyListener(this);
        this.stopReceiver = new StopRecordingReceiver(this);
        // Registering on the service ties the receiver to the service's lifetime, which is why
        // onServiceDestroyed unregisters it.
        getService().registerReceiver(this.stopReceiver, new IntentFilter("SlideOutService.BROADCAST_STOP_RECORDING"));
    }

    private void startRecording() {
        // Only a true result collapses the panel, marks the icon active and notifies the service.
        // A false result leaves everything unchanged.
        if (this.recorder.startRecording()) {
            this.host.collapse(false);
            this.recordIcon.setState(true);
            getService().startRecording();
        }
    }

    @Override
    public void onServiceDestroyed() {
        getService().unregisterReceiver(this.stopReceiver);
    }

    @Override
    public void onClick(View v) {
        if (this.recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.recorder.isReadyForVideo()) {
                if (!this.recorder.isRecording()) {
                    startRecording();
                    return;
                } else if (this.recorder.getState() == ScreenRecorder.STATE_VIDEO_RECORDING) {
                    // The icon and service are reset later, in onVideoRecorded, not here.
                    this.recorder.stopRecording();
                    return;
                } else {
                    return;
                }
            }
            // No projection yet: close the panel and ask for screen capture permission
            if (this.recorder.hasNoProjection()) {
                // Passing this as the callback makes the grant arrive in onPermissionGranted. When
                // not ready but a projection exists, the click does nothing.
                this.host.close();
                MediaPermissionHolder.getInstance().requestPermission(getContext(), this);
            }
        }
    }

    @Override
    public void onVideoRecorded(String path) {
        this.recordIcon.setState(false);
        getService().stopRecording();
        // A null path is reported as a failure; otherwise the saved path is shown.
        if (path == null) {
            Toast.makeText(getContext(), "Video recording failed", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Video @ " + path, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionGranted(MediaProjection projection) {
        // The projection is stored even when null, but recording is started only for a non-null
        // one.
        this.recorder.setMediaProjection(projection);
        if (projection != null) {
            startRecording();
        }
    }
}
