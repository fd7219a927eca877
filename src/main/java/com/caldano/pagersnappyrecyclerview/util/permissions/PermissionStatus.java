package com.caldano.pagersnappyrecyclerview.util.permissions;

/**
 * Enum containing purposes for permission request
 */

public enum PermissionStatus {
    /**
     * Wallpaper change mode
     */
    WALLPAPER,
    /**
     * Camera intent to use mode
     */
    CAMERA,

    /**
     * Location used mode
     */
    LOCATION,

    /**
     * Perform a class that needs SMS info
     */
    SMS
}
