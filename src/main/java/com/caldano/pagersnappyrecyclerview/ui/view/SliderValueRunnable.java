/*
 * Applies a stored value to a MaterialSlider when run, so the call can be posted for later.
 */
package com.caldano.pagersnappyrecyclerview.ui.view;

class SliderValueRunnable implements Runnable {

	final MaterialSlider slider;
	final int value;

	SliderValueRunnable(final MaterialSlider slider, final int value) {

		this.slider = slider;
		this.value = value;
	}

	@Override
	public void run() {

		this.slider.setValue(value);
	}
}
