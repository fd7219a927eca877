package com.belvonex.controlcenter.service.notification;

import android.os.Bundle;
import android.view.View;

import com.belvonex.controlcenter.ViewIds;

public class ClockViewHolder extends BaseViewHolder<ClockCard> implements View.OnClickListener {
    final View clearButton;

    ClockViewHolder(NotificationsAdapter adapter, View itemView) {
        super(adapter, itemView);
        itemView.findViewById(ViewIds.txtVHClockHours).setVisibility(View.INVISIBLE);
        itemView.findViewById(ViewIds.txtVHClockDate).setVisibility(View.INVISIBLE);

        clearButton = itemView.findViewById(ViewIds.txtVHClockClearNoti);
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
        adapter.host.callbacks.dispatch(1, null);
    }

    @Override
    public void onClick(View view) {
        adapter.closeAllNotifications();
    }

    @Override
    void onClear() {
        adapter.host.callbacks.dispatch(1, itemView);
    }
}
