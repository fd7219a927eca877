/*
 * Slides the fragment's status background into view whenever the observed animation starts; the
 * end and repeat callbacks need no handling.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.view.View;
import android.view.animation.Animation;

class WidgetAnimationListener implements Animation.AnimationListener {
    final WidgetEditorFragment host;

    WidgetAnimationListener(WidgetEditorFragment host) {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.host.statusBackground.setVisibility(View.VISIBLE);
        // Parks the background one full height above its parent's top, e.g. -24 for a 24 px bar,
        // so after a 200 ms delay it slides down to y = 0 over 80 ms.
        this.host.statusBackground.setY((float)(-this.host.statusBackground.getHeight()));
        this.host.statusBackground.animate().setStartDelay(200L).y(0.0F).setDuration(80L);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
