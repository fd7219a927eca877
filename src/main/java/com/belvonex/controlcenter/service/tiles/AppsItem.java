/*
 * Builds the apps tile's data from the apps saved in AppPreferences, in saved order, with each
 * icon looked up from the package manager at build time.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.otherapps.AppEntry;
import com.belvonex.controlcenter.service.tiles.model.AppInfo;
import com.belvonex.controlcenter.settings.AppPreferences;

import java.util.ArrayList;

/**
 * Apps tile: the four apps chosen for the control center
 */
public class AppsItem extends TileController.Item<ArrayList<AppInfo>> {

    AppsItem(Context context) {
        super(LayoutIds.vh_left_apps);
        this.data = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        for (AppEntry app : AppPreferences.getSelectedApps(context)) {
            // Checked before each add, so the list holds at most four; an app no longer installed
            // is skipped without taking a slot, letting a later saved app fill it.
            if (data.size() == 4) {
                break;
            }
            try {
                data.add(new AppInfo(app.getPackageName(), app.getLabel(),
                        packageManager.getApplicationIcon(app.getPackageName())));
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it was chosen
            }
        }
    }
}
