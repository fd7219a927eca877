/*
 * RelativeLayout that checks each touch before its children get it: on a finger down, if
 * re-immersion is pending, it asks the launcher to enter immersive mode again.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MainRelativeLayout extends RelativeLayout {

    final MainLauncherActivity launcher;

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The launcher is taken from the inflating context; any other context leaves it null.
        if (getContext() instanceof MainLauncherActivity) {
            launcher = (MainLauncherActivity) getContext();
        } else {
            launcher = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            if (launcher.isReimmersePending()) {
                launcher.enterImmersiveMode();
            }
        }
        // Returning the superclass result means this check never takes the gesture away from the
        // children.
        return super.onInterceptTouchEvent(ev);
    }
}
