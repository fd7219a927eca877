package com.belvonex.controlcenter.service.notification;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ProgressBar;

import com.belvonex.controlcenter.ViewIds;

public abstract class BaseNotificationViewHolder<T extends NotificationCard> extends SwipeViewHolder<T> {
    final AppCompatImageView iconView;
    final AppCompatTextView titleView;
    final AppCompatTextView appNameView;
    final AppCompatTextView messageView;
    final Chronometer timeView;
    final ProgressBar progressBar;
    final AppCompatTextView numberView;

    BaseNotificationViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);


        iconView = (AppCompatImageView) itemView.findViewById(ViewIds.imgVHNotificationIcon);
        titleView = (AppCompatTextView) itemView.findViewById(ViewIds.txtVHNotificationTitle);
        appNameView = (AppCompatTextView) itemView.findViewById(ViewIds.txtVHNotificationAppName);
        messageView = (AppCompatTextView) itemView.findViewById(ViewIds.txtVHNotificationMessage);
        timeView = itemView.findViewById(ViewIds.txtVHNotificationTime);
        progressBar = itemView.findViewById(ViewIds.prgVHNotificationProgress);
        numberView = (AppCompatTextView) itemView.findViewById(ViewIds.txtVHNotificationNumber);
    }
}
