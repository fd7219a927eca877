/*
 * Completes a press animation: reports it, marks the owner pressed, and starts the release at once
 * if the view was let go meanwhile.
 */
package com.caldano.pagersnappyrecyclerview.ui.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PressAnimatorEndListener extends AnimatorListenerAdapter {
    final IconPressAnimator owner;

    PressAnimatorEndListener(IconPressAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.listener != null) {
            owner.listener.onIconPressed(owner.view);
        }
        owner.state = 2;

        // Needed because animate drops every request while pressing, so a release during the press
        // would otherwise be lost.
        if (!owner.view.isPressed()) {
            owner.animate(false);
        }
    }
}
