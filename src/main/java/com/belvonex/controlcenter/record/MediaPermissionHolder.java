/*
 * Keeps one process-wide instance that turns a screen-capture permission result into a
 * MediaProjection and hands it to a single waiting listener. A caller registers through
 * requestPermission. If no permission intent is stored, PermissionRequestActivity is launched and
 * later reports back through onPermissionResult, which stores the intent, or null on refusal, and
 * dispatches again without a new request. The listener is cleared after it is called, so each
 * request gets one callback.
 */
package com.belvonex.controlcenter.record;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;

public class MediaPermissionHolder {

    private static MediaPermissionHolder instance;
    private String tag = "MediaPermissionHolder";
    private Intent permissionIntent = null;
    private MediaProjection mediaProjection;

    private ScreenRecordingPermissionGrantedListener listener;

    private MediaPermissionHolder() {}

    public static MediaPermissionHolder getInstance() {
        if (null == instance) {
            instance = new MediaPermissionHolder();
        }
        return instance;
    }

    public void requestPermission(Context context, ScreenRecordingPermissionGrantedListener listener) {
        this.listener = listener;
        this.dispatchPermission(context.getApplicationContext(), true);
    }

    private void dispatchPermission(Context applicationContext, boolean request) {
        if (null == this.listener) {
            Log.e(tag, "sendScreenRecordingPermissionToCallback: must call requestScreenRecordingPermission first to setup callback object");
            return;
        }
        MediaProjectionManager mediaProjectionManager
            = (MediaProjectionManager) applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Any earlier projection is stopped first, so at most one projection is held.
        if (null != mediaProjection) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (null != permissionIntent) {
            // A clone is passed, so the stored intent stays available for building later
            // projections.
            mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) permissionIntent.clone());
        }

        // The request flag is false when called from onPermissionResult, so a refusal gives the
        // listener null instead of launching the activity again.
        if (null == mediaProjection && request) {
            PermissionRequestActivity.launch(applicationContext);
        } else {
            listener.onPermissionGranted(mediaProjection);
            listener = null;
        }
    }

    void onPermissionResult(Context applicationContext, Intent intentClone) {
        this.permissionIntent = intentClone;
        this.dispatchPermission(applicationContext.getApplicationContext(), false);
    }

    public interface ScreenRecordingPermissionGrantedListener {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        void onPermissionGranted(MediaProjection mediaProjection);
    }
}
