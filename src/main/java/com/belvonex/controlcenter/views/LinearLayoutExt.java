/*
 * A LinearLayout that passes each configuration change it receives to one optional listener, after
 * the base class has handled the change, so callers can react to a new orientation or screen size.
 */
package com.belvonex.controlcenter.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutExt extends LinearLayout {
    public LinearLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept: a later call to setOnConfigChangeListener replaces it, and
     * passing null stops the notifications.
     */
    private OnLayoutConfigurationChangedListener configChangeListener;

    @Override protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configChangeListener != null) {
            configChangeListener.onLayoutConfigChanged(newConfig);
        }
    }

    public interface OnLayoutConfigurationChangedListener {
        void onLayoutConfigChanged(Configuration layoutConfiguration);
    }

    public void setOnConfigChangeListener(OnLayoutConfigurationChangedListener configChangeListener) {
        this.configChangeListener = configChangeListener;
    }
}
