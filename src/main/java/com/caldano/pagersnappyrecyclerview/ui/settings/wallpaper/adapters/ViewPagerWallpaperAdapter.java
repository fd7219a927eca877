/*
 * PagerAdapter that makes one center-cropped ImageView per WallpaperData, adds it to the pager and
 * loads the data's URL into it with Picasso. The ImageView itself is the page key: instantiateItem
 * returns it, isViewFromObject compares by identity and destroyItem removes it from the container.
 * The optional listener hears each page's load result.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.WallpaperData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ViewPagerWallpaperAdapter extends PagerAdapter {

    private final Context context;
    private final List<WallpaperData> list;
    private ViewPagerWallpaperAdapterListener listener;

    public ViewPagerWallpaperAdapter(Context context, List<WallpaperData> list) {
        this.context = context;
        this.list = list;
    }

    public void setViewPagerWallpaperAdapterListener(ViewPagerWallpaperAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Read from the held list each time; a changed list needs notifyDataSetChanged for the
        // pager to see it.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The page view has to be in the container before it is returned.
        container.addView(imageView);
        Picasso.with(context).load(list.get(position).getUrl()).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // the loaded page is found by its position (WallpaperFullActivity's page listener)
                imageView.setTag(position);
                if (listener != null) listener.imageOnSuccess();
            }

            @Override
            public void onError() {
                // No tag is set on error, so a failed page carries no position tag.
                if (listener != null) listener.imageOnError();
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface ViewPagerWallpaperAdapterListener {
        void imageOnError();

        void imageOnSuccess();
    }
}
