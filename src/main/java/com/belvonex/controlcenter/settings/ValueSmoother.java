/*
 * Maps a stream of inputs in 0..1 to an output that follows the direction of change: rises scale
 * from the last low up toward 1, falls scale down relative to the last peak, and inputs at or past
 * either end clamp and reset the tracking.
 */
package com.belvonex.controlcenter.settings;

public final class ValueSmoother {
    private final float lowerBound;
    private final float upperBound;

    private float current;
    private float high;
    private float low;
    private float anchor;
    private float anchorOutput;
    private float previousInput;

    public ValueSmoother() {
        lowerBound = 0;
        upperBound = 1;
        current = 0;
        high = 0;
        low = 1;
        anchor = 0;
        anchorOutput = 0;
        previousInput = 0;
    }

    private void resetBounds() {
        low = 0;
        high = 1;
        anchor = 1;
        anchorOutput = 0;
    }

    /**
     * From new: 0.5 gives 0, 0.75 gives 0.5, 0.6 gives 0.5*0.6/0.75 = 0.4, then 0.8 gives
     * 0.4+0.6*(0.2/0.4) = 0.7; an unchanged input returns the previous output.
     */
    public float smooth(float input) {
        if (input <= 0 || input >= 1) {
            resetBounds();
            current = android.support.v4.math.MathUtils.clamp(input, lowerBound, upperBound);
            previousInput = input;
            return current;
        }

        if (input > high) {
            high = input;
        }

        if (input < low) {
            low = input;
        }

        if (input > previousInput) { // rising
            // For in-range input, low never exceeds input, so 1 - low stays positive; when
            // falling, high is at least input, so that divisor is positive too.
            current = anchorOutput + (1 - anchorOutput) * ((input - low) / (1 - low));
            high = input;
            anchor = current;
        } else if (input < previousInput) { // falling
            current = anchor * input / high;
            low = input;
            anchorOutput = current;
        }

        previousInput = input;

        return current;
    }

    public void reset() {
        high = 0f;
        low = 1f;
        current = 0f;
        anchor = 0f;
        anchorOutput = 0f;
        previousInput = 0f;
    }
}
