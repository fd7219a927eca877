/*
 * Forwards changes of the observed brightness level keys to
 * BrightnessController.refreshBrightnessSlider, which redraws only the slider.
 * deliverSelfNotifications just returns the ContentObserver default.
 */
package com.belvonex.controlcenter.service.tiles;

import android.database.ContentObserver;
import android.os.Handler;

class BrightnessLevelObserver extends ContentObserver {

    BrightnessLevelObserver(BrightnessController controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    final BrightnessController controller;

    @Override
    public void onChange(boolean selfChange) {
        controller.refreshBrightnessSlider();
    }
}
