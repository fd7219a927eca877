/*
 * Feeds the control panel a fake media session and checks that the music tile and its long-press
 * card show the session's metadata and send transport controls back to it. playerSession wraps a
 * dynamic proxy of ISessionController in a MediaController, so each transport call the app makes
 * is recorded in calls, in order; the shadow supplies the metadata and a playing state. setUp
 * lists the app's notification listener as enabled in secure settings before any service starts.
 * The other two tests cover the tile with no session at all and the release of session callbacks
 * when the service is destroyed.
 */
package com.belvonex.controlcenter.service.tiles;

import static com.belvonex.controlcenter.service.ControlCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.views.MusicControlView;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTileTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty every time. The proxy
     * writes to it and the assertions read it.
     */
    private final List<String> calls = new ArrayList<>();

    /** A music player's session as the system hands it out: its transport controls land in calls. */
    private MediaController playerSession() {
        // The proxy dispatches on method name. Transport methods record their name, seekTo records
        // its position taken from args[1], asBinder returns a new Binder, and getPackageName
        // returns a fixed package string.
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "play": case "pause": case "next": case "previous":
                            calls.add(method.getName());
                            return null;
                        case "seekTo":
                            calls.add("seekTo " + args[1]);
                            return null;
                        case "asBinder":
                            return new Binder();
                        case "getPackageName":
                            return "com.example.player";
                    }
                    // Every other call gets a neutral value for its return type: false, 0, 0L, or
                    // null for objects. Returning null for a primitive return type would throw
                    // when unboxed.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        // The token wraps the proxy with this process's uid, so the controller sends its transport
        // controls to the proxy.
        MediaController controller = new MediaController(app(), new MediaSession.Token(Process.myUid(), binder));
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Yellow Submarine")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Beatles")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 158000)
                .build());
        // The state is PLAYING at 1000 ms with speed 1, so the first play/pause click is expected
        // to send pause, not play.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 1000, 1f).build());
        return controller;
    }

    @Before
    public void setUp() {
        grantAndEnable();
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), MusicNotificationService.class).flattenToString());
    }

    @Test
    public void showsTheSessionsTrackAndSendsItsTransportControls() {
        MediaSessionManager manager = (MediaSessionManager) app().getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(manager).addController(playerSession());
        SlideOutContentView panel = openPanel(startService());

        assertEquals("Yellow Submarine", ((TextView) panel.findViewById(R.id.control_song_name)).getText().toString());
        assertEquals("The Beatles", ((TextView) panel.findViewById(R.id.control_song_artist)).getText().toString());
        panel.findViewById(R.id.control_play_pause).performClick();
        panel.findViewById(R.id.control_next_song).performClick();
        panel.findViewById(R.id.control_previous_song).performClick();
        // The three clicks must give pause, next and previous in exactly that order; a click that
        // sent nothing, or sent play, would change the list.
        assertEquals(Arrays.asList("pause", "next", "previous"), calls);

        // a long press opens the big music card
        panel.findViewById(R.id.music_background).performLongClick();
        idle();
        MusicControlView card = null;
        // The card is searched among the panel's direct children after the long press. If none was
        // added, card stays null and the next line fails with a NullPointerException.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof MusicControlView) card = (MusicControlView) panel.getChildAt(i);
        }
        assertEquals("Yellow Submarine", ((TextView) card.findViewById(R.id.song_name_text)).getText().toString());
        // A duration of 158000 ms is 158 s, which displays as 2:38.
        assertEquals("2:38", ((TextView) card.findViewById(R.id.durationTextView)).getText().toString());
        // Clearing the list separates the card's own controls from the tile clicks above.
        calls.clear();
        card.findViewById(R.id.nextButton).performClick();
        SeekBar position = card.findViewById(R.id.positionSeekBar);
        // The listener is called directly with fromUser set to true and progress 60000. The card
        // must then seek the session to 60000 ms and show 1:00 as the position.
        shadowOf(position).getOnSeekBarChangeListener().onProgressChanged(position, 60000, true);
        assertEquals(Arrays.asList("next", "seekTo 60000"), calls);
        assertEquals("1:00", ((TextView) card.findViewById(R.id.positionTextView)).getText().toString());
    }

    @Test
    public void withoutAPlayerTheTileStaysEmptyAndIgnoresClicks() {
        SlideOutContentView panel = openPanel(startService());
        // No controller was added to the session manager, so the tile shows its placeholder title
        // and a play/pause click records nothing.
        assertEquals("Not playing", ((TextView) panel.findViewById(R.id.control_song_name)).getText().toString());
        panel.findViewById(R.id.control_play_pause).performClick();
        assertEquals(0, calls.size());
    }

    @Test
    public void aDestroyedServiceNoLongerFollowsTheSessions() {
        MediaSessionManager manager = (MediaSessionManager) app().getSystemService(Context.MEDIA_SESSION_SERVICE);
        MediaController session = playerSession();
        shadowOf(manager).addController(session);
        SlideOutService service = startService();
        openPanel(service);
        // Opening the panel registers exactly one callback on the session.
        assertEquals(1, shadowOf(session).getCallbacks().size());
        service.onDestroy();
        // A second session is added after onDestroy. The first session's callback list must then
        // be empty, so the session change does not bring the callback back.
        shadowOf(manager).addController(playerSession());
        assertTrue(shadowOf(session).getCallbacks().isEmpty());
    }
}
