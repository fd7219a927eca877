/*
 * Default click handler that a PinButtonView installs before any other is set; on click it only
 * writes a log entry.
 */
package com.caldano.pagersnappyrecyclerview.securedapps.views;

import android.util.Log;
import android.view.View;

class PinButtonClickListener implements View.OnClickListener {

    private final PinButtonView owner;

    PinButtonClickListener(PinButtonView owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Log.e("PinButtonView", "onClick");

    }
}
