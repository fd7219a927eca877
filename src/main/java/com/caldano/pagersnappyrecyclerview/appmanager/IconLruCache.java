/*
 * Keeps square icon bitmaps in memory, keyed by each item's full path, with PNG copies under the
 * activity's cache directory. Capacity is a count of entries, since sizeOf is not overridden.
 * loadIcon reads the disk copy when present. Otherwise it gets the icon from the item's IconSource
 * or its component, scales or composes it to the cache size, and stores it both in memory and on
 * disk. Evicted bitmaps move into bitmapPool by key. Removing or replacing an entry destroys the
 * item's loader and deletes its file.
 */
package com.caldano.pagersnappyrecyclerview.appmanager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.util.AppIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds an LRU cache of already created bitmaps.
 */
public class IconLruCache extends LruCache<String, IconLruCache.StoredAppIcon>
{
    /**
     * The id is used by entryRemoved as the loader id to destroy.
     */
    static class StoredAppIcon {
        private final long id;
        private final Bitmap bitmap;

        public StoredAppIcon(long id, Bitmap bitmap) {
            this.id = id;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final int width, height;
    private final Activity activity;
    private final RectF bounds;
    private final Rect inset;
    /**
     * Holds bitmaps of evicted entries by key. A newer bitmap for the same key recycles the one it
     * replaces.
     */
    final android.support.v4.util.ArrayMap<String, Bitmap> bitmapPool;
    /**
     * When true, IconAsyncLoader neither loads nor redelivers icons.
     */
    boolean released;
    private final File cacheDir;

    IconLruCache(Activity activity, int maxIcons, int width, int height) {
        super(maxIcons);
        this.activity = activity;
        this.bitmapPool = new android.support.v4.util.ArrayMap<>();
        // The smaller side wins, so 96x128 gives 96x96 icons.
        if(width > height)
            width = height;
        this.width = this.height = width;
        this.bounds = new RectF(0, 0, width, width);
        int insetAmount = (int)(width * 0.15F);
        this.inset = new Rect(insetAmount, insetAmount, width - insetAmount, width - insetAmount);

        this.cacheDir = activity.getCacheDir();
    }

    
    Bitmap loadIcon(AppData posItem) {
        try {
            String filePath = posItem.getFullPath();
            File file = new File(cacheDir, filePath);
            // A missing or undecodable file gives null, and the icon is then rebuilt.
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap != null)
            {
                put(filePath, new StoredAppIcon(posItem.getItemId(), bitmap));
                return bitmap;
            }
            // The item's own IconSource is used first. The component's icon is used when the item
            // has no IconSource or fromDrawable returns null.
            AppIcon icon = posItem.getAppInfo() != null ? AppIcon.fromDrawable(posItem.getAppInfo().loadDrawable(activity)) : null;
            if(icon == null)
                icon = AppIcon.loadFromComponent(activity.getPackageManager(), posItem.getPackageName(), posItem.getActivityName());
            // A plain bitmap is scaled straight to the cache size. Otherwise the background and
            // foreground are drawn in turn onto a new ARGB canvas.
            if(icon.isSimpleBitmap()) {
                bitmap = Bitmap.createScaledBitmap(icon.getBitmap(), width, height, true);
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if(icon.hasBackground()) 
                {
                    Drawable drawable = icon.getBackground();
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    Path path = new Path();
                    // Corner radii are a quarter of each side, so a 96 px icon gets 24 px corners.
                    path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                                      canvas.getWidth() * 0.25f, canvas.getHeight() * 0.25f, Path.Direction.CW);
                    // Saving and restoring around the clip limits the rounded clip to the
                    // background, so the foreground is drawn unclipped.
                    canvas.save();
                    // Set the clip path to the rounded shape
                    canvas.clipPath(path);
                    drawable.draw(canvas);
                    canvas.restore();
                }
                icon.getForeground().setBounds(0,0,canvas.getWidth(),canvas.getHeight());
                icon.getForeground().draw(canvas);
            }
            this.put(filePath, new StoredAppIcon(posItem.getItemId(), bitmap));
            // Written only for a newly built icon; a bitmap read from disk is not saved again.
            saveToDisk(filePath, bitmap);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void saveToDisk(String path, Bitmap bitmap) {
        FileOutputStream stream = null;
        try {
            File file = new File(cacheDir, path);
            // The key may contain subdirectories, so parent directories are created before opening
            // the file.
            file.getParentFile().mkdirs();
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, StoredAppIcon oldValue, StoredAppIcon newValue) {
        // Eviction happens when the cache is over capacity.
        if(evicted) {
            Bitmap prev;
            // LruCache calls entryRemoved outside its own lock, so the pool is guarded here.
            synchronized (this) {
                if(oldValue != null && oldValue.bitmap != null && !oldValue.bitmap.isRecycled())
                    prev = bitmapPool.put(key, oldValue.bitmap);
                else
                    prev = bitmapPool.remove(key);
                if(prev != null)
                    prev.recycle();
            }
        } else {
            ((android.support.v4.app.FragmentActivity) activity).getSupportLoaderManager().destroyLoader((int) oldValue.id);
            //delete file from cache
            new File(cacheDir, key).delete();
        }
    }

}
