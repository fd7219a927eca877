/*
 * Reacts to every onScrolled callback of the center list, whatever dx and dy are, by asking the
 * panel's swipe controller for page 1.
 */
package com.belvonex.controlcenter.service.pages;

import android.support.v7.widget.RecyclerView;

class CenterScrollListener extends RecyclerView.OnScrollListener {
    final CenterPage container;

    CenterScrollListener(CenterPage container) {
        this.container = container;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.container.panel.swipeController.scrollToPage(1);
    }
}
