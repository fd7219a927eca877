package com.belvonex.controlcenter.service;

import com.belvonex.controlcenter.overlay.Overlay;
import com.belvonex.controlcenter.overlay.OverlayManager;

/**
 * Controller which keeps references to and controls overlay views
 */
public class OverlayController extends OverlayManager<SlideOutService> {

    private final DragHandleView dragHandleView;

    /**
     * Creates overlay with given service parent
     * @param service parent service
     */
    public OverlayController(SlideOutService service) {
        super(service);
        this.dragHandleView = new DragHandleView(this);
    }

    @Override
    public Overlay[] getOverlays() {
        // A new array is built on each call, and the drag handle is the only overlay.
        return new Overlay[] { this.dragHandleView };
    }

    void reattachOverlays() {
        this.reattachOverlay(this.dragHandleView);
    }

    @Override
    protected Overlay getOverlayForState(final int state) {
        // Only state 1 maps to the drag handle. Every other state falls back to the base class.
        return (state != 1) ? super.getOverlayForState(state) : this.dragHandleView;
    }

}
