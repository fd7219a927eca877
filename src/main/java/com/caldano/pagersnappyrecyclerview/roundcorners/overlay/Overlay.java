/*
 * An overlay the manager can show, hide and tear down, and time its hand-over to another overlay
 * type by.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners.overlay;

import android.view.View;

public interface Overlay
{
    void show(final boolean animate);

    void hide(final boolean animate);

    void detach();

    View getViewForOverlay();

    int getDelayFor(final Class<? extends Overlay> overlayClass);
}
