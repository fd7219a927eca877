package com.belvonex.controlcenter.service;

import com.tenstudio.launcher.R;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.overlay.Overlay;

/*
 * Handle view which allows user to drag down panel which usually look like notification bar
 */
@SuppressLint("ViewConstructor")
public class DragHandleView extends SlideOutViewBase<OverlayController, NotificationView>
        implements Overlay, View.OnTouchListener {

    private View dragThumb; // drag handle

    public DragHandleView(OverlayController controller) {
        // The height dimension and the background colour both depend on the same isExtraLarge
        // check.
        super(
                controller,
                isExtraLarge() ? R.dimen.drag_handle_noti_size_height_extra_large :
                        R.dimen.drag_handle_noti_size_height,
                R.style.AppTheme
        );

        // Translucent background for the extra large handle
        if (isExtraLarge())
            setBackgroundColor(0x550000FF);
    }

    /**
     * Shows the handle and notifies the controller
     * @param animated flag passed to the controller
     */
    @Override
    public void show(boolean animated) {
        super.show(animated);
        // The controller is notified only after the base class has run its show logic.
        model.onOverlayShown(this, animated);
    }

    @Override
    void initViews() {
        ((WindowManager.LayoutParams) this.getLayoutParams()).width = WindowManager.LayoutParams.MATCH_PARENT;
        inflate(getContext(), LayoutIds.view_overlay_noti, this);
        dragThumb = findViewById(R.id.viewThumb);
        setOnTouchListener(this);
    }

    @Override
    protected View getDragThumb() {
        return this.dragThumb;
    }

    @Override
    NotificationView createContent() {
        return new NotificationView(this, model);
    }

    /**
     * Hides the handle and notifies the controller
     * @param animated flag passed to the controller
     */
    @Override
    public void hide(boolean animated) {
        // Unlike show, this does not call the base hide. Hiding is handed to the controller, and
        // then any running animation is cancelled.
        model.onViewHidden(this, animated);
        cancelAnimation();
    }

    private static boolean isExtraLarge() {
        return false;
    }

    @Override
    int getViewsGravity() {
        // Anchors the handle at the top centre of the screen.
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

}
