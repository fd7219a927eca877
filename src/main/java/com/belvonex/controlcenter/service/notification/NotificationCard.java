/*
 * Wraps a status bar notification as a list row and supplies the identity, content and change
 * rules the adapter uses when diffing. Identity is the notification key, or package, id and tag on
 * older platforms, and content counts as unchanged while the post time matches. When content
 * differs, createChangeBundle builds a partial update from the extras, so a bound row can apply
 * only what changed. Reads of extras, actions and icon level all go through getNotification, which
 * picks the public version when it is requested and present.
 */
package com.belvonex.controlcenter.service.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.util.ArraySet;
import android.widget.ImageView;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.settings.ValueUtils;

public class NotificationCard extends ListItem {

    final StatusBarNotification notification;

    /**
     * Shows the posting app's icon; if the package can't be found, only a stack trace is printed
     * and the target keeps whatever drawable it had.
     */
    public void loadIcon(ImageView target) {

        Context context = target.getContext();
        PackageManager pm = context.getPackageManager();

        try {
            target.setImageDrawable(pm.getApplicationIcon(notification.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public NotificationCard(StatusBarNotification notification) {
        this(notification, false);
    }

    private final boolean usePublicVersion;

    Notification getNotification() {
        // The public version exists only from Lollipop on and may be null, in which case the full
        // notification is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && usePublicVersion &&  notification.getNotification().publicVersion != null)
            return notification.getNotification().publicVersion;

        return notification.getNotification();
    }

    public Notification.Action[] getActions() {
        return getNotification().actions;
    }

    public String getPackageName() {
        return notification.getPackageName();
    }

    public boolean usesPublicVersion() {
        return usePublicVersion;
    }

    public NotificationCard(StatusBarNotification notification, boolean usePublicVersion) {
        this.notification = notification;
        this.usePublicVersion = usePublicVersion;
    }

    @SuppressWarnings("deprecation")
    @Override
    boolean isSameItem(ListItem other) {
        if(!(other instanceof NotificationCard)) {
            return false;
        }
        NotificationCard otherCard = (NotificationCard) other;

        // getKey exists from API 20; before that, identity is package plus id plus tag, with null
        // tags compared null-safely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            return notification.getKey().equals(otherCard.notification.getKey());
        else {
            return notification.getPackageName().equals(otherCard.notification.getPackageName()) &&
                    notification.getId() == otherCard.notification.getId() &&
                    ValueUtils.objectsEqualNullSafe(notification.getTag(), otherCard.notification.getTag());
        }
    }

    @Override
    public int getViewType() {
        return LayoutIds.vh_notification_normal;
    }

    @Override
    Bundle createChangeBundle(ListItem other) {
        // Assumes other is a NotificationCard; the adapter asks for a bundle only after isSameItem
        // matched, which needs both to be cards.
        NotificationCard otherCard = (NotificationCard)other;

        Bundle oldExtras = getNotification().extras;
        Bundle newExtras = otherCard.getNotification().extras;

        // Starts from a copy of the new extras and strips entries whose value is unchanged,
        // leaving new or changed keys; a key whose new value is null always stays. Example: old
        // {title=A, text=B} and new {title=A, text=C, sub=D} give {text=C, sub=D}.
        Bundle result = (Bundle) newExtras.clone();
        ArraySet<String> removedExtras = new ArraySet<>(oldExtras.keySet());
        for(String key : newExtras.keySet()) {
            Object value = newExtras.get(key);
            Object oldValue = oldExtras.get(key);
            // the key is still present in the new extras
            removedExtras.remove(key);
            // if the values are equal, don't put the value in the bundle for the update
            if(value != null && value.equals(oldValue)) {
                result.remove(key);
            }
        }
        // Keys found only in the old extras go under REMOVED_EXTRAS_KEY so the row can clear them;
        // old {title, big} against new {title} records {big}.
        if(removedExtras.size() > 0) {
            result.putParcelable(REMOVED_EXTRAS_KEY, new RemovedExtras(removedExtras));
        }

        // The icon level is not part of the extras, so a change to it is added separately under
        // ICON_LEVEL_KEY.
        if(this.getNotification().iconLevel != otherCard.getNotification().iconLevel) {
            result.putInt(ICON_LEVEL_KEY, otherCard.getNotification().iconLevel);
        }

        return result;
    }

    @Override
    boolean isSameContent(ListItem other) {
        NotificationCard otherCard = (NotificationCard) other;
        // Post time is the only content check, so a repost with a new time counts as changed even
        // if its extras are equal.
        return notification.getPostTime() == otherCard.notification.getPostTime();
    }

    /**
     * Reserved keys that share the change bundle with the notification's own extras keys.
     */
    static String REMOVED_EXTRAS_KEY = "BUNDLE_CHANGE_REMOVED_NOTIFICATION_EXTRA_KEYS";
    static String ICON_LEVEL_KEY = "BUNDLE_CHANGE_NOTIFICATION_LEVEL";

}
