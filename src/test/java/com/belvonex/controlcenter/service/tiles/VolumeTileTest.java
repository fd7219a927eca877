/*
 * Robolectric tests for the volume tile in the slide-out panel. Each test starts with the ring
 * volume at zero and the panel open, then drives the tile's slider or long press and reads the
 * result back from AudioManager. A long press is expected to attach a SoundControlView as a direct
 * child of the panel, and its alarm, music and ringtone sliders each set their own stream.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.Context;
import android.media.AudioManager;

import com.belvonex.controlcenter.service.NotificationViewTest;
import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.views.SoundControlView;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.belvonex.controlcenter.service.ControlCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VolumeTileTest {

    private AudioManager audio;
    private SlideOutContentView panel;

    @Before
    public void setUp() {
        grantAndEnable();
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The ring volume starts at zero, so a maximum seen later can only come from the slider; a
        // flags value of 0 requests no system UI.
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        panel = openPanel(startService());
    }

    @Test
    public void sliderSetsRingVolume() {
        slide(panel.findViewById(R.id.control_volume), 1f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void longPressOpensAlarmMusicAndRingtoneSliders() {
        panel.findViewById(R.id.control_volume).performLongClick();
        idle();
        SoundControlView sound = find(panel, SoundControlView.class);
        // The null check comes first, so a SoundControlView that was never added fails the
        // assertion instead of throwing NullPointerException.
        assertTrue(sound != null && sound.isAttachedToWindow());
        slide(sound.findViewById(R.id.control_alarm), 1f);
        slide(sound.findViewById(R.id.control_music), 0.5f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        int music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A half-way slide only has to land strictly between 0 and the maximum, so the rounding of
        // 0.5 does not matter; the message shows the value read.
        assertTrue("music " + music, music > 0 && music < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        slide(sound.findViewById(R.id.control_ringtone), 1f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    /**
     * The UnreadableWallpaper shadow makes reading the wallpaper fail, and the sliders must still
     * attach.
     */
    @Test
    @Config(shadows = NotificationViewTest.UnreadableWallpaper.class)
    public void longPressOpensTheSlidersWhenTheWallpaperCannotBeRead() {
        panel.findViewById(R.id.control_volume).performLongClick();
        idle();
        assertTrue(find(panel, SoundControlView.class).isAttachedToWindow());
    }

    /**
     * Searches only the direct children of group and returns the first one that is an instance of
     * type, or null if none is; nested views are not searched.
     */
    private static <T> T find(android.view.ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }
}
