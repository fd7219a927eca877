/*
 * Runs after PinInputLayout collects four digits and reads the layout's fields at that moment. In
 * recording mode it hands the digits to the recording listener; otherwise it tells the pin
 * listener whether they equal the target pin. A missing listener is only logged.
 */
package com.caldano.pagersnappyrecyclerview.securedapps.views;

import android.util.Log;

class PinCheckRunnable implements Runnable {

    final PinInputLayout layout;

    PinCheckRunnable(PinInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        if (layout.recording) {
            if (layout.recordingListener != null) {
                layout.recordingListener.onRecorded(layout.enteredPin.toString());
            } else {
                Log.e("PinInputLayout", "onClick: there's no recording listener");
            }
        } else {
            // Comparison mode without a target pin is a usage error, so it throws instead of
            // reporting a result.
            if (layout.targetPin == null)
                throw new IllegalStateException("Must provide target pin code or start recording pin before user interaction");
            if (layout.pinListener != null) {
                layout.pinListener.onResult(layout.enteredPin.toString().equals(layout.targetPin));
            } else {
                Log.e("PinInputLayout", "onClick: there's no pin input listener");
            }
        }
    }
}
