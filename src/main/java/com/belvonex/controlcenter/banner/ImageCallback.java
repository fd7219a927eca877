package com.belvonex.controlcenter.banner;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Picasso callback for one banner page. A failed load leaves the view as it was.
 */
class ImageCallback implements Callback {

    final BannerAdapter adapter;
    final ImageView view;

    /**
     * Initialize ImageCallback
     *
     * @param adapter BannerAdapter that requested the image
     * @param view    ImageView to invalidate
     */
    ImageCallback(BannerAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    /**
     * Invalidate ImageView on image load success
     */
    @Override
    public void onSuccess() {
        // Redraws the view once Picasso has set the bitmap.
        view.invalidate();
    }

    /**
     * Nothing is done on image load error
     */
    @Override
    public void onError() {

    }

}
