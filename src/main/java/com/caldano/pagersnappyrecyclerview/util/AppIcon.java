/*
 * Wraps an app or activity icon as a foreground plus an optional background, so callers can treat
 * adaptive icons (API 26+) and plain drawables alike. The static loaders choose the source: an
 * activity's own icon when a component name is given, otherwise the application icon. On older
 * releases they read the icon resource through the target package's resources. The base
 * constructor is private, so the two nested classes are the only kinds of AppIcon. Callers check
 * isSimpleBitmap before calling getBitmap.
 */
package com.caldano.pagersnappyrecyclerview.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.List;

public abstract class AppIcon {


    /**
     * Here icon is an activity class name within packageName, not a resource. Failure to find the
     * package surfaces as NameNotFoundException to the caller.
     */
    public static AppIcon loadFromComponent(PackageManager packageManager, String packageName, String icon)
            throws PackageManager.NameNotFoundException {
        // Try to load from package manager
        if (icon != null && !icon.isEmpty()) {

            // An explicit component intent resolves at most that activity; the name check below
            // still guards the match, and an empty result falls through to the application icon.
            List<ResolveInfo> infos = packageManager.queryIntentActivities(new Intent().setComponent(new ComponentName(packageName, icon)), 0);
            for (ResolveInfo info : infos) {
                if (icon.equals(info.activityInfo.name)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Drawable drawable = info.loadIcon(packageManager);
                        if (drawable instanceof AdaptiveIconDrawable) {
                            AdaptiveIconDrawable aid = (AdaptiveIconDrawable) drawable;
                            return new AdaptiveIconNative(aid);
                        } else {
                            return new SimpleIcon(drawable);
                        }
                    } else {
                        // Below API 26 the activity's icon resource id is resolved directly; an id
                        // of 0 means the activity has none and loadFromApplication uses the
                        // application icon instead.
                        return loadFromApplication(packageManager, info.activityInfo.applicationInfo, info.activityInfo.icon);
                    }
                }
            }

            // Icon has not been found in package manager, use application
            return new SimpleIcon(packageManager.getApplicationIcon(packageName));
        } else {
            // Icon is null or empty, get icon from application
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Drawable drawable = packageManager.getApplicationIcon(packageName);
                if (drawable instanceof AdaptiveIconDrawable) {
                    AdaptiveIconDrawable aid = (AdaptiveIconDrawable) drawable;
                    return new AdaptiveIconNative(aid);
                } else {
                    return new SimpleIcon(drawable);
                }
            } else {
                // Build.VERSION.SDK_INT< Build.VERSION_CODES.O
                try {
                    ApplicationInfo info = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                    return loadFromApplication(packageManager, info, info.icon);
                } catch (Resources.NotFoundException e) {
                    return new SimpleIcon(packageManager.getApplicationIcon(packageName));
                }
            }


        }
    }

    /**
     * The id must be resolved with the target application's Resources, because it is only valid
     * inside that package; 0 is the 'no icon' value.
     */
    private static AppIcon loadFromApplication(PackageManager pm, ApplicationInfo info, int icon)
            throws PackageManager.NameNotFoundException {
        Resources resources = pm.getResourcesForApplication(info);

        if (icon != 0) {
            return new SimpleIcon(resources.getDrawable(icon));
        }
        return new SimpleIcon(pm.getApplicationIcon(info));
    }

    public abstract Drawable getBackground();

    public abstract Drawable getForeground();

    /**
     * True only for a SimpleIcon holding a BitmapDrawable; an adaptive icon always has a
     * background layer and never qualifies.
     */
    public final boolean isSimpleBitmap() {
        return !hasBackground() && getForeground() instanceof BitmapDrawable;
    }

    public final boolean hasBackground() {
        return getBackground() != null;
    }

    /**
     * Precondition: isSimpleBitmap() is true; any other foreground fails the cast with
     * ClassCastException.
     */
    public final Bitmap getBitmap() {
        return ((BitmapDrawable) getForeground()).getBitmap();
    }

    /**
     * Only built after an SDK_INT >= O check, because AdaptiveIconDrawable does not exist on older
     * releases.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static class AdaptiveIconNative extends AppIcon {

        private final AdaptiveIconDrawable adaptiveIcon;

        public AdaptiveIconNative(AdaptiveIconDrawable adaptiveIcon) {
            this.adaptiveIcon = adaptiveIcon;
        }

        @Override
        public Drawable getBackground() {
            return adaptiveIcon.getBackground();
        }

        @Override
        public Drawable getForeground() {
            return adaptiveIcon.getForeground();
        }

    }

    /**
     * Private, so only the nested subclasses can extend AppIcon.
     */
    private AppIcon() {

    }


    /**
     * Returns null for null input, so callers must handle a missing icon; otherwise same
     * adaptive-or-simple choice as the loaders.
     */
    public static AppIcon fromDrawable(Drawable drawable) {
        if (drawable == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (drawable instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable aid = (AdaptiveIconDrawable) drawable;
                return new AdaptiveIconNative(aid);
            }
        }

        return new SimpleIcon(drawable);
    }

    /**
     * Single-layer icon; getBackground returns null, so hasBackground is always false.
     */
    public static class SimpleIcon extends AppIcon {

        private final Drawable drawable;

        public SimpleIcon(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Drawable getForeground() {
            return drawable;
        }

        @Override
        public Drawable getBackground() {
            return null;
        }

    }
}
