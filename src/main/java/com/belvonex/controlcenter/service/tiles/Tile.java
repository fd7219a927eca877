/*
 * Defines the lifecycle every control-center tile receives: attach to and detach from the window,
 * show and hide of the panel, and a final destroy. Adapter supplies no-op defaults and helpers
 * that reach views, the Context and the SlideOutService through the host view, so subclasses
 * override only the callbacks they need.
 */
package com.belvonex.controlcenter.service.tiles;

import android.content.Context;
import android.view.View;

import com.belvonex.controlcenter.service.SlideOutContentView;
import com.belvonex.controlcenter.service.SlideOutService;

public interface Tile {
    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onDestroy();

    public void onHidden();

    public void onShown();

    public static abstract class Adapter implements Tile {
        public Adapter(SlideOutContentView host) {
            this.host = host;
        }

        /**
         * Package-visible so subclasses and helper classes in this package can use the host
         * directly.
         */
        final SlideOutContentView host;

        /**
         * The generic return lets callers assign without a cast; a wrong type shows up as a
         * ClassCastException at the assignment.
         */
        public <T extends View> T findView(int id) {
            return host.findViewById(id);
        }

        public Context getContext() {
            return host.getContext();
        }

        public SlideOutService getService() {
            return host.getService();
        }

        @Override
        public void onAttachedToWindow() {
        }

        @Override
        public void onDetachedFromWindow() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onHidden() {
        }

        @Override
        public void onShown() {
        }
    }
}
