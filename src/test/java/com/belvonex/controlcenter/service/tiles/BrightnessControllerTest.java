/*
 * Opens the control panel and drives its brightness slider and auto-brightness tile, then reads
 * back the system brightness settings that the controls write. setUp starts in automatic mode with
 * a low brightness of 10, so both a mode change and a value change show up.
 */
package com.belvonex.controlcenter.service.tiles;

import android.provider.Settings;

import com.belvonex.controlcenter.service.SlideOutContentView;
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
public class BrightnessControllerTest {

    private SlideOutContentView panel;

    @Before
    public void setUp() throws Exception {
        grantAndEnable();
        // In Settings.System, mode 1 is automatic and 0 is manual. Starting in automatic lets the
        // slider test see the switch to manual.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        panel = openPanel(startService());
    }

    @Test
    public void sliderSetsScreenBrightnessInManualMode() throws Exception {
        // 80 percent of the 0–255 range is 204, which falls inside the asserted 150–255 window.
        // The window leaves room for how the slider maps its fraction to a value.
        slide(panel.findViewById(R.id.control_brightness), 0.8f);
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        int brightness = Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        assertTrue("brightness " + brightness, brightness > 150 && brightness < 255);
    }

    @Test
    public void autoTileTogglesBrightnessMode() throws Exception {
        // Each click flips the mode: automatic (1) from setUp becomes manual (0), and the second
        // click returns it to automatic.
        panel.findViewById(R.id.control_round_autobrightness).performClick();
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        panel.findViewById(R.id.control_round_autobrightness).performClick();
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
