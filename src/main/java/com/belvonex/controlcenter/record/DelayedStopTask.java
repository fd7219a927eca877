/*
 * When run, resets the recorder only if it is still in the screenshot-taking state, and otherwise
 * does nothing.
 */
package com.belvonex.controlcenter.record;

class DelayedStopTask implements Runnable {
    final ScreenRecorder screenRecorder;

    DelayedStopTask(ScreenRecorder screenRecorder) {
        this.screenRecorder = screenRecorder;
    }

    @Override
    public void run() {
        if (screenRecorder.state == ScreenRecorder.STATE_SCREENSHOT_TAKING) {
            screenRecorder.reset();
        }
    }
}
