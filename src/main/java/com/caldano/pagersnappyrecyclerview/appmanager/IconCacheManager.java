/*
 * Hands out app icon bitmaps from an IconLruCache. On a miss it starts a support-library Loader,
 * whose id is the item id, to build the icon in the background. A cached bitmap that has not been
 * recycled is returned at once. Otherwise loadWithLoader returns a bitmap only when the loader
 * delivers one during initLoader, and later results reach the registered callbacks through
 * onLoadFinished with the loader id and the list position. The loading flag and pendingBitmap link
 * the immediate path and the delayed path.
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;

import java.util.Objects;
import java.util.Set;

/**
 * This class manages a bitmap LRU cache. It checks if a bitmap exists, and if it doesn't,
 * it loads it with a background task, which notifies the listener when it's loaded.
 */
public class IconCacheManager implements LoaderManager.LoaderCallbacks<Bitmap>
{
    private static final String LOG_TAG = "IconCacheManager";

    private final IconLruCache cache;
    private final AppCompatActivity activity;
    private boolean loading = false;
    private Bitmap pendingBitmap;
    private final Set<IconCacheAsyncCallback> callbacks;

    IconCacheManager(AppCompatActivity activity, final int maxIcons, int width, int height) {
        this.activity = activity;
        // LruCache rejects a size of zero or less, so any maxIcons below 1 still gives a one-entry
        // cache.
        int cacheSize = maxIcons <  1 ? 1 : maxIcons;
        this.cache = new IconLruCache(activity, cacheSize, width, height);
        // A set, so adding the same callback twice registers it once.
        this.callbacks = new android.support.v4.util.ArraySet<>();
    }

    public void addCallback(IconCacheAsyncCallback cb) {
        callbacks.add(cb);
    }

    
    public Bitmap getIcon(AppData posItem, int position) {
        IconLruCache.StoredAppIcon item = cache.get(posItem.getFullPath());
        // A recycled bitmap counts as a miss, because it can no longer be drawn.
        return item != null && item.getBitmap() != null && !item.getBitmap().isRecycled() ? item.getBitmap() : loadWithLoader(posItem, position);
    }

    public void invalidate(AppData item) {
        cache.remove(item.getFullPath());
        for(IconCacheAsyncCallback cb: callbacks) {
            cb.onIconInvalidated(item.getItemId());
        }
    }

    private Bitmap loadWithLoader(AppData item, int pos) {
        // While this is true, onLoadFinished stores a result in pendingBitmap instead of notifying
        // callbacks. That captures a result initLoader delivers at once as this method's return
        // value.
        loading = true;
        Bundle args = new Bundle(2);

        args.putParcelable("APP", item);
        args.putInt("POS", pos);
        // initLoader reuses an existing loader with this id and then ignores args, so the loader
        // may still hold an older item.
        android.support.v4.content.Loader loader = activity.getSupportLoaderManager().initLoader((int) item.getItemId(), args, this);
        Bitmap bitmap = pendingBitmap;
        IconAsyncLoader iconLoader = (IconAsyncLoader) loader;
        if(pendingBitmap != null)
            iconLoader.cache = cache;

        // A reused loader built for an older version or a different icon source is restarted with
        // the new args. Removing the cache entry first also runs IconLruCache.entryRemoved, which
        // destroys that loader and deletes the disk copy, before restartLoader creates a fresh
        // loader.
        if(iconLoader.getItemVersion() != item.getVersionCode() || !Objects.equals(iconLoader.item.getAppInfo(), item.getAppInfo())) {
            bitmap = null;
            Log.d(LOG_TAG, "initOrRestartLoader: restart loader for " + iconLoader.item);
            cache.remove(item.getFullPath());
            activity.getSupportLoaderManager().restartLoader((int) item.getItemId(), args, this);
        }

        // Reset so that later results go to the callbacks and the next call starts without a
        // leftover bitmap.
        loading = false;
        pendingBitmap = null;
        return bitmap;
    }

    @Override
    public android.support.v4.content.Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        return new IconAsyncLoader(activity, cache, args.getParcelable("APP"), args.getInt("POS"));
    }

    /**
     * The constructor marks the content as changed, so the first start always forces a background
     * load. Later starts only redeliver a bitmap that is still in the cache and not recycled.
     */
    public static class IconAsyncLoader extends android.support.v4.content.AsyncTaskLoader<Bitmap> {
        final AppData item;
        final int position;
        IconLruCache cache;
        public IconAsyncLoader(Context ctx, IconLruCache cache, AppData item, int position) {
            super(ctx);
            this.cache = cache;
            this.item = item;
            this.position = position;
            onContentChanged();
        }

        private int getItemVersion() {
            return this.item.getVersionCode();
        }

        @Override
        protected void onStartLoading() {
            if(takeContentChanged()) {
                forceLoad();
            } else if(this.cache != null && !cache.released) {
                IconLruCache.StoredAppIcon icon = cache.get(item.getFullPath());
                if(icon != null && icon.getBitmap() != null && !icon.getBitmap().isRecycled()) {
                    this.deliverResult(icon.getBitmap());
                }
            }
        }

        @Override
        public Bitmap loadInBackground() {
            // loadIcon also puts the result in the cache and on disk. The result is null when
            // there is no cache or it is released.
            return this.cache != null && !cache.released ? this.cache.loadIcon(item) : null;
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Bitmap> loader, Bitmap bitmap) {
        if(this.loading) {
            pendingBitmap = bitmap;
        } else {
            IconAsyncLoader item = (IconAsyncLoader) loader;
            for(IconCacheAsyncCallback cb : callbacks) {
                // getId is the int loader id, the item id narrowed to int, widened back to long
                // for the callback.
                cb.onIconLoaded(item.getId(), item.position, bitmap);
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Bitmap> loader) {

    }

    public interface IconCacheAsyncCallback {
        void onIconLoaded(long id, int pos, Bitmap bitmap);
        void onIconInvalidated(long id);
    }
}
