/*
 * Runnable that, when run, performs a long click on the VerticalSeekbar it was built with.
 */
package com.belvonex.controlcenter.views;

class SeekbarLongClickRunner implements Runnable {
    final VerticalSeekbar seekBar;

    SeekbarLongClickRunner(VerticalSeekbar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        seekBar.performLongClick();
    }
}
