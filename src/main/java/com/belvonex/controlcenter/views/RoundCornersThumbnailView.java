/*
 * An image view that draws bitmaps with rounded or circular corners. Bitmaps and URIs are turned
 * into RoundedBitmapDrawable instances, and the corner settings from XML are applied to the
 * drawable lazily in onDraw. drawnCornerRadius at -1 marks the radius as still to be computed.
 * Setting a new drawable resets it, and so does a new layout when the radius is a percentage.
 * Other drawable types are drawn unchanged.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;


import java.io.IOException;
import java.io.InputStream;

public class RoundCornersThumbnailView extends AppCompatImageView {

    // Corner settings read from the XML attributes.
    private boolean circularCorners = false;
    /**
     * -1 means the attribute was not given. cornerRadius is in pixels, and cornerRadiusPercent is
     * a fraction of the view width.
     */
    private int cornerRadius = -1;
    private float cornerRadiusPercent = -1;
    float drawnCornerRadius = -1;   // Current corner radius in use.

    public RoundCornersThumbnailView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornersThumbnailView(
            final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // attrs is null when the view is built in code; all three settings then keep their
        // defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornersThumbnailView);
            circularCorners = a.getBoolean(R.styleable.RoundCornersThumbnailView_roundCornersThumbnailViewCornerCircular, false);
            cornerRadius = a.getDimensionPixelSize(R.styleable.RoundCornersThumbnailView_roundCornersThumbnailViewCornerRadius, -1);
            cornerRadiusPercent =
                    a.getFloat(R.styleable.RoundCornersThumbnailView_roundCornersThumbnailViewCornerRadiusPercent, -1);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable drawable = getDrawable();
        // Circular corners win over the width fraction, which wins over the fixed pixel radius.
        // Example: a 200 px wide view with cornerRadiusPercent 0.1 gets a 20 px radius. Circular
        // mode stores 0, so the setup runs only once per drawable.
        if (drawnCornerRadius < 0 && drawable instanceof RoundedBitmapDrawable) {
            // Calculate corner radius dynamically if not already set.
            if (circularCorners) {
                drawnCornerRadius = 0;
                ((RoundedBitmapDrawable) drawable).setCircular(true);
            } else {
                if (cornerRadiusPercent > -1) {
                    drawnCornerRadius = getWidth() * cornerRadiusPercent;
                } else if (cornerRadius > -1) {
                    drawnCornerRadius = cornerRadius;
                }
                ((RoundedBitmapDrawable) drawable).setCornerRadius(drawnCornerRadius);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                            final int right, final int bottom) {
        // Only the percentage radius depends on the width, so only in that mode does a layout
        // force the radius to be computed again.
        super.onLayout(changed, left, top, right, bottom);

        // Force a redraw with size change.
        if (cornerRadiusPercent > -1) {
            drawnCornerRadius = -1;
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        // Convert to a rounded drawable.
        final Drawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);

        // Set the drawable
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        // Anti-aliasing smooths the curved edge of the rounded bitmap.
        if (drawable instanceof RoundedBitmapDrawable) {
            ((RoundedBitmapDrawable) drawable).setAntiAlias(true);
        }

        // Recalculate the corner radius on the next draw.
        drawnCornerRadius = -1;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(final Uri uri) {
        final InputStream inputStream;
        RoundedBitmapDrawable drawable = null;
        // A null URI clears the image.
        if (uri == null) {
            setImageDrawable(null);
            return;
        }
        // If the resolver returns no stream or reading throws an IOException, drawable stays null
        // and the image is cleared.
        try {
            inputStream = getContext().getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                drawable = RoundedBitmapDrawableFactory.create(getResources(), inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        setImageDrawable(drawable);
    }
}
