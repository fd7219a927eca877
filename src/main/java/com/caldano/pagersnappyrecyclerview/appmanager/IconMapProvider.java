package com.caldano.pagersnappyrecyclerview.appmanager;

import android.content.Context;

import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The default apps of the launcher: the dock apps, their preferred order and their bundled icons.
 */
public abstract class IconMapProvider {

    /** The bundled icons, shared with the icon picker */
    static final int[] BUNDLED_ICONS = {R.drawable.ios_phone, R.drawable.ios_messages, R.drawable.ios_camera,
            R.drawable.ios_settings, R.drawable.ios_calendar, R.drawable.ios_clock};

    /**
     * @return the apps placed in the dock on the first start
     */
    public static ArrayList<AppName> load(Context ctx) {
        AppName.ArrayListBuilder builder = new AppName.ArrayListBuilder(ctx);
        builder.addItem(DefaultApps.findPhone(ctx))
                .addItem(DefaultApps.findSms(ctx))
                .addItem(DefaultApps.findCamera(ctx))
                .addItem(DefaultApps.findSettings(ctx));
        return builder.build();
    }

    /**
     * @return rank of each default app, lower is preferred
     */
    public static HashMap<AppName, Integer> getPreferredAppRanks(Context ctx) {
        AppName.MapBuilder.IntegerValues builder = new AppName.MapBuilder.IntegerValues(ctx);
        builder.addKeys(load(ctx));
        return builder.getMap();
    }

    /**
     * @return the bundled icon of each default app
     */
    public static HashMap<AppName, Integer> getIconMap(Context ctx) {
        AppName.MapBuilder.IntegerValues builder = new AppName.MapBuilder.IntegerValues(ctx);
        builder.put(AppName.ofPackage(DefaultApps.findPhone(ctx).getPackageName()), BUNDLED_ICONS[0])
                .put(AppName.ofPackage(DefaultApps.findSms(ctx).getPackageName()), BUNDLED_ICONS[1])
                .put(AppName.ofPackage(DefaultApps.findCamera(ctx).getPackageName()), BUNDLED_ICONS[2])
                .put(AppName.ofPackage(DefaultApps.findSettings(ctx).getPackageName()), BUNDLED_ICONS[3])
                .put(AppName.ofPackage(DefaultApps.findCalendar(ctx).getPackageName()), BUNDLED_ICONS[4])
                .put(AppName.ofPackage(DefaultApps.findClock(ctx).getPackageName()), BUNDLED_ICONS[5]);
        return builder.getMap();
    }
}
