package com.belvonex.controlcenter.service.tiles;

import static com.belvonex.controlcenter.service.tiles.PanelTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.widget.TextView;

import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SystemWallpaper;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemWallpaper.class)
public class MusicTileTest {

    private final List<String> calls = new ArrayList<>();

    private MediaController playingSession() {
        MediaSession session = new MediaSession(app(), "player");
        session.setCallback(new MediaSession.Callback() {
            @Override public void onPlay() { calls.add("play"); }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onSkipToNext() { calls.add("next"); }
            @Override public void onSkipToPrevious() { calls.add("previous"); }
            @Override public void onSeekTo(long pos) { calls.add("seek " + pos); }
        });
        session.setActive(true);
        MediaController controller = session.getController();
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Yellow Submarine")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Beatles")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 158000)
                .build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 1000, 1f).build());
        MediaSessionManager manager = (MediaSessionManager) app().getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(manager).addController(controller);
        return controller;
    }

    @Test
    public void showsTheSessionsTrackAndSendsItsTransportControls() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), MusicNotificationService.class).flattenToString());
        playingSession();
        SlideOutContentView panel = openPanel(startService());

        assertEquals("Yellow Submarine", ((TextView) panel.findViewById(R.id.control_song_name)).getText().toString());
        assertEquals("The Beatles", ((TextView) panel.findViewById(R.id.control_song_artist)).getText().toString());

        panel.findViewById(R.id.control_play_pause).performClick();
        panel.findViewById(R.id.control_next_song).performClick();
        panel.findViewById(R.id.control_previous_song).performClick();
        idle();
        assertEquals(java.util.Arrays.asList("pause", "next", "previous"), calls);
    }
}
