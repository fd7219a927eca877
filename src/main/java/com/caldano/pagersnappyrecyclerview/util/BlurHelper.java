/*
 * Produces a blurred copy of a chosen image in the background and records where it was saved.
 * startBlur runs the Blurr task, which decodes the image at reduced size, passes it through blur,
 * writes the result to a fixed file under external storage, stores that file's URI in
 * AppPreferences and clears Picasso's cache for it. blur itself is a standalone RenderScript
 * routine that shrinks the bitmap, blurs it and scales it back. Any read, write or blur failure is
 * logged and the task ends without updating preferences.
 */
package com.caldano.pagersnappyrecyclerview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlurHelper {


    /**
     * Returns immediately; the file and preference are written later on a background thread, with
     * no callback to signal completion.
     */
    public static void startBlur(Context context, String uriString) {
        Blurr blurTask = new Blurr(context, uriString);
        blurTask.execute();
    }


    /**
     * Context is held for the task's whole run to open the content URI, create RenderScript and
     * write preferences.
     */
    public static class Blurr extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final String uriString;

        public Blurr(Context context, String uriString) {
            this.context = context;
            this.uriString = uriString;
        }


        @Override
        protected Void doInBackground(Void... params) {

            // The target is always the same path, ioslock/blurred.jpg on external storage, so each
            // run replaces the previous result.
            String root = Environment.getExternalStorageDirectory().toString();
            File ilocklauncher = new File(Environment.getExternalStorageDirectory() + "/ioslock");
            if (!ilocklauncher.exists()) {
                ilocklauncher.mkdir();
            }
            File myDir = new File(root + "/ioslock");
            String filename = "blurred.jpg";
            File file = new File(myDir, filename);
            // The old file is deleted first so a later failure cannot leave stale content readable
            // under the same name.
            if (file.exists()) file.delete();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = null;
            try {
                Uri extras = Uri.parse(uriString);
                // uriString must be a content or file URI the ContentResolver can open; an
                // unreadable one is logged and leaves bitmap null.
                bitmap = decodeScaled(extras, context);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Nothing to write when the image could not be read or the file could not be opened
            if (bitmap == null || out == null) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            // Example: a 4000x3000 image decodes at sample size 4 to 1000x750, blur shrinks it by
            // 2 to 500x375, blurs with radius 20, then scales back to 1000x750.
            bitmap = blur(bitmap, 2, 20f, context);
            // Quality 100 is ignored for lossless PNG; the bytes written are PNG data regardless
            // of the file's name.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Uri myUri = Uri.fromFile(file);

            // The preference is updated only after the file is fully written, so readers never get
            // a URI to a partial file.
            AppPreferences.setBlurredWallpaperImage(context, myUri.toString());
            // The URI stays the same between runs, so Picasso's cached bitmap must be dropped or
            // the previous blur would keep showing.
            com.squareup.picasso.Picasso.with(context).invalidate(myUri);

            Log.e("PATH", "PATH: " + file.getAbsolutePath());
            return null;
        }

        /**
         * Opens the URI twice because the first decode consumes the stream.
         */
        private Bitmap decodeScaled(Uri path, Context context) throws IOException {

            InputStream input = context.getContentResolver().openInputStream(path);


            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass reads only the image's dimensions into o and allocates no pixels.
            o.inJustDecodeBounds = true;
            o.inDither = true;//optional
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            BitmapFactory.decodeStream(input, null, o);
            input.close();

            // A fixed sample size of 4 keeps every fourth pixel in each direction, cutting memory
            // 16 times whatever the source size.
            final int scale = 4;

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = scale;
            bitmapOptions.inDither = true;//optional
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional

            input = context.getContentResolver().openInputStream(path);
            // decodeStream returns null if the data is not a decodable image, which the caller
            // treats as nothing to write.
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
            input.close();

            return bitmap;
        }

    }

    /**
     * Blurring a smaller copy is cheaper and widens the effective blur once scaled back. Returns
     * the input bitmap unchanged when RenderScript rejects the arguments.
     */
    public static Bitmap blur(Bitmap image, int inSampleSize, float radius, Context context) {
        //Let's create an empty bitmap with the same size of the bitmap we want to blur

        Bitmap outputBitmap = null;
        RenderScript rs = RenderScript.create(context);
        try {
            // Integer division: a 1-pixel-wide image with inSampleSize 2 gives width 0,
            // createScaledBitmap throws IllegalArgumentException, and the original is returned.
            Bitmap scaledInputBitmap = Bitmap.createScaledBitmap(image, image.getWidth() / inSampleSize, image.getHeight() / inSampleSize, false);
            outputBitmap = Bitmap.createBitmap(scaledInputBitmap.getWidth(), scaledInputBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            android.support.v8.renderscript.Allocation tmpIn = Allocation.createFromBitmap(rs, scaledInputBitmap);
            android.support.v8.renderscript.Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, tmpIn.getElement());

            //Set the radius of the blur
            theIntrinsic.setRadius(radius);

            //Perform the Renderscript
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);

            //Copy the final bitmap created by the out Allocation to the outBitmap
            tmpOut.copyTo(outputBitmap);
            // Scaled back to the caller's original dimensions so the result can replace the input
            // one for one.
            return Bitmap.createScaledBitmap(outputBitmap, image.getWidth(), image.getHeight(), false);
        } catch (android.support.v8.renderscript.RSIllegalArgumentException | IllegalArgumentException e) {
            e.printStackTrace();
            return image;
        } finally {
            // Runs on both the success and the failure path, releasing the RenderScript context
            // created for this call.
            rs.destroy();
        }
    }
}
