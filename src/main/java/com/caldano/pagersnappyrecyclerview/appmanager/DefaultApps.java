/*
 * Works out which installed app handles common tasks such as dialing, the camera or the calendar,
 * and returns it as an AppName that is empty when nothing is found. Most finders build an implicit
 * Intent and pass it to resolveActivity, which maps each matching activity to a launcher activity
 * of the same package. The calculator finder can also scan installed package names, and the SMS
 * finder asks Telephony directly. sortByPreference orders ResolveInfo lists by ranks from
 * IconMapProvider, where a lower rank sorts first.
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * This is a collection of functions to figure out the default apps for certain tasks.
 * We do this either by searching for apps with particular intent filters, or if that fails, explicitly
 * search through all apps to check name and/or package.
 */
public abstract class DefaultApps
{
    /**
     * An exact package-and-activity entry in the rank map wins, then a package-only entry. An
     * unranked entry gets ranks.size(), so with ranks {A:0, B:1} an unknown app gets 2 and sorts
     * after both.
     */
    private static class ResolveInfoPrefferredComparator implements Comparator<ResolveInfo> {
        /**
         * Scratch value reused by every rankOf call, so one comparator instance must not be shared
         * between threads.
         */
        private Integer rank;
        private final HashMap<AppName, Integer> ranks;

        ResolveInfoPrefferredComparator(Context ctx) {
            this.ranks = IconMapProvider.getPreferredAppRanks(ctx);
        }

        @Override
        public int compare(ResolveInfo o1, ResolveInfo o2) {
            // With ranks 0 and 2 this gives -2, which puts o1 first.
            return rankOf(o1) - rankOf(o2);
        }

        private int rankOf(ResolveInfo info) {
            rank = ranks.get(AppName.fromResolveInfoFlag(info, true));
            if (rank == null)
                rank = ranks.get(AppName.fromResolveInfoFlag(info, false));
            return rank != null ? rank : ranks.size();
        }

    }

    static void sortByPreference(Context ctx, List<ResolveInfo> activities) {
        // Sorts the list in place. Collections.sort is stable, so entries with equal ranks keep
        // their query order.
        Collections.sort(activities, new ResolveInfoPrefferredComparator(ctx));
    }

    public static AppName findCalculator(Context ctx) {
       
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The calculator category is tried first. The package scan below runs only when nothing
        // resolves.
        AppName calculator = resolveActivity(ctx,intent);
        if (!calculator.isEmpty())
        {
            calculator = calculator.withActivity("Calc");
        } else
        {
            String packageName = null;
            PackageManager packageManager = ctx.getPackageManager();
            List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
            // The loop never breaks, so when several package names contain "calculator" in lower
            // case, the last one in the returned list wins.
            for (int i = 0; i < packageList.size(); i++)
            {
                PackageInfo packageInfo = packageList.get(i);
                if (packageInfo.packageName.toString().toLowerCase().contains("calculator"))
                {
                    packageName = packageInfo.packageName;
                }
            }
            // If no package matches, or the match has no launch intent, the empty result from
            // resolveActivity is returned.
            if(packageName != null && !packageName.isEmpty())
            {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
               /* launchIntent is null if the package has no launcher activity;
                otherwise it references the calculator */
                    calculator = AppName.ofPackage(launchIntent.getPackage());
                    calculator = calculator.withActivity("Calc (force)");
                }
            }
        }
        return calculator;
        
    }

    public static AppName findCalendar(Context ctx) {
        // Builds the CalendarContract time URI with the current time in milliseconds appended.
        // Viewing it resolves to the app that opens the calendar at that moment.
        Uri.Builder builder = android.provider.CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        return resolveActivity(ctx, new Intent(Intent.ACTION_VIEW).setData(builder.build()));
    }

    public static AppName findCamera(Context ctx) {
        AppName camera = resolveActivity(ctx, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        camera = camera.withActivity("Camera");
        return camera;
    }

    public static AppName findClock(Context ctx) {
        AppName clock = resolveActivity(ctx, new Intent(AlarmClock.ACTION_SET_ALARM));
        clock = clock.withActivity("Clock");
        return clock;
    }

    public static AppName findContacts(Context ctx) {
        AppName contacts = resolveActivity(ctx, new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI));
        contacts = contacts.withActivity("Contacts");
        return contacts;
    }

    public static AppName findFiles(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW_DOWNLOADS");
        AppName files = resolveActivity(ctx, intent);
        files = files.withActivity("Files");
        return files;
    }

    public static AppName findGallery(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        AppName gallery = resolveActivity(ctx, intent);
        gallery = gallery.withActivity("Gallery");
        return gallery;
    }

    public  static AppName findSms(Context ctx) {
        // A null default package gives a name with both parts null, which isEmpty reports as
        // empty.
        AppName defaultSmsApp = AppName.ofPackage(Telephony.Sms.getDefaultSmsPackage(ctx));
        defaultSmsApp = defaultSmsApp.withActivity("SMS");
        return defaultSmsApp;
    }

    public static AppName findPhone(Context ctx) {
        AppName phone = resolveActivity(ctx, new Intent(Intent.ACTION_DIAL));
        phone = phone.withActivity("Phone");
        return phone;
    }

    public static AppName findSettings(Context ctx) {
        AppName settings = resolveActivity(ctx, new Intent(Settings.ACTION_SETTINGS));
        settings = settings.withActivity("Settings");
        return settings;
    }

    /* Prefers a launcher activity matching the resolved one, then any launcher activity of a matching package */
    private static AppName resolveActivity(Context ctx, Intent filter) {
        PackageManager pm = ctx.getPackageManager();
        ResolveInfo fallbackPackage = null;
        // Handlers are walked in queryIntentActivities order, and for each one the launcher
        // activities of its package are queried.
        List<ResolveInfo> resList = pm.queryIntentActivities(filter, 0);
        for (int i = 0; i < resList.size(); i++) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(resList.get(i).activityInfo.packageName);
            List<ResolveInfo> applicationList = pm.queryIntentActivities(intent, 0);
            for(int j = 0;j < applicationList.size(); j++) {
                // Only the first launcher activity seen in any package is kept. For a handler Dial
                // whose package has launchers Main then Dial, Main becomes the fallback, and then
                // Dial matches and is returned.
                if (fallbackPackage == null) fallbackPackage = applicationList.get(j);
                if (applicationList.get(j).activityInfo.name
				.equals(resList.get(i).activityInfo.name))
                    return AppName.fromResolveInfo(applicationList.get(j));
            }
        }
				// The fallback is used only when no launcher activity shares a class name with a
				// handler.
				if (fallbackPackage != null) 
                    return AppName.fromResolveInfo(fallbackPackage);
		
		// Reached only when no handler package has a launcher activity. MATCH_DEFAULT_ONLY limits
		// resolution to activities in the default category, and a null result becomes EMPTY.
		return AppName.fromResolveInfo(ctx.getPackageManager().resolveActivity(filter, PackageManager.MATCH_DEFAULT_ONLY));
    }
}
