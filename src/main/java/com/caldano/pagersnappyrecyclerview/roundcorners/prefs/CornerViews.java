package com.caldano.pagersnappyrecyclerview.roundcorners.prefs;

import android.view.View;

import com.caldano.pagersnappyrecyclerview.roundcorners.views.CornerImageView;
import com.tenstudio.launcher.R;

public abstract class CornerViews {
    private static final int[] IDS = {
            R.id.corner_top_left, R.id.corner_top_right, R.id.corner_bottom_left, R.id.corner_bottom_right
    };

    /** Fills views from offset with the four corners of overlay_corners: top left, top right, bottom left, bottom right. */
    public static void bind(View root, CornerImageView[] views, int offset) {
        // views needs room for offset + 4 entries, otherwise ArrayIndexOutOfBoundsException is
        // thrown. A missing id stores null.
        for (int i = 0; i < IDS.length; i++) {
            views[offset + i] = root.findViewById(IDS[i]);
        }
    }
}
