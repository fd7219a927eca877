/*
 * Holder for the clock header card: it hides its hour and date texts and wires a clear button that
 * closes all notifications. On clear it registers its row as page view 1 with the host's swipe
 * controller, and it passes null for that page on dismiss.
 */
package com.belvonex.controlcenter.service.notification;

import com.tenstudio.launcher.R;

import android.os.Bundle;
import android.view.View;


public class ClockViewHolder extends BaseViewHolder<ClockCard> implements View.OnClickListener {
    final View clearButton;

    ClockViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);
        // Both texts are set INVISIBLE rather than GONE, so they still take up their layout space.
        itemView.findViewById(R.id.txtVHClockHours).setVisibility(View.INVISIBLE);
        itemView.findViewById(R.id.txtVHClockDate).setVisibility(View.INVISIBLE);

        clearButton = itemView.findViewById(R.id.txtVHClockClearNoti);
        clearButton.setOnClickListener(this);
    }

    @Override
    void bind(ClockCard content) {

    }

    @Override
    void bindWithPayload(ClockCard content, Bundle bundle) {

    }

    @Override
    void onViewRecycled() {

    }

    @Override
    void onDismissed() {
        adapter.host.swipeController.setPageView(1, null);
    }

    @Override
    public void onClick(View view) {
        adapter.closeAllNotifications();
    }

    @Override
    void onClear() {
        adapter.host.swipeController.setPageView(1, itemView);
    }
}
