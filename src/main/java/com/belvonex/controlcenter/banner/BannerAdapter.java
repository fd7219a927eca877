package com.belvonex.controlcenter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvonex.controlcenter.model.AdItem;

import com.squareup.picasso.Picasso;

/**
 * Shows one page per image URL of a single AdItem. It keeps no items or IDs, so getItem and
 * getItemId return fixed values.
 */
public class BannerAdapter extends BaseAdapter {

    private String[] urls;
    private final Context context;

    /**
     * BannerAdapter constructor
     *
     * @param context Context used to create and load the image views
     * @param item    Item from which to load images
     */
    public BannerAdapter(Context context, AdItem item) {
        // The image field holds ';'-separated URLs. String.split drops trailing empty parts, so
        // "a;b;" gives 2 pages.
        this.urls = item.getImage().split(";");
        this.context = context;
    }

    /**
     * Get image urls count from AdItem
     *
     * @return Number of images to show
     */
    @Override
    public int getCount() {
        return this.urls.length;
    }

    /**
     * We don't care about item in BannerAdapter
     *
     * @param position Position of the item (don't care)
     * @return null
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * We don't care about item ID's in BannerAdapter
     *
     * @param position Position of the item (don't care)
     * @return 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Load image at specified position
     *
     * @param position    Position of image to load
     * @param convertView Ignored
     * @param parent      Ignored
     * @return ImageView ready to browse
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is not reused. Each Picasso load
        // therefore targets its own view, and a late result cannot land on a view shown for
        // another position.
        ImageView view = new ImageView(context);
        Picasso.with(context).load(urls[position])
                .into(view, new ImageCallback(this, view));
        return view;
    }
}
