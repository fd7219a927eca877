/*
 * Forwards brightness mode changes to BrightnessController.syncFromSettings, so both the auto
 * toggle and the slider scale follow the stored mode. Unlike the level observer, it returns true
 * from deliverSelfNotifications.
 */
package com.belvonex.controlcenter.service.tiles;

import android.database.ContentObserver;
import android.os.Handler;

class BrightnessModeObserver extends ContentObserver {

    public boolean deliverSelfNotifications() {
        return true;
    }

    BrightnessModeObserver(BrightnessController controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    final BrightnessController controller;

    @Override
    public void onChange(boolean selfChange) {
        controller.syncFromSettings();
    }
}
