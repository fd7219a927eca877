/*
 * Hosts the widget list and serves as the adapter's permission requester. Each request method
 * checks its runtime permissions: when all are held, it toggles the matching adapter position at
 * once; otherwise it sends a timed "requesting permission" broadcast and asks the system.
 * onRequestPermissionsResult then toggles the item when the permission is granted, or shows an
 * explanation dialog when it is not. Both result callbacks send the matching end broadcast, and
 * startActivityForResult sends the timed one first. Request codes 3245, 3246 and 3247 map to
 * calendar at position 0, contacts at position 2 and location at position 3.
 */
package com.belvonex.controlcenter.widgets;

import com.tenstudio.launcher.R;

import android.support.v4.content.LocalBroadcastManager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.settings.PermissionUtils;

import dev.tools.log.Logger;

/**
 * Manage widgets
 */
public class WidgetSettingsActivity extends AppCompatActivity implements
        WidgetAdapter.OnPermissionRequest {


    /**
     * Created in onCreate; every permission callback toggles items through it.
     */
    private WidgetAdapter adapter;

    @Override
    public void requestCalendarPermission() {
        if (checkAndRequestPermissions(
                3245, Manifest.permission.READ_CALENDAR)) {
            // With access already held no prompt is shown, so the toggle happens here instead of
            // in onRequestPermissionsResult.
            adapter.toggleItem(0);
        }
    }

    @Override
    public void requestContactsPermission() {
        if (checkAndRequestPermissions(
                3246, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)) {
            adapter.toggleItem(2);
        }
    }

    @Override
    public void requestLocationPermission() {
        if (checkAndRequestPermissions(
                3247, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            adapter.toggleItem(3);
        }
    }


    /**
     * Returns true only when no permission is denied; false means a request is in flight and its
     * answer comes to onRequestPermissionsResult under requestId.
     */
    private boolean checkAndRequestPermissions(int requestId, String... permissions) {
        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(this, permissions);

        if (deniedPermissions.length > 0) {
            // Sent before the system prompt; the result callbacks pair it with the END broadcast.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                    "SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_TIMED"));
            ActivityCompat.requestPermissions(this, deniedPermissions,
                    requestId);
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The end broadcast goes out for every result, whatever the request code.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_END"));

        // These codes check the current permission state rather than resultCode and toggle only if
        // access is now held; other codes are just logged.
        switch (requestCode) {
            case 445:
                if (PermissionUtils.hasLocationPermission(this)) {
                    adapter.toggleItem(3);
                }
                break;
            case 447:
                if (PermissionUtils.hasCalendarPermission(this)) {
                    adapter.toggleItem(0);
                }
                break;
            case 449:
                if (PermissionUtils.hasContactsPermission(this)) {
                    adapter.toggleItem(2);
                }
                break;
            default:
                Logger.log("WidgtSettings", "Unresolved request code: " + requestCode);
        }

        Logger.log("WidgtSettings", requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_widget_settings);

        RecyclerView recyclerView = findViewById(R.id.widget_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new WidgetAdapter(this, this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sent before the empty-array check, so a result with no entries still ends the timed
        // request without toggling anything.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_END"));

        if (permissions.length < 1 || grantResults.length < 1) {
            return;
        }

        // Only the first entry decides the toggle for every request code.
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {

            case 3246:
                // When READ_CONTACTS comes first, granting it toggles the item even if CALL_PHONE
                // is refused; the refusal shows the dialog, or a toast when showPermissionDialog
                // returns false.
                if (permissions[0].equals(Manifest.permission.READ_CONTACTS)) {
                    if (granted) {
                        adapter.toggleItem(2);
                        if (permissions.length > 1 && grantResults.length > 1 &&
                                permissions[1].equals(Manifest.permission.CALL_PHONE)) {
                            if (grantResults[1] != PackageManager.PERMISSION_GRANTED &&
                                    !PermissionUtils.Dialog.showPermissionDialog(this, Manifest.permission.CALL_PHONE)) {
                                Toast.makeText(this, "Please grant phone permissions to enable one click calls."
                                        , Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        PermissionUtils.Dialog.showPermissionDialog(this, permissions[0]);
                    }
                } else if (permissions[0].equals(Manifest.permission.CALL_PHONE)) {
                    adapter.toggleItem(2);
                    if (!granted && !PermissionUtils.Dialog.showPermissionDialog(this, permissions[0])) {
                        Toast.makeText(this, "Please grant phone permissions to enable one click calls."
                                , Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3245:
                // A refusal shows the dialog and leaves the item unselected.
                if (granted) {
                    adapter.toggleItem(0);
                } else {
                    PermissionUtils.Dialog.showPermissionDialog(this, permissions[0]);
                }
                break;
            case 3247:
                if (granted) {
                    adapter.toggleItem(3);
                } else {
                    PermissionUtils.Dialog.showPermissionDialog(this, permissions[0]);
                }
                break;
        }


    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "SlideOutService.BROADCAST_ACTION_REQUESTING_PERMISSION_TIMED"));
        super.startActivityForResult(intent, requestCode);
    }
}
