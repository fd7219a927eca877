/*
 * Makes a view fly into its slot: it first offsets the view so its center sits on target, in
 * parent coordinates, then animates the offset back to zero.
 */
package com.caldano.pagersnappyrecyclerview.recycler.adapter;

import android.graphics.PointF;
import android.view.View;

class IconFlyInRunnable implements Runnable {
    final View view;
    final PointF target;
    final IconDragAdapter owner;
    IconFlyInRunnable(IconDragAdapter owner, View view, PointF target) {
        this.owner = owner;
        this.view = view;
        this.target = target;
    }

    @Override
    public void run() {
        this.view.setTranslationX(target.x - view.getLeft() - view.getWidth() / 2);
        this.view.setTranslationY(target.y - view.getTop() - view.getHeight() / 2);
        // The animation decelerates into place and starts on its own.
        view.animate().translationX(0).translationY(0).setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
    }
}
