/*
 * Drives three round toggles for Wi-Fi, Bluetooth and airplane mode. On show it copies the current
 * Wi-Fi and Bluetooth states into their toggles and registers a broadcast receiver for each on the
 * service, then reads airplane mode once. On hide or service destroy both receivers are
 * unregistered. Clicks toggle Wi-Fi or Bluetooth directly through the platform managers, while the
 * airplane toggle only opens the wireless settings screen and closes the panel.
 */
package com.belvonex.controlcenter.service.tiles;

import com.tenstudio.launcher.R;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.settings.SystemIntents;
import com.belvonex.controlcenter.views.ToolbarStateView;

public class ConnectivityController extends Tile.Adapter implements View.OnClickListener, SlideOutService.OnDestroyListener {
    public ConnectivityController(SlideOutContentView host) {
        super(host);
        wifiToggle.setOnClickListener(this);
        bluetoothToggle.setOnClickListener(this);
        airplaneToggle.setOnClickListener(this);

        getService().addOnDestroyListener(this);

        // Taken from the application context; toggleWifi, registerWifiReceiver and the Wi-Fi
        // receiver all read it.
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private final ToolbarStateView wifiToggle = findView(R.id.control_round_wifi);
    private final ToolbarStateView bluetoothToggle = findView(R.id.control_round_bluetooth);
    private final ToolbarStateView airplaneToggle = findView(R.id.control_round_airplane);

    /**
     * Each receiver field is non-null only from its registration until unregisterReceivers, which
     * relies on that so it never unregisters the same receiver twice.
     */
    private BroadcastReceiver wifiReceiver;
    private BroadcastReceiver bluetoothReceiver;
    private WifiManager wifiManager;

    /**
     * A device without Bluetooth returns a null adapter; then no receiver is registered and the
     * toggle keeps its previous state. The current state is shown first so the toggle is right
     * before any broadcast arrives.
     */
    private void registerBluetoothReceiver() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            updateBluetoothState(adapter.getState());

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            bluetoothReceiver = new BluetoothBroadcastReceiver();
            getService().registerReceiver(bluetoothReceiver, filter);
        }
    }

    private void registerWifiReceiver() {
        wifiToggle.setState(wifiManager.isWifiEnabled());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The "wifi_state" action is listened to alongside the platform actions; every matching
        // broadcast just rereads isWifiEnabled.
        filter.addAction("wifi_state");

        wifiReceiver = new WifiBroadcastReceiver();
        getService().registerReceiver(wifiReceiver, filter);
    }

    /**
     * enable and disable start an asynchronous change, so isEnabled read right after may still
     * give the old state; the later ACTION_STATE_CHANGED broadcast sets the toggle again.
     */
    private void toggleBluetooth() {
        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (BTAdapter == null) {
            Toast.makeText(this.getContext(), "Error retrieving bluetooth adapter", Toast.LENGTH_LONG).show();
            return;
        }

        if (BTAdapter.isEnabled()) {
            BTAdapter.disable();
        } else {
            BTAdapter.enable();
        }
        bluetoothToggle.setState(BTAdapter.isEnabled());
    }

    /**
     * The toggle is set to the requested state at once, without checking the result of
     * setWifiEnabled; the receiver rereads the real state on the next Wi-Fi broadcast.
     */
    private void toggleWifi() {
        boolean enabled = wifiManager.isWifiEnabled();
        wifiManager.setWifiEnabled(!enabled);
        Log.e("ConnectionListener", "setWiFi state: " + !enabled);
        wifiToggle.setState(!enabled);
    }

    private void unregisterReceivers() {
        if (wifiReceiver != null) {
            getService().unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        if (bluetoothReceiver != null) {
            getService().unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    @Override
    public void onServiceDestroyed() {
        unregisterReceivers();
    }

    /**
     * Reads Settings.Global, which exists from API 17; a missing value counts as off.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isAirplaneModeOn() {
        return Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public void onClick(View view) {
        if (view == wifiToggle) {
            toggleWifi();
        } else if (view == airplaneToggle) {
            // Airplane mode is not written here; the wireless settings screen is started in a new
            // task and the host panel is closed.
            getContext().startActivity(SystemIntents.wirelessSettingsIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            host.close();
        } else if (view == bluetoothToggle) {
            toggleBluetooth();
        }
    }

    @Override
    public void onShown() {
        registerWifiReceiver();
        registerBluetoothReceiver();

        // Read once per show; no receiver follows airplane changes, so this toggle refreshes only
        // on the next onShown.
        airplaneToggle.setState(isAirplaneModeOn());
    }

    @Override
    public void onHidden() {
        unregisterReceivers();
    }

    private class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            wifiToggle.setState(wifiManager.isWifiEnabled());
        }
    }

    /**
     * STATE_ON and STATE_TURNING_ON show as on; TURNING_OFF, OFF and any other value show as off.
     */
    private void updateBluetoothState(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_ON:
            case BluetoothAdapter.STATE_TURNING_ON:
                bluetoothToggle.setState(true);
                break;
            default:
                bluetoothToggle.setState(false);
                break;
        }
    }

    private class BluetoothBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra defaults to STATE_OFF, so the toggle then shows off.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                updateBluetoothState(bluetoothState);
            }
        }
    }
}
