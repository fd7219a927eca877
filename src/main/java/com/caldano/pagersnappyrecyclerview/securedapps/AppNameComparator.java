/*
 * Orders apps by label with case-sensitive String.compareTo, so "Zoom" sorts before "apple"
 * because uppercase letters have lower codes.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import java.util.Comparator;

class AppNameComparator implements Comparator<AppInfo> {
    final SecuredAppsActivity activity;

    AppNameComparator(final SecuredAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(final AppInfo appInfo, final AppInfo otherAppInfo) {
        return appInfo.label.compareTo(otherAppInfo.label);
    }
}
