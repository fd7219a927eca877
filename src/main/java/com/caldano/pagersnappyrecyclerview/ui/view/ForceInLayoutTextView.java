/*
 * Text view that moves its layout box to stay inside its parent, keeping its size: a negative top
 * moves it down to 0, and a right edge past the parent width moves it left.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ForceInLayoutTextView extends AppCompatTextView {

    public ForceInLayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Assumes the parent is a ViewGroup; only the right and top edges are corrected.
        int parentWidth = ((ViewGroup)getParent()).getWidth();

        if (t < 0) {
            b -= t;
            t = 0;
        }
        if (r > parentWidth) {
            // Parent width 1000 with l 900 and r 1100 becomes l 800 and r 1000.
            l -= r - parentWidth;
            r = parentWidth;
        }
        super.layout(l, t, r, b);
    }
}
