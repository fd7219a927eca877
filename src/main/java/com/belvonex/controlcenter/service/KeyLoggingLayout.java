package com.belvonex.controlcenter.service;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * ContentView which logs key presses
 */
class KeyLoggingLayout extends LinearLayout {

    final SlideOutContentView host;

    /**
     * Creates view based on parent view and context
     * @param parent parent
     * @param ctx view context
     */
    KeyLoggingLayout(SlideOutContentView parent, Context ctx) {
        super(ctx);
        this.host = parent;
    }

    /**
     * Logging never consumes the event. Every key, logged or not, goes through normal dispatch,
     * and that result is returned unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Log back, volume, camera and power key codes
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_CAMERA
                || event.getKeyCode() == KeyEvent.KEYCODE_POWER) {

            Log.e("Key", "keycode " + event.getKeyCode());
        }

        // Normal dispatch
        return super.dispatchKeyEvent(event);
    }
}
