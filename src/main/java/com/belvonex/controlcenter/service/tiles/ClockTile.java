/*
 * Shows the current time and date in two text views and keeps them current while the tile is
 * visible. onShown registers a receiver for time, date, timezone, power and battery broadcasts,
 * and each of them simply reruns updateClock. onHidden, onDestroy and onServiceDestroyed each
 * unregister the receiver and clear the field, so the first of them to run does the work and the
 * others do nothing. Separately, pager scroll callbacks slide both views horizontally between
 * translation 0 and an offset set by clock_left_margin.
 */
package com.belvonex.controlcenter.service.tiles;

import com.tenstudio.launcher.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.belvonex.controlcenter.service.NotificationView;
import com.belvonex.controlcenter.service.SlideOutService;
import com.belvonex.controlcenter.settings.DateTimeUtils;
import com.belvonex.controlcenter.views.FloatingViewPagerListener;
import dev.tools.log.Logger;

public class ClockTile implements Tile, FloatingViewPagerListener.FloatingListener, SlideOutService.OnDestroyListener {
    // Views
    final AppCompatTextView hoursView;
    final AppCompatTextView dateView;
    private final NotificationView host;
    private final View itemView;

    // Components
    private BroadcastReceiver clockReceiver;

    // Constructor
    public ClockTile(NotificationView host, View root) {
        this.host = host;
        this.itemView = root;

        hoursView = root.findViewById(R.id.txtVHClockHours);
        dateView = root.findViewById(R.id.txtVHClockDate);

        hoursView.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);
    }

    // Overrides
    @Override
    public void onHidden() {
        if (clockReceiver != null) {
            host.getContext().unregisterReceiver(clockReceiver);
            clockReceiver = null;
        }
    }

    @Override
    public void onShown() {
        // A new receiver is made on each show; the unregister paths test this field for null to
        // decide whether anything is registered.
        clockReceiver = new ChangesReceiver();
        IntentFilter filter = new IntentFilter();

        // register receiver for each event
        filter.addAction(Intent.ACTION_TIME_TICK); // every minute, update the time
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED); // update the timezone
        filter.addAction(Intent.ACTION_TIME_CHANGED); // the time changed, update immediately
        filter.addAction(Intent.ACTION_DATE_CHANGED); // update date at midnight only

        // power and battery changes also refresh the clock
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // The receiver is registered on the host's Context, and the direct updateClock fills the
        // views before the first broadcast arrives.
        host.getContext().registerReceiver(clockReceiver, filter);
        updateClock();
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void onDestroy() {
        if (clockReceiver != null) {
            host.getContext().unregisterReceiver(clockReceiver);
            clockReceiver = null;
        }
    }

    @Override
    public void onServiceDestroyed() {
        if (clockReceiver != null) {
            host.getContext().unregisterReceiver(clockReceiver);
            clockReceiver = null;
        }
    }

    /**
     * Three cases. During a transition from a non-zero page, the offset grows as the transition
     * completes: percentUntilTransitionEnds 0.25 gives percent 0.75. On page 1, or whenever
     * positionOffset is above 0, both views go back to translation 0. On page 0 at rest they get
     * the full offset.
     */
    @Override
    public void onFloatingPositionChanged(int position, float positionOffset, float positionOffsetPixels, int oldPosition, float percentUntilTransitionEnds, FloatingViewPagerListener.TransitionData transitionData) {
        // Handle position changes with ViewPager's next transition.
        if (transitionData != null && oldPosition != 0) {
            float percent = 1 - percentUntilTransitionEnds;
            applyOffset(percent);
        } else if (position == 1 || positionOffset > 0) {
            // We should reset to 0, this is for make sure.
            Logger.log("page 1");
            hoursView.setTranslationX(0);
            dateView.setTranslationX(0);
        } else if (position == 0) {
            applyOffset(1);
        }
    }
    // Methods

    private void applyOffset(float percent) {
        // Moves each view so that the right end of its text, taken as centered in itemView, lands
        // at the item width minus clock_left_margin, scaled by percent. Example: width 1080,
        // margin 48, hours text 200 px gives start 440, end 640 and target 1032, so the
        // translation is 392 at percent 1 and 196 at 0.5. Widths are measured from the current
        // text and truncated to int.
        int dateWidthPx = (int) dateView.getPaint().measureText(dateView.getText().toString());
        int hoursWidthPx = (int) hoursView.getPaint().measureText(hoursView.getText().toString());

        int startDatePosX = (itemView.getWidth() - dateWidthPx) / 2;
        int endDatePosX = startDatePosX + dateWidthPx;

        int startHoursPosX = (itemView.getWidth() - hoursWidthPx) / 2;
        int endHoursPosX = startHoursPosX + hoursWidthPx;
        int dimenLeftMargin = itemView.getWidth() - itemView.getContext().getResources().getDimensionPixelSize(R.dimen.clock_left_margin);

        hoursView.setTranslationX((dimenLeftMargin - endHoursPosX) * percent);
        dateView.setTranslationX((dimenLeftMargin - endDatePosX) * percent);
    }

    /**
     * Called from onShown and from every received broadcast; the shown strings are whatever
     * DateTimeUtils returns.
     */
    public void updateClock() {
        dateView.setText(DateTimeUtils.todayLabel());

        // update time
        hoursView.setText(DateTimeUtils.currentTime());
    }

    /**
     * As an inner class it reaches the updateClock of the tile that registered it; the intent's
     * action is not checked.
     */
    private class ChangesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    }
}
