/*
 * Completes a release animation by reporting it to the owner's listener, if one is set, and
 * returning the owner to idle so the next press is accepted.
 */
package com.caldano.pagersnappyrecyclerview.ui.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ReleaseAnimatorEndListener extends AnimatorListenerAdapter {
    final IconPressAnimator owner;

    ReleaseAnimatorEndListener(IconPressAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.listener != null) {
            owner.listener.onIconReleased(owner.view);
        }

        owner.state = 0;
    }
}
