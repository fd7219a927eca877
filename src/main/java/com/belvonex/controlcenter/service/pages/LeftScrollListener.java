/*
 * Reacts to every onScrolled callback of the left list, whatever dx and dy are, by asking the
 * panel's swipe controller for page 0.
 */
package com.belvonex.controlcenter.service.pages;

import android.support.v7.widget.RecyclerView;

class LeftScrollListener extends RecyclerView.OnScrollListener {
    final LeftPage container;

    LeftScrollListener(LeftPage container) {
        this.container = container;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.container.panel.swipeController.scrollToPage(0);
    }
}
