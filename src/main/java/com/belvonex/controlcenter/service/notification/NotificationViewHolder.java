/*
 * Holder for a regular status-bar notification card. A full bind reads the Notification's extras
 * and fills app name, icon, title, text, time, progress and count. A payload bind receives only
 * changed extras, clears fields whose extras were removed and rebinds the rest, while the prepare
 * hooks refresh the time and progress parts. onViewRecycled stops animated icons and the
 * chronometer so a reused row carries no running state.
 */
package com.belvonex.controlcenter.service.notification;

import com.tenstudio.launcher.R;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.transition.TransitionManager;
import android.view.View;


import java.util.Set;

class NotificationViewHolder extends BaseNotificationViewHolder {

    NotificationViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);
    }

    /**
     * The label comes from the package manager entry for the posting package. If the package is
     * not found, the exception is only printed and the previous text stays.
     */
    private void bindAppName(NotificationCard content) {
        PackageManager packageManager = appNameView.getContext().getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(content.getPackageName(), PackageManager.GET_META_DATA);
            appNameView.setText((String) packageManager.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    private void bindNumber(NotificationCard content) {
        // A number below 1 hides the counter, and 1000 or more is capped: 42 shows as "(42)" and
        // 1500 as "(999 +)".
        if (content.getNotification().number < 1) {
            numberView.setVisibility(View.GONE);
            return;
        }
        numberView.setVisibility(View.VISIBLE);
        if (content.getNotification().number >= 1000) {
            numberView.setText("(999 +)");
        } else {
            numberView.setText("(" + content.getNotification().number + ")");
        }
    }

    private void bindProgress(NotificationCard content) {
        Bundle extras = content.getNotification().extras;
        // A missing or zero maximum means there is no progress. Otherwise, max 100 with progress
        // 40 fills the bar to 40 percent, and the fill is animated from Android N up.
        if (extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
            progressBar.setMax(extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                progressBar.setProgress(extras.getInt(Notification.EXTRA_PROGRESS), true);
            else {
                progressBar.setProgress(extras.getInt(Notification.EXTRA_PROGRESS));
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void resetIcon() {
        iconView.setImageDrawable(null);
        iconView.setBackgroundResource(R.drawable.bg_notification_small);
    }

    private void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    private void clearTitle() {
        titleView.setText(null);
    }

    @Override
    void bindWithPayload(NotificationCard content, Bundle bundle) {
        super.bindWithPayload(content, bundle);
        // Starts a delayed transition on the content container so the visibility and text changes
        // below animate.
        TransitionManager.beginDelayedTransition(contentView);
        // The payload is read as a Bundle of notification extras. A RemovedExtras entry, when
        // present, lists the extra keys that are gone.
        RemovedExtras extras = bundle.getParcelable(NotificationCard.REMOVED_EXTRAS_KEY);
        if (extras != null) {
            Set<String> removedExtras = extras.getExtraKeys();

            if (removedExtras != null) {
                if (removedExtras.contains(Notification.EXTRA_TITLE)) {
                    clearTitle();
                }
                if (removedExtras.contains(Notification.EXTRA_TEXT)) {
                    hideMessage();
                }
                // The icon is reset only when one icon key was removed and the other is absent
                // from this payload. If the small icon was removed but a new large icon arrived,
                // bindIcon below reloads instead.
                if (removedExtras.contains(Notification.EXTRA_SMALL_ICON)
                        && !bundle.containsKey(Notification.EXTRA_LARGE_ICON)) {
                    resetIcon();
                } else if (removedExtras.contains(Notification.EXTRA_LARGE_ICON)
                        && !bundle.containsKey(Notification.EXTRA_SMALL_ICON)) {
                    resetIcon();
                }
            }
        }

        // Title and text bind only keys present in the payload, so unchanged fields keep their
        // current content.
        bindAppName(content);
        bindIcon(content, bundle);
        bindTitle(bundle);
        bindText(bundle);

        if (bundle.containsKey(NotificationCard.ICON_LEVEL_KEY)) {
            iconView.setImageLevel(bundle.getInt(NotificationCard.ICON_LEVEL_KEY));
        }
    }

    @Override
    void bind(NotificationCard content) {
        super.bind(content);


        Bundle extras = content.getNotification().extras;
        bindAppName(content);
        bindIcon(content, extras);
        bindTitle(extras);
        bindText(extras);
        bindTime(content);
        bindProgress(content);
        bindNumber(content);
    }

    @Override
    public void onClick(View view) {
        if (view == contentView) {
            return;
        }

        super.onClick(view);
    }


    private void bindTime(NotificationCard content) {
        Bundle extras = content.getNotification().extras;
        long timestamp = content.getNotification().when;

        if (extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER)) {
            // If we have a chronometer, show it.
            timeView.setVisibility(View.VISIBLE);
            // Converts the wall-clock post time into the elapsedRealtime base a Chronometer needs:
            // base = nowElapsed - (nowWall - when). A notification posted 90 s ago gets a base 90
            // s in the past, so the chronometer starts at 1:30.
            timeView.setBase(SystemClock.elapsedRealtime() - System.currentTimeMillis() + timestamp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                timeView.setCountDown(extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN));
            }
            timeView.start();
            timeView.setOnChronometerTickListener(null);
        } else if (!content.notification.isOngoing() && extras.getBoolean(Notification.EXTRA_SHOW_WHEN)) {
            // Only show normal timestamps for non ongoing notifications.
            timeView.setVisibility(View.VISIBLE);
            // Anything under 60000 ms old shows fixed text; older times get a relative span such
            // as "5 minutes ago".
            if (System.currentTimeMillis() - content.getNotification().when < 60000) {
                timeView.setText("Just now"); // TODO Localize.
            } else {
                timeView.setText(DateUtils.getRelativeTimeSpanString(content.getNotification().when));
            }
        } else {
            // If we have no time to show, just hide it.
            timeView.setVisibility(View.GONE);
        }

    }

    @Override
    void onViewRecycled() {
        super.onViewRecycled();

        Drawable iconDrawable = iconView.getDrawable();
        // An animated icon is stopped before its drawable is dropped, so the recycled row keeps no
        // running animation.
        if (iconDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) iconDrawable).stop();
        }
        iconView.setImageDrawable(null);
        timeView.stop();
        timeView.setOnChronometerTickListener(null);
    }

    private void bindTitle(Bundle extras) {
        if (extras.containsKey(Notification.EXTRA_TITLE)) {
            titleView.setText(extras.getCharSequence(Notification.EXTRA_TITLE));
        }
    }

    private void bindIcon(NotificationCard content, Bundle extras) {
        // With neither icon key present the current icon is left as it is; otherwise the card
        // loads its icon into the view.
        if (!extras.containsKey(Notification.EXTRA_LARGE_ICON)
                && !extras.containsKey(Notification.EXTRA_SMALL_ICON)) {
            return;
        }
        content.loadIcon(iconView);
    }

    @Override
    void onPrepare(NotificationCard content) {
        // Refreshes only the time, progress and count, without rebinding text and icon.
        bindTime(content);
        bindProgress(content);
        bindNumber(content);
    }

    @Override
    void onPrepareAnimated(NotificationCard item, boolean freshlyCreated) {
        // On the animated path, only freshly created items get their time recomputed.
        if (freshlyCreated) {
            bindTime(item);
        }
    }

    private void bindText(Bundle extras) {
        if (extras.containsKey(Notification.EXTRA_TEXT)) {
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            // A null or empty text hides the message; a missing key leaves it as it was.
            if (text == null || text.length() < 1) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(text);
            }
        }
    }
}
