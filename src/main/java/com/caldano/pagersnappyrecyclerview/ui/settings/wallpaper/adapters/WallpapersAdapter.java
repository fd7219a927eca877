/*
 * Supplies one ImageView per WallpaperData to an AbsListView, each sized to a 9:16 portrait box
 * and loaded by Picasso from the item's getTurl() address. The list given to the constructor or to
 * setList is read directly for the count and the items. Each Picasso success or error is forwarded
 * to the optional WallpapersAdapterListener.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.WallpaperData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WallpapersAdapter extends BaseAdapter {

    private final int imageWidth;
    private List<WallpaperData> list;
    private WallpapersAdapterListener listener;

    public WallpapersAdapter(int imageWidth, List<WallpaperData> list) {
        this.imageWidth = imageWidth;
        this.list = list;
    }

    public void setWallpapersAdapterListener(WallpapersAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The list must not be null, as getCount calls size() on it.
     */
    public void setList(List<WallpaperData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WallpaperData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast straight to ImageView, so any convertView must be one this
        // method made.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(parent.getContext());
            // Height is imageWidth * 16 / 9 in integer maths: 180 gives 320, and 100 gives 177.
            imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth * 16 / 9));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Picasso.with(parent.getContext()).load(getItem(position).getTurl()).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) listener.onImageLoaded();
            }

            @Override
            public void onError() {
                if (listener != null) listener.onImageLoadingError();
            }
        });
        return imageView;
    }

    public interface WallpapersAdapterListener {
        void onImageLoaded();

        void onImageLoadingError();
    }
}
