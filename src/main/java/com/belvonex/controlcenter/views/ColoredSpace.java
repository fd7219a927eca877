package com.belvonex.controlcenter.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Invisible at runtime. In the layout editor it shows a random bright colour as a placeholder.
 */
public class ColoredSpace extends View {

	/**
	 * The fixed seed gives the same colour sequence on every editor render.
	 */
	private static final Random random = new Random(0);

	public ColoredSpace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setWillNotDraw(!isInEditMode());
	}

	//In edit mode pick a random bright color from a narrowed HSV range
	private void applyRandomColor() {
		if (!isInEditMode()) {
			setWillNotDraw(true);
			return;
		}
		//define bounds for our hsv color
		float hue = random.nextFloat() * 360;
		// Saturation falls in 0.75 to 1.0: 0.75 plus up to 0.25.
		float sat = 0.75f + random.nextFloat() / 4;
		float val = 1f;
		setBackgroundColor(Color.HSVToColor(new float[]{hue, sat, val}));
		setWillNotDraw(false);
	}

	public ColoredSpace(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyRandomColor();
	}
}
