/*
 * Holder for an error card: it shows the card's message text and does nothing on payload binds or
 * recycling.
 */
package com.belvonex.controlcenter.service.notification;

import com.tenstudio.launcher.R;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;


class ErrorViewHolder extends BaseViewHolder<ErrorCard> {
    final AppCompatTextView messageView;

    ErrorViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);
        messageView = itemView.findViewById(R.id.txtVHNotificationErrorMessage);
    }

    @Override
    void bind(ErrorCard content) {
        // Each full bind overwrites the text, so a reused holder doesn't keep an earlier message.
        messageView.setText(content.message);
    }

    @Override
    void bindWithPayload(ErrorCard content, Bundle bundle) {

    }

    @Override
    void onViewRecycled() {
    }
}
