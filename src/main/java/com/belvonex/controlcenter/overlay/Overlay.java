/*
 * Contract for managed overlays: show or hide, supply the window view, clean up, and give
 * transition time.
 */
package com.belvonex.controlcenter.overlay;

import android.view.View;

public interface Overlay {
    void show(boolean animated);

    void hide(boolean animated);

    View getViewForOverlay();

    void prepareForRemoval();

    int getTransitionDuration(Class<? extends Overlay> nextOverlay);

}
