/*
 * Takes the user through the runtime permissions and the system screen-capture prompt, then
 * reports the outcome to MediaPermissionHolder. On first creation it checks storage access, plus
 * microphone access when mic recording is enabled. Missing permissions are requested under code
 * 2143; otherwise the capture prompt starts at once under code 1000. Results under code 1000 pass
 * the cloned intent, or null, to the holder and finish the activity, while results under code 444
 * come back from the permission dialog and recheck storage. Local broadcasts mark the start and
 * the end of the runtime request.
 */
package com.belvonex.controlcenter.record;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.settings.PermissionUtils;
import com.belvonex.controlcenter.settings.RecordingPreferences;

public class PermissionRequestActivity extends AppCompatActivity {
    /**
     * Differs from RESULT_OK and RESULT_CANCELED, so onActivityResult can tell a failed launch of
     * the capture prompt apart from the user's choice.
     */
    private final int fallbackResultCode = 3;

    static void launch(Context context) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // NEW_TASK is needed because launch is called with an application context, as
        // MediaPermissionHolder does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean checkAndRequestPermissions() {
        String[] permissions;
        // Storage is always required, and the microphone is added only when the recording
        // preferences enable it.
        if (RecordingPreferences.micRecordingEnabled(this)) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        String[] denied = PermissionUtils.getDeniedPermissions(this, permissions);
        if (0 < denied.length) {
            LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(new Intent("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_TIMED"));
            android.support.v4.app.ActivityCompat.requestPermissions(this, denied, 2143);
            return false;
        }
        return true;
    }

    private void requestScreenCapture() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, 1000);
            overridePendingTransition(0,0);
        } catch (RuntimeException e) {
            // Report the failure and handle it as a permission that could not be obtained
            com.crashlytics.android.Crashlytics.logException(e);
            // Sends the failure through the same result handler with fallbackResultCode, so the
            // holder still gets null and the activity finishes.
            onActivityResult(1000, fallbackResultCode, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1000) {
            if (Activity.RESULT_OK == resultCode) {
                MediaPermissionHolder
                        .getInstance()
                        .onPermissionResult(this, (Intent) intent.clone());
            } else if (Activity.RESULT_CANCELED == resultCode) {
                Toast.makeText(this, getString(StringIds.app_name) + ": Recording denied.", Toast.LENGTH_SHORT).show();
                MediaPermissionHolder
                        .getInstance()
                        .onPermissionResult(this, null);
            } else if (fallbackResultCode == resultCode) {
                Toast.makeText(this, getString(StringIds.app_name) + ": Can't obtain recording permission.", Toast.LENGTH_LONG).show();
                MediaPermissionHolder
                        .getInstance()
                        .onPermissionResult(this, null);
            }
            finish();
        } else if(requestCode == 444) {
            // Only storage is rechecked here; the microphone is not needed to continue.
            boolean permissionGranted = PermissionUtils.hasStoragePermission(this);
            if (permissionGranted) {
                requestScreenCapture();
            } else {
                Toast.makeText(this, getString(StringIds.app_name) + ": Permission denied.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        // The null check stops a recreated activity, for example after a rotation, from starting
        // the flow a second time.
        if (null == savedInstanceState && checkAndRequestPermissions()) {
            requestScreenCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (2143 == requestCode) {
            LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(new Intent("SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_END"));

            // showPermissionsDialog marks a non-audio permission that was denied with no rationale
            // to show, meaning the system will not prompt for it again. requestAllowed records
            // only a microphone denial, which does not stop capture.
            boolean showPermissionsDialog = false;
            boolean requestAllowed = true;

            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                        requestAllowed = false;
                    }
                } else {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                        // When a rationale can be shown, a denied non-audio permission ends the
                        // flow: the holder gets null and the activity finishes before any later
                        // permissions are checked.
                        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            Toast.makeText(this, getString(StringIds.app_name) + ": Permission denied.", Toast.LENGTH_SHORT).show();
                            Log.e("PermReqActivity", "onRequestPermissionsResult: denied " + permissions[i]);
                            MediaPermissionHolder
                                    .getInstance()
                                    .onPermissionResult(this, null);
                            finish();
                            return;
                        } else {
                            Log.e("PermReqActivity", "onRequestPermissionsResult: denied (no dialog) :" + permissions[i]);
                            showPermissionsDialog = true;
                        }
                    }
                }
            }
            if (showPermissionsDialog) {
                // The dialog uses request code 444, which onActivityResult handles, and dismissing
                // it finishes this activity.
                Dialog dialog = PermissionUtils.Dialog.createPermissionDialog(this, 444);
                dialog.setOnDismissListener(new PermissionDismissListener(this));
                dialog.show();
            } else {
                if (!requestAllowed) {
                    Log.d("PermReqActivity", "onRequestPermissionsResult: microphone permission is denied.");
                }
                // Capture goes ahead even when the microphone was refused.
                requestScreenCapture();
            }
        }
    }
}
