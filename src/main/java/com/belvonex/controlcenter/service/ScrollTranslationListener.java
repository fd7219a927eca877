package com.belvonex.controlcenter.service;

import android.widget.ImageView;

import com.belvonex.controlcenter.views.ScrollableConstraintLayout;

/**
 * Listens to scroll changes and translates views accordingly
 */
class ScrollTranslationListener implements ScrollableConstraintLayout.OnScrollListener {

    final SlideOutContentView host;

    /**
     * Creates new instance with given hard reference to content view
     * @param contentView parent view
     */
    ScrollTranslationListener(SlideOutContentView contentView) {
        this.host = contentView;
    }

    @Override
    public void onScrolled(ScrollableConstraintLayout layout, int scrollX, int oldScrollX) {
        ImageView thumb = host.dragThumb;
        // The layout's horizontal scroll is copied to both the thumb and the drag view. For
        // example, a scrollX of 120 shifts both by 120 px.
        float translation = scrollX;
        thumb.setTranslationX(translation);
        host.dragView.setTranslationX(translation);
    }
}
