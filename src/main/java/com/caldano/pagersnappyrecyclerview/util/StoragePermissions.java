/*
 * Asks the user for storage permissions from an activity: read access alone, or read and write
 * together. Both requests pass code 222, which the activity's permission result callback receives
 * for either one.
 */
package com.caldano.pagersnappyrecyclerview.util;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class StoragePermissions {

    public static void requestReadStorage(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 222);
    }

    public static void requestStorage(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
    }
}
