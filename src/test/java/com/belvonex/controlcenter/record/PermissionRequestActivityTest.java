/*
 * Checks how PermissionRequestActivity gathers the permissions that screen recording needs before
 * it asks for capture consent. With the microphone preference on, it requests storage and
 * microphone together, and a refused microphone still leads on to the consent screen. A storage
 * refusal without rationale goes through a dialog to the app's settings; once storage is granted
 * there, the consent result reaches the MediaPermissionHolder callback as a MediaProjection. A
 * permission without its own text still gets the generic dialog that leads to the app-details
 * screen.
 */
package com.belvonex.controlcenter.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.support.v7.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.belvonex.controlcenter.settings.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksForStorageAndMicrophoneBeforeTheCaptureConsent() {
        // commit() writes synchronously, so the activity built on the next line already sees
        // MIC_RECORDING_ENABLED.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MIC_RECORDING_ENABLED", true).commit();
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class).setup().get();
        // The permissions are requested in a fixed order, storage first and then microphone, and
        // the same array is passed back to the result callback below.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, asked);
        // nothing else is asked yet
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // At this point the only activity started for a result is the permission request itself,
        // so the consent screen has not been opened before the answer arrives.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // storage granted, microphone refused: recording goes on without sound
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 2143 is the request code the answer is delivered with. The results follow the order
        // asked, storage granted and microphone denied, and storage is also granted on the
        // application so later permission checks see it as held.
        activity.onRequestPermissionsResult(2143, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // filterEquals compares action, data, type, class, package and categories but not extras,
        // so the started intent only has to match the one MediaProjectionManager builds in those
        // fields.
        assertTrue(projections.createScreenCaptureIntent().filterEquals(consent));
    }

    @Test
    public void storageGrantedThroughTheSettingsDialogStillStartsTheRecording() {
        List<MediaProjection> granted = new ArrayList<>();
        // The holder is a singleton shared across tests, so a null result is delivered first so
        // that state from an earlier test does not carry over before the new callback is
        // registered.
        MediaPermissionHolder.getInstance().onPermissionResult(app, null);
        // granted::add records every MediaProjection the holder passes to this callback; the test
        // expects exactly one.
        MediaPermissionHolder.getInstance().requestPermission(app, granted::add);
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class).setup().get();
        // Discards the permission request started on creation, so the next started-for-result
        // intent read below is the settings one.
        shadowOf(activity).getNextStartedActivityForResult();
        // denied without rationale: the dialog leads to the app's settings, where the user grants storage
        activity.onRequestPermissionsResult(2143, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the dialog's click handler finish starting the settings activity
        // for a result before that intent is read.
        ShadowLooper.idleMainLooper();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A RESULT_OK from settings, with storage now granted, makes the activity go on to the
        // capture consent, and that consent intent is the next one started for a result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        // Builds a Binder carrying a java.lang.reflect.Proxy for IMediaProjection, so
        // MediaProjectionManager can build a MediaProjection from the result. The proxy answers
        // asBinder with the token, methods returning boolean with true, methods returning int with
        // 0, and everything else with null.
        Binder token = new Binder();
        token.attachInterface((IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? (Object) true : method.getReturnType() == int.class ? (Object) 0 : null),
                IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        // The consent result carries the binder under EXTRA_MEDIA_PROJECTION, the extra
        // MediaProjectionManager.getMediaProjection reads the projection from.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtras(extras));
        // One non-null entry shows the callback ran exactly once, with a projection built from
        // that token.
        assertEquals(1, granted.size());
        assertNotNull(granted.get(0));
        // Clears the singleton again so the callback registered here does not reach the tests that
        // follow.
        MediaPermissionHolder.getInstance().onPermissionResult(app, null); // the holder outlives this test
    }

    @Test
    public void aPermissionWithoutItsOwnTextGetsTheGenericSettingsDialog() {
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivityForResult();
        // showPermissionDialog returns true for CAMERA, a permission given no text of its own, so
        // the generic dialog is the one shown.
        assertTrue(PermissionUtils.Dialog.showPermissionDialog(activity, Manifest.permission.CAMERA));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button has to start, for a result, an intent that filter-equals the one
        // appDetailsIntent builds.
        assertTrue(PermissionUtils.appDetailsIntent(activity).filterEquals(shadowOf(activity).getNextStartedActivityForResult().intent));
    }
}
