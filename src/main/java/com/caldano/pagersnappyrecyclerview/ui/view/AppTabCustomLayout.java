/*
 * Constraint layout that tells a one-shot listener when its layout has settled. A layout pass that
 * reports no change notifies at once, while a changed pass schedules the settle task to run 200 ms
 * later. notifySettled cancels any pending settle task, calls the listener if one is set and then
 * clears it, so a listener has to be set again for each wait.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;

public class AppTabCustomLayout extends ConstraintLayout {

    public AppTabCustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public interface LayoutSettledListener{
        void onLayoutSettled();
    }

    LayoutSettledListener layoutSettledListener;

    private Runnable settledCallback = new LayoutSettleTask(this);

    public AppTabCustomLayout setLayoutSettledListener(LayoutSettledListener layoutSettledListener) {
        Log.d("ATConstraintLayout", "setLayoutSettledListener " + layoutSettledListener);

        this.layoutSettledListener = layoutSettledListener;
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Log.d("ATConstraintLayout", "onLayout performed: " + changed);
        if(!changed){
            notifySettled();
        }else{
            // A changed pass delays the settle task by 200 ms; a later unchanged pass can notify
            // sooner, because notifySettled removes this pending callback.
            postDelayed(settledCallback, 200);

        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        Log.d("ATConstraintLayout", "requestLayout " + isInLayout());
    }

    final void notifySettled(){
        removeCallbacks(settledCallback);
        if(layoutSettledListener != null)
            layoutSettledListener.onLayoutSettled();

        // Clearing here makes each listener fire at most once.
        layoutSettledListener = null;
    }


}
