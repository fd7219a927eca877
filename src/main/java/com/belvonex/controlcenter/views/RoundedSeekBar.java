/*
 * Seek bar whose inner progress always runs on a fixed scale of 0 to 10000, while callers work in
 * a rounded scale of 0 to roundedMax. The rounded value is clamped to roundedMax and divided by
 * it, so setRoundedMax has to come before setRoundedProgress; toRoundedProgress maps inner values
 * back. The constructor installs mInternalSeekBarListener on the superclass, and the overridden
 * setOnSeekBarChangeListener keeps any later listener in userSeekBarListener, so the superclass
 * only ever reports to the internal listener.
 */
package com.belvonex.controlcenter.views;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.support.v4.math.MathUtils;

/**
 * SeekBar that uses a variable max value and a rounded progress value.
 * 内部最大值固定为 10000，rounded 进度通过换算映射到内部进度。
 */
public class RoundedSeekBar extends AppCompatSeekBar {

    @SuppressWarnings("unused")
    public interface OnRoundedSeekbarChangeListener extends OnSeekBarChangeListener {
        void onRoundedProgressChanged(RoundedSeekBar seekBar, int progress, boolean fromUser);
    }

    /**
     * Stays false while the superclass constructor runs, so setMax calls made during construction
     * are not rejected.
     */
    private boolean initialized = false;
    SeekBar.OnSeekBarChangeListener userSeekBarListener;
    private int roundedMax;

    int roundedProgress;
    boolean touched;

    @SuppressWarnings("SameParameterValue")
    public RoundedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Field initializers have already run once super returns, so mInternalSeekBarListener is
        // non-null here.
        super.setOnSeekBarChangeListener(mInternalSeekBarListener);
        super.setMax(10000);
        initialized = true;
    }

    @Override
    public synchronized int getMax() {
        return super.getMax();
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress();
    }

    public int getRoundedMax() {
        return roundedMax;
    }

    public int getRoundedProgress() {
        return roundedProgress;
    }

    @Override
    public synchronized void setMax(int max) {
        // After construction the inner scale is fixed; any value other than 10000 throws.
        if (initialized && (max != 10000)) {
            throw new IllegalArgumentException("max value cannot be modified - must be equal to INNER_MAX (10000). Use setRoundedMax and setRoundedProgress instead.");
        }
        super.setMax(max);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        userSeekBarListener = listener;
        // do NOT call super here! we still need to trigger off the super's listener
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public synchronized void setRoundedMax(int roundedMax) {
        this.roundedMax = roundedMax;
    }

    public synchronized void setRoundedProgress(int progress) {
        applyRoundedProgress(progress, false);
    }

    public void applyRoundedProgress(int progress, @SuppressWarnings("SameParameterValue") boolean animate) {
        progress = MathUtils.clamp(progress, 0, roundedMax);
        // A value equal to the current rounded progress does nothing. Example: roundedMax 15 and
        // progress 7 give round(7 / 15 * 10000) = 4667.
        if (progress != roundedProgress) {
            roundedProgress = progress;
            int converted = Math.round((roundedProgress / (float)roundedMax) * 10000f);
            // The animated setProgress overload exists only from API 24 (N); older versions set
            // the progress without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.setProgress(converted, animate);
            } else {
                super.setProgress(converted);
            }
        }
    }


    public int toRoundedProgress(int progress) {
        // Inverse of the conversion in applyRoundedProgress: 4667 with roundedMax 15 gives
        // round(7.0005) = 7.
        return Math.round((progress / 10000f) * roundedMax);
    }

    protected final SeekBar.OnSeekBarChangeListener mInternalSeekBarListener = new RoundedSeekbarProgressListener(this);

    protected void markTouched() {
        touched = true;
    }
}
