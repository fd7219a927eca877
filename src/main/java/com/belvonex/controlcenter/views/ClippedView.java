/*
 * Draws a filled rounded rectangle with holes cut where chosen sibling views sit. Sibling IDs come
 * from a comma-separated attribute. They are resolved to resource IDs at construction and to views
 * on the first draw. Views implementing ClipPathProvider supply their own shape, and other views
 * are wrapped so their rectangle is used. Each layout discards the cached paths, and the next
 * onDraw rebuilds them from the stored providers and XOR-clips the outline with them.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;


import java.util.Collection;

public class ClippedView extends View {

	private final RectF bounds = new RectF();
	private final android.support.v4.util.ArraySet<ClipPathProvider> providers = new android.support.v4.util.ArraySet<>();
	/**
	 * Corner radii are this fraction of width and height: a 200 by 100 view with 0.1 gets radii of
	 * 20 and 10.
	 */
	private final float roundEdgePercent;
	int saveCount;
	private int[] clipViewIds;
	private Paint paint;
	private Path clipPath, outlinePath, providedPath;

	public ClippedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Drawing is switched off only in the layout editor preview.
		setWillNotDraw(isInEditMode());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClippedView);
			roundEdgePercent = a.getFloat(R.styleable.ClippedView_clipViewRoundEdgePercent, 0.1f);
			clipViewIds = parseClipViewIds(context, a.getString(R.styleable.ClippedView_clipViewIds));
			setColor(a.getColor(R.styleable.ClippedView_clipViewColor, 0x82000000));
			a.recycle();
		} else {
			roundEdgePercent = 0.1f;
			setColor(0x82000000);
		}
	}

	/**
	 * Appends each provider's path to clipPath, skipping providers with a different parent and
	 * those returning a null or empty path.
	 */
	private void inflateClipPaths(Collection<ClipPathProvider> clipProviders) {
		for (ClipPathProvider provider : clipProviders) {
			if (provider.getParent() != getParent())
				continue;
			providedPath = provider.getClipPath(this);
			if (providedPath == null || providedPath.isEmpty()) {
				Log.e("ClippedView", "inflateClipPathFrom: null was returned from " + provider);
				continue;
			}
			// Shifts the path by the provider's position relative to this view; for example,
			// provider left 120 and this view's left 20 give an x offset of 100, both measured in
			// the shared parent.
			clipPath.addPath(providedPath, provider.getLeft() - getLeft(), provider.getTop() - getTop());
		}
		providedPath = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (clipViewIds != null)
			findPathProviders();
		// When no providers were found, clipPath stays null and the outline is drawn unclipped.
		if (clipPath == null && providers.size() > 0) {
			clipPath = new Path();
			inflateClipPaths(providers);
		}
		if (outlinePath == null) {
			outlinePath = new Path();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = getWidth();
			bounds.bottom = getHeight();
			outlinePath.addRoundRect(bounds, getWidth() * roundEdgePercent, getHeight() * roundEdgePercent, Path.Direction.CW);
		}
		saveCount = canvas.save();
		if (clipPath != null)
			canvas.clipPath(clipPath, Region.Op.XOR);
		canvas.drawPath(outlinePath, paint);
		// Restoring drops the XOR clip so it does not affect drawing after this view.
		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Size or position may have changed, so both paths are rebuilt on the next draw.
		outlinePath = null;
		clipPath = null;
	}

	/**
	 * Builds a fresh anti-aliased fill paint; the new colour shows at the next draw.
	 */
	public void setColor(int color) {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(true);
	}

	private void findPathProviders() {
		// The lookup searches the parent's whole subtree, but inflateClipPaths later keeps only
		// providers whose direct parent is this view's parent.
		if (!(getParent() instanceof ViewGroup))
			throw new IllegalStateException("findPathProviders: this view needs a ViewGroup parent to resolve provided IDs");
		ViewGroup parent = (ViewGroup) getParent();
		View candidate;
		for (int id : clipViewIds) {
			candidate = parent.findViewById(id);
			// The set keeps a ClipPathProvider view only once even if its ID is listed twice.
			if (candidate instanceof ClipPathProvider)
				providers.add((ClipPathProvider) candidate);
			else if (candidate != null)
				providers.add(new BoundsClipPathProvider(candidate));
			else
				Log.e("ClippedView", "findPathProviders: " + id + " does not exist in same parent");
		}
		// Clearing the IDs makes onDraw skip this lookup from now on.
		clipViewIds = null;
	}

	/**
	 * Turns "a, b" into the resource IDs named a and b in this app's package. Blank entries are
	 * not rejected, but any other unknown name throws. Null, an empty string, or a string like ","
	 * that splits into nothing gives null.
	 */
	private int[] parseClipViewIds(Context context, String notation) {
		if (notation == null || notation.isEmpty())
			return null;
		String[] split = notation.split(",");
		if (split.length <= 0)
			return null;
		String name;
		int[] ids = new int[split.length];
		Resources resources = context.getResources();
		for (int i = 0; i < split.length; i++) {
			name = split[i].trim();
			ids[i] = resources.getIdentifier(name, "id", context.getPackageName());
			if (ids[i] == 0 && !name.isEmpty())
				throw new IllegalArgumentException(name + " is not a valid idRes!");
		}
		return ids;
	}

	/**
	 * An interface which allows a view to provide a clip path to
	 * a {@link ClippedView}.
	 */
	public interface ClipPathProvider {
		/**
		 * Get the path to be clipped by the {@link ClippedView} provided.
		 * If this returns null, no clipping will be performed.
		 *
		 * @param clippedView the {@link ClippedView} which needs the data
		 * @return the path to be clipped
		 */
		Path getClipPath(ClippedView clippedView);

		/**
		 * left property who shares parent with {@link ClippedView}
		 */
		int getLeft();

		/**
		 * parent view in which this property must hold to be used
		 */
		ViewParent getParent();

		/**
		 * top property who shares parent with {@link ClippedView}
		 */
		int getTop();
	}

	/**
	 * Fallback for plain views: a rectangle of the view's current size at the origin. One Path is
	 * reused, so each call overwrites the last result, and inflateClipPaths copies it at once with
	 * addPath.
	 */
	public static class BoundsClipPathProvider implements ClipPathProvider {

		final View view;
		final Path path;
		final RectF bounds;

		@Override
		public Path getClipPath(ClippedView clippedView) {
			path.reset();
			bounds.right = view.getWidth();
			bounds.bottom = view.getHeight();
			path.addRect(bounds, Path.Direction.CW);
			return path;
		}

		@Override
		public int getLeft() {
			return view.getLeft();
		}

		@Override
		public ViewParent getParent() {
			return view.getParent();
		}

		@Override
		public int getTop() {
			return view.getTop();
		}

		private BoundsClipPathProvider(View view) {
			this.view = view;
			this.path = new Path();
			this.bounds = new RectF();
		}
	}
}
