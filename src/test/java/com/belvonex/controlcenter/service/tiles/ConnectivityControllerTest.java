/*
 * Opens the control panel before every test and clicks its Wi-Fi, Bluetooth and airplane tiles. It
 * checks the results through the Robolectric shadows of WifiManager and BluetoothAdapter and
 * through the next started activity. The service and panel fields are created fresh in setUp for
 * each test, so no tile state carries over between tests.
 */
package com.belvonex.controlcenter.service.tiles;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.tenstudio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.belvonex.controlcenter.service.ControlCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityControllerTest {

    private SlideOutService service;
    private SlideOutContentView panel;

    @Before
    public void setUp() {
        grantAndEnable();
        service = startService();
        panel = openPanel(service);
    }

    @Test
    public void wifiTileTogglesWifi() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The starting Wi-Fi state is read, not set, so the test holds whichever way the shadow
        // begins; it only needs the click to invert that state.
        boolean before = wifi.isWifiEnabled();
        panel.findViewById(R.id.control_round_wifi).performClick();
        assertEquals(!before, wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothTileTogglesBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is forced off first, so two clicks cover both directions: on after the first
        // click, off after the second.
        shadowOf(adapter).setEnabled(false);
        panel.findViewById(R.id.control_round_bluetooth).performClick();
        assertTrue(adapter.isEnabled());
        panel.findViewById(R.id.control_round_bluetooth).performClick();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void airplaneTileOpensWirelessSettingsAndClosesThePanel() {
        // The airplane tile does not change a setting itself. It starts the wireless settings
        // screen, and after idle the panel is detached.
        panel.findViewById(R.id.control_round_airplane).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.getAction());
        idle();
        assertFalse(panel.isAttachedToWindow());
    }
}
