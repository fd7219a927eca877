/*
 * Shared base for notification card holders: it looks up the icon, title, app name, message,
 * chronometer, progress bar and count views once from the inflated row. Subclasses then bind data
 * straight into these fields without repeated lookups, and swipe handling comes from the
 * SwipeViewHolder parent.
 */
package com.belvonex.controlcenter.service.notification;

import com.tenstudio.launcher.R;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ProgressBar;


public abstract class BaseNotificationViewHolder<T extends NotificationCard> extends SwipeViewHolder<T> {
    final AppCompatImageView iconView;
    final AppCompatTextView titleView;
    final AppCompatTextView appNameView;
    final AppCompatTextView messageView;
    final Chronometer timeView;
    final ProgressBar progressBar;
    final AppCompatTextView numberView;

    /**
     * The parent constructor must run first; it finds the content container and installs the touch
     * and long-click listeners when the adapter is non-null.
     */
    BaseNotificationViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);


        iconView = itemView.findViewById(R.id.imgVHNotificationIcon);
        titleView = itemView.findViewById(R.id.txtVHNotificationTitle);
        appNameView = itemView.findViewById(R.id.txtVHNotificationAppName);
        messageView = itemView.findViewById(R.id.txtVHNotificationMessage);
        timeView = itemView.findViewById(R.id.txtVHNotificationTime);
        progressBar = itemView.findViewById(R.id.prgVHNotificationProgress);
        numberView = itemView.findViewById(R.id.txtVHNotificationNumber);
    }
}
