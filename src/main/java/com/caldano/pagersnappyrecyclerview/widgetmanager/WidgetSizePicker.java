package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tenstudio.launcher.R;

/**
 * Lets the user pick one widget dimension in cells. Subclasses choose the dimension through
 * getResizeFlag and the get/set methods.
 */
public abstract class WidgetSizePicker extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView minLabel;
    private TextView maxLabel;
    protected TextView titleView;
    private float density;
    protected int minSize;
    protected SizePickerCallback callback;

    public WidgetSizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.viewgroup_widget_size_picker, this);
        titleView = findViewById(R.id.widgetsize_title);
        minLabel = findViewById(R.id.widgetsize_min);
        maxLabel = findViewById(R.id.widgetsize_max);
        seekBar = findViewById(R.id.widgetsize_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The density is read once here. dpToCells divides by it.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * checks if the widget can fit the provider item.
     * @return
     * Might modify a {@link WidgetProviderItem}, if the widget has never been configured
     * in case of it will set the cell number to the maximum it can fit.
     */
    boolean canFitWidget(WidgetProviderItem item) {
        //if the widget is already being displayed, then there should be a size set for the provider
        if (getCurrentCells(item) > 0)
            return true;
        //if the provider is not set to resize, do not show the picker
        if ((item.getProviderInfo().resizeMode & getResizeFlag()) != getResizeFlag())
            return false;
        //set the minimum cell number this widget can be resized to
        minSize = dpToCells(getMinCells(item));
        // Reads the callback without checking it for null. bindWidget checks it before calling
        // this method.
        int availableCells = callback.getAvailableCells(this);
        //if the widget exceeds the max size on either direction just don't show the bar
        int maxDimension = dpToCells(getMaxCells(item));
        // An unsized widget is given its largest size, but only if that size fits. Otherwise the
        // picker is hidden.
        if (maxDimension <= availableCells) {
            setCells(item, maxDimension);
            return true;
        }
        return false;
    }

    abstract int getCurrentCells(WidgetProviderItem item);

    abstract void setCells(WidgetProviderItem item, int cells);

    abstract int getMinCells(WidgetProviderItem item);

    abstract int getMaxCells(WidgetProviderItem item);

    void bindWidget(WidgetProviderItem item) {
        // The callback must be set first, because canFitWidget below calls it.
        if (null == callback) {
            throw new IllegalStateException("You must set SizePickerCallback before updating");
        }
        // Every bit of getResizeFlag must be present in resizeMode. A provider that cannot resize
        // this way hides the picker.
        if ((item.getProviderInfo().resizeMode & getResizeFlag()) != getResizeFlag()) {
            setVisibility(View.GONE);
            return;
        }
        minSize = dpToCells(getMinCells(item));
        //the maximum size on either dimension
        int availableCells = callback.getAvailableCells(this);
        //if the widget exceeds the max size on either direction just don't show the bar
        if (!canFitWidget(item)) {
            setVisibility(View.GONE);
            return;
        }
        // The seek bar runs from 0 and is shifted by minSize. For example, with minSize 2 and 5
        // available cells the range is 0 to 3, and progress 1 means 3 cells.
        seekBar.setMax(availableCells - minSize);
        // canFitWidget may just have set the cell count, so it is read again here.
        seekBar.setProgress(getCurrentCells(item) - minSize);
        minLabel.setText(String.valueOf(getCurrentCells(item)));
        maxLabel.setText(String.valueOf(availableCells));
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are reported. The setProgress call in bindWidget therefore
        // does not fire the callback.
        if (fromUser) {
            progress += minSize;
            if (callback != null)
                callback.onSizeChanged(this,  progress);
            minLabel.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    abstract int getResizeFlag();

    interface SizePickerCallback {
        int getAvailableCells(WidgetSizePicker widgetSizePicker);

        void onSizeChanged(WidgetSizePicker sizePicker, int newSize);
    }

    void setCallback(SizePickerCallback callback) {
        this.callback = callback;
    }

    /**
     * Turns a pixel size into cells of 70, rounding up from 40 upward within each cell, and never
     * returns less than 1. For example, 280 px at density 2.0 is 140, and (140 + 30) / 70 = 2
     * cells.
     */
    private int dpToCells(int size) {
        return Math.max(1, ((int) (size / density) + 30) / 70);
    }
}
