/*
 * Turns raw status bar notifications into notification list rows and drops any notification that a
 * validator rejects. reset rebuilds the validator list, which holds one rule rejecting
 * notifications posted by the "android" package. Every method that touches the validator list is
 * synchronized on the filter, so a reset can't interleave with a filtering pass or a single
 * accepts check.
 */
package com.belvonex.controlcenter.service.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

class NotificationFilter {

    private final ArrayList<NotificationValidator> validators;
    private boolean filtering;

    NotificationFilter(Context context) {
        validators = new ArrayList<>();
        reset(context);
    }

    synchronized void reset(Context context) {
        // Clearing first keeps repeated resets from stacking duplicate validators.
        validators.clear();
        validators.add(new PackageValidator("android"));
    }

    synchronized ArrayList<ListItem> filterNotifications(Context context, StatusBarNotification... notifications) {
        ArrayList<ListItem> result = new ArrayList<>();
        // A null array yields an empty list rather than an error.
        if(notifications == null) {
            return result;
        }
        filtering = true;
        for (StatusBarNotification noti : notifications) {
            if(accepts(noti)) {
                result.add(new NotificationCard(noti));
            }
        }
        filtering = false;
        return result;
    }

    synchronized boolean accepts(StatusBarNotification noti) {
        // Every validator must accept; the first rejection ends the check, and an empty validator
        // list accepts everything.
        for (NotificationValidator validator : validators) {
            if(!validator.accepts(noti)) {
                return false;
            }
        }
        return true;
    }

    static class PackageValidator extends NotificationValidator {
        private final String packageName;

        PackageValidator(String packageName) {
            this.packageName = packageName;
        }

        @Override
        boolean accepts(StatusBarNotification noti) {
            // Rejects only an exact package match: with "android", a notification from "android"
            // is dropped but one from "com.android.systemui" is kept.
            return !noti.getPackageName().equals(packageName);
        }
    }

    @SuppressWarnings("UnusedParameters")
    abstract static class NotificationValidator {

        /**
         * @return true if this notification is accepted, false if you want to reject/filter it out
         */
        abstract boolean accepts(StatusBarNotification noti);

    }

}
