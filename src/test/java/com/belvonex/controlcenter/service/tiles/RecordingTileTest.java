/*
 * Follows screen recording from the panel tile through the permission activity and the foreground
 * notification to the media scan of the saved file. MediaStoreProvider, registered under the
 * "media" authority, records each scan_file call. consentResult builds the result the consent
 * screen returns, holding a proxied IMediaProjection binder. setUp sets a premium test purchase
 * and builds the settings activity, and tearDown clears the purchase again. The single test
 * follows control through started intents and activity results, and expects an .mp4 in the
 * Movies/ControlCenter directory.
 */
package com.belvonex.controlcenter.service.tiles;

import static com.belvonex.controlcenter.service.ControlCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;

import com.belvonex.controlcenter.record.PermissionRequestActivity;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.caldano.pagersnappyrecyclerview.ui.settings.SettingsActivity;
import com.caldano.pagersnappyrecyclerview.util.billing.BillingHelper;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTileTest {

    /** The media store's scanner as the system serves it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The list is static, so the provider instance Robolectric creates and the test share it.
         * setUp clears it because static state outlives each test.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // Only scan_file is recorded, and it is answered with a content URI under
            // Intent.EXTRA_STREAM. Any other method gets an empty Bundle.
            if ("scan_file".equals(method)) {
                scanned.add(arg);
                result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/1"));
            }
            return result;
        }

        /**
         * The other ContentProvider operations return null, 0 or true; only call takes part in the
         * flow.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** What the system's capture consent screen hands back: a projection token. */
    private static Intent consentResult() {
        Binder token = new Binder();
        // Every proxied call except asBinder returns true, 0, 0L or null by return type, so
        // boolean checks on the projection pass.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return token;
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) true : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        // attachInterface makes queryLocalInterface on the token return this proxy, so code that
        // receives the binder gets the proxy directly and not a remote stub.
        token.attachInterface((IInterface) projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    @Before
    public void setUp() {
        grantAndEnable();
        MediaStoreProvider.scanned.clear();
        // Registered under the authority "media", the stub receives the calls the app makes to the
        // media store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // the user has bought premium: the settings screen finds the purchase
        BillingHelper.setTestPurchase("premium");
        Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
    }

    @After
    public void tearDown() {
        // This resets the static test purchase, so later test classes do not run as premium.
        BillingHelper.setTestPurchase(null);
    }

    @Test
    public void recordsTheScreenToMoviesWithAStopNotificationAndScansTheFile() throws Exception {
        SlideOutService service = startService();
        SlideOutContentView panel = openPanel(service);
        // In this test, clicking the control_settings view is what starts the recording request.
        panel.findViewById(R.id.control_settings).performClick();
        idle();

        // no projection yet: the permission screen asks for storage (granted) and then the capture consent
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        // The intent the activity started for a result is taken as the consent request. Its result
        // is faked with RESULT_OK and the projection token.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(consent);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, consentResult());
        idle();
        // Once consent is delivered, the permission activity finishes itself.
        assertTrue(activity.isFinishing());

        // recording: MediaRecorder writes to Movies/ControlCenter/<app name> <time>.mp4 in the foreground
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification text and channel id are compared literally, so renaming either one
        // fails this test.
        assertEquals("Click to stop.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.belvonex.controlcenter.ScreenRecording", notification.getChannelId());

        // the notification's click stops and saves the recording, then the media store scans it
        notification.contentIntent.send();
        idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        // The scan is awaited by polling up to 50 × 20 ms = 1 s until the stub has recorded a
        // path; the loop exits as soon as one arrives.
        for (int i = 0; i < 50 && MediaStoreProvider.scanned.isEmpty(); i++) Thread.sleep(20);
        assertEquals(1, MediaStoreProvider.scanned.size());
        String path = MediaStoreProvider.scanned.get(0);
        File movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ControlCenter");
        // getCanonicalPath normalises the expected directory so it compares as a string with the
        // parent of the scanned path.
        assertEquals(movies.getCanonicalPath(), new File(path).getParent());
        assertTrue(path.endsWith(".mp4"));
    }
}
