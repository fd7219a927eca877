/*
 * Callback contract that IconPressAnimator's end listeners call once a press or a release
 * animation finishes.
 */
package com.caldano.pagersnappyrecyclerview.ui.view.animation;

import android.view.View;

public interface IconPressCallbacks {
    interface OnIconPressAnimationListener {
        void onIconPressed(View view);
        void onIconReleased(View view);
    }
}
