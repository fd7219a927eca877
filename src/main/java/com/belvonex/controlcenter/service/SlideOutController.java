/*
 * Overlay manager whose single overlay is a SlideOutView built on this manager. State 1 resolves
 * to that view, and every other state goes to the base mapping. reattachOverlays re-adds the view
 * through reattachOverlay.
 */
package com.belvonex.controlcenter.service;

import com.belvonex.controlcenter.overlay.Overlay;
import com.belvonex.controlcenter.overlay.OverlayManager;

public class SlideOutController extends OverlayManager<SlideOutService> {

    private final SlideOutView touchController = new SlideOutView(this);

    public SlideOutController(SlideOutService context) {
        super(context);
    }

    @Override
    public Overlay[] getOverlays() {
        return new Overlay[]{touchController};
    }

    void reattachOverlays() {
        reattachOverlay(touchController);
    }

    @Override
    protected Overlay getOverlayForState(int state) {
        return state == 1 ? touchController : super.getOverlayForState(state);
    }
}
