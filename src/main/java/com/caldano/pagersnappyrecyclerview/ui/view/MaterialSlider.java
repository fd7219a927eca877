/*
 * A SeekBar whose setValue just forwards to setProgress, so out-of-range values are clamped to
 * 0..max as SeekBar does.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A slider whose value SliderValueRunnable sets. */
public class MaterialSlider extends SeekBar {

	public MaterialSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(int value) {
		setProgress(value);
	}
}
