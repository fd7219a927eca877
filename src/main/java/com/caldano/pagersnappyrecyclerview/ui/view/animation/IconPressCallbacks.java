package com.caldano.pagersnappyrecyclerview.ui.view.animation;

import android.view.View;

public interface IconPressCallbacks {
    interface OnIconPressAnimationListener {
        void onIconPressed(View dock);
        void onIconReleased(View dock);
    }
}
