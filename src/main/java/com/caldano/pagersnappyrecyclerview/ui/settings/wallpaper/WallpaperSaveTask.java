/*
 * Runs one save of a wallpaper image off the main thread as a loader. It downloads either the full
 * or the blurred image URL with Picasso, writes it as a JPEG into an ioswallpapers folder on
 * external storage, and records the file's URI in the app preferences. The full image is also
 * applied as the system wallpaper. Cancellation and I/O errors come back as a failed SaveResult
 * instead of an exception, and only a success carries the wallpaper data the activity needs for
 * its next pass.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.support.v4.content.AsyncTaskLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.OperationCanceledException;
import android.util.Log;

import com.caldano.pagersnappyrecyclerview.util.AppPreferences;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class WallpaperSaveTask extends AsyncTaskLoader<WallpaperSaveTask.SaveResult> {
    private final WallpaperData wallpaperData;
    private final WallpaperFullActivity.WallpaperType wallpaperType;
    /**
     * Held only while loadInBackground runs; the finally block drops the reference.
     */
    private Bitmap wallpaperBitmap;

    WallpaperSaveTask(Context context, WallpaperData data, WallpaperFullActivity.WallpaperType type) {
        super(context);
        this.wallpaperData = data;
        this.wallpaperType = type;
    }

    /**
     * Each start clears the content-changed flag and forces a fresh background load, since the
     * loader keeps no cached result of its own.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        takeContentChanged();
        forceLoad();
    }

    @Override
    public void deliverResult(SaveResult data) {
        super.deliverResult(data);
        // Committing after delivery marks the change taken in onStartLoading as handled.
        commitContentChanged();
    }

    @Override
    public SaveResult loadInBackground() {
        OutputStream outputStream = null;
        try {
            final Context context = getContext().getApplicationContext();
            final String wallpaperUrl;
            final String fileName;
            // The type picks both the source URL and a fixed file name, so each save of a type
            // overwrites the previous file of that type.
            switch (wallpaperType) {
                case WALLPAPER:
                    wallpaperUrl = wallpaperData.url;
                    fileName = "wallpaper.jpg";
                    break;
                case BLUR:
                    wallpaperUrl = wallpaperData.burl;
                    fileName = "blurr.jpg";
                    break;
                default:
                    return new SaveResult(false, null, wallpaperType);
            }

            // Picasso's get blocks on this background thread and throws IOException on a failed
            // download, which the outer catch turns into a failed result.
            this.wallpaperBitmap = Picasso.with(context).load(wallpaperUrl).get();
            // Cancellation is checked after each slow step: the download, the file open and the
            // compression.
            if (this.isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }

            if (this.wallpaperBitmap == null) {
                final SaveResult result =  new SaveResult(false, null, wallpaperType);
                result.reason("Failed to download wall");
                return result;
            }

            final File wallpaperDir = new File(Environment.getExternalStorageDirectory() + "/ioswallpapers");
            if (!wallpaperDir.exists()) {
                wallpaperDir.mkdirs();
            }
            final File imageFile = new File(wallpaperDir, fileName);
            try {
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                outputStream = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                return new SaveResult(false, null, wallpaperType);
            }

            if (this.isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }

            // Quality 100 is the highest setting Bitmap.compress accepts for JPEG.
            this.wallpaperBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            if (this.isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }

            final Uri uri = Uri.fromFile(imageFile);

            //invalidate the cache that Picasso keeps for quicker retrieval
            Picasso.with(context).invalidate(uri);

            // Only the full image becomes the system wallpaper; the blurred one is only recorded
            // in preferences.
            if (wallpaperType == WallpaperFullActivity.WallpaperType.WALLPAPER) {
                AppPreferences.setWallpaperImage(context, uri.toString());
                WallpaperUtils.setSystemWallpaper(wallpaperBitmap, context);
            } else if (wallpaperType == WallpaperFullActivity.WallpaperType.BLUR) {
                AppPreferences.setBlurredWallpaperImage(context, uri.toString());
            }

            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // well we tried to close
            }

        } catch(OperationCanceledException e) {
            Log.d("WallSaveTask", "OperationCanceledException: cancelled " + wallpaperType);
            final SaveResult result =  new SaveResult(false, null, wallpaperType);
            result.reason("cancelled");
            return result;
        } catch (IOException e) {
            Log.e("WallSaveTask", "IOException: picasso io " + wallpaperType);
            e.printStackTrace();
            final SaveResult result =  new SaveResult(false, null, wallpaperType);
            result.reason("cancelled");
            return result;
        } finally {
            // Runs on every path; closing a FileOutputStream that was already closed on the
            // success path has no further effect.
            this.wallpaperBitmap = null;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("WallSaveTask", "loadInBackground: load finished! " + wallpaperType);
        // Only a success returns the wallpaper data, which the activity passes on to start the
        // blur pass.
        return new SaveResult(true, wallpaperData, wallpaperType);
    }

    /**
     * Outcome of one pass: result is the success flag, wallpaperData is set only on success, type
     * is the pass's type, and reason is an optional text set on some failures.
     */
    static final class SaveResult {
        final boolean result;
        final WallpaperData wallpaperData;
        final WallpaperFullActivity.WallpaperType type;
        String reason;

        private SaveResult(boolean result, WallpaperData data, WallpaperFullActivity.WallpaperType type) {
            this.result = result;
            this.wallpaperData = data;
            this.type = type;
        }

        /**
         * Returns this so the reason can be set right after construction.
         */
        private SaveResult reason(String reason) {
            this.reason = reason;
            return this;
        }
    }
}
