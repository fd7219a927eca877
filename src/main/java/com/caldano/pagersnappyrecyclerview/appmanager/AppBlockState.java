package com.caldano.pagersnappyrecyclerview.appmanager;

/**
 * Whether a premium user's app is locked behind the PIN
 */
public enum AppBlockState {
    BLOCKED, UNBLOCKED, UNDEFINED;

    public static AppBlockState from(boolean blocked) {
        return blocked ? BLOCKED : UNBLOCKED;
    }
}
