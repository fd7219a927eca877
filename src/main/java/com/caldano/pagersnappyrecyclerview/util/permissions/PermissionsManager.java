/*
 * Wraps Android runtime permission requests for an Activity context. requestPermission checks one
 * permission and returns true if it is already granted; otherwise it starts the system request
 * with a fixed request code and returns false. The Activity must pass its
 * onRequestPermissionsResult call on to this object's method, which reports grant or denial to the
 * listener along with the purpose stored at request time. Instances are created through
 * PermissionsManagerBuilder.
 */
package com.caldano.pagersnappyrecyclerview.util.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import android.support.v4.content.ContextCompat;

public class PermissionsManager {
    private static final int PERMISSIONS_REQUEST_CODE = 144;
    private final Context context;
    /**
     * Purpose of the most recent request; a new request overwrites it even if the earlier result
     * has not arrived.
     */
    PermissionStatus pendingPermission;
    private final PermissionsManagerListener listener;

    /**
     * Records the purpose even when the permission is already granted; the context must be an
     * Activity for the request cast to work.
     */
    public boolean requestPermission(String permission, PermissionStatus pendingPermission) {
        this.pendingPermission = pendingPermission;

        int result = ContextCompat.checkSelfPermission(context, permission);
        String[] permissions = new String[]{permission};

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions((Activity) context, permissions, PERMISSIONS_REQUEST_CODE);
        return false;
    }

    private PermissionsManager(PermissionsManagerBuilder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }


    /**
     * Results with any other request code are ignored; the listener must have been set on the
     * builder.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode != PERMISSIONS_REQUEST_CODE){
            return;
        }

        if(allGranted(grantResults)){
            listener.onPermissionGranted(permissions, pendingPermission);
        }else {
            listener.onPermissionDenied(permissions, pendingPermission);
        }
    }

    /**
     * An empty result array, which Android delivers when a request is interrupted, counts as
     * denied.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static class PermissionsManagerBuilder {
        private final Context context;
        private PermissionsManagerListener listener;


        public PermissionsManagerBuilder(Context context) {
            this.context = context;
        }

        public PermissionsManagerBuilder setListener(PermissionsManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public PermissionsManager build() {
            return new PermissionsManager(this);
        }
    }

    public interface PermissionsManagerListener {
        void onPermissionGranted(String[] permissions, PermissionStatus pendingPermission);

        void onPermissionDenied(String[] permissions, PermissionStatus pendingPermission);
    }
}
